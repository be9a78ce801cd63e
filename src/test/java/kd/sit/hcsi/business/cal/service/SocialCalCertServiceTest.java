/*
 * Tests SocialCalCertService.checkCert on in-memory file rows from file(), each carrying a person
 * named 张三 with number "P" plus the file id and index id equal to the file id plus 100. checkCert
 * returns false in both cases, and getResultMsg then exposes the info type, the message type and
 * the message list.
 */
package kd.sit.hcsi.business.cal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.hcsi.example.Example;

/**
 * The persons' licence check, with the licence stand-in that always refuses.
 */
class SocialCalCertServiceTest {

    private static DynamicObject file(long id, String sinSurStatus) {
        // For file 2 the person number is "P2", which is the number the expected message quotes.
        return Example.row("hcsi_sinsurfile", "id", id, "sinsurstatus", sinSurStatus,
            "person", Example.row("hrpi_person", "personindexid", id + 100, "name", "张三", "number", "P" + id));
    }

    @Test
    void anUnsealedFileWithoutLicenceIsReportedByNameAndNumber() {
        SocialCalCertService certService = new SocialCalCertService();

        // Only the "normal" file 2 appears in the message, so the sealed file 1 is not reported in
        // this case.
        assertFalse(certService.checkCert(new DynamicObject[] {file(1L, "seal"), file(2L, "normal")}, "hcsi_calperson"));
        Map<String, Object> resultMsg = certService.getResultMsg();
        assertEquals("ERROR", resultMsg.get("infoType"));
        assertEquals(Collections.singletonList("张三（P2）许可校验异常，无法计算，请联系系统管理员确认许可信息。"), resultMsg.get("messageList"));
    }

    @Test
    void sealedFilesGoOnToVerifyCertWhichRefuses() {
        SocialCalCertService certService = new SocialCalCertService();

        // When every file is sealed, the result switches to info type "FORBIDDEN" with
        // showMessageType "1" and exactly one message.
        assertFalse(certService.checkCert(new DynamicObject[] {file(1L, "seal"), file(3L, "seal")}, "hcsi_calperson"));
        Map<String, Object> resultMsg = certService.getResultMsg();
        assertEquals(Arrays.asList("FORBIDDEN", "1"), Arrays.asList(resultMsg.get("infoType"), resultMsg.get("showMessageType")));
        assertEquals(1, ((java.util.List<?>) resultMsg.get("messageList")).size());
    }
}
