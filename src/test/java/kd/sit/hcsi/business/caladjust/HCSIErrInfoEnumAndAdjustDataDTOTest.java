/*
 * Checks the code lookup and message formatting of HCSIErrInfoEnum, and that
 * AdjustDataDTO.updateInstance fills missing containers while leaving present ones alone.
 */
package kd.sit.hcsi.business.caladjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

import kd.sit.hcsi.business.caladjust.dto.AdjustDataDTO;
import kd.sit.hcsi.business.caladjust.errinfo.HCSIErrInfoEnum;

/**
 * The error info lookups and texts, and filling an adjust-data transfer object.
 */
class HCSIErrInfoEnumAndAdjustDataDTOTest {

    @Test
    void errInfoIsFoundByCodeAndFormatted() {
        // The lookup is by code string, and an unknown code such as "1" gives null instead of
        // throwing.
        assertSame(HCSIErrInfoEnum.CAL_TASK_OTHER_OPERATION, HCSIErrInfoEnum.getErrInfoEnumBy("1001203"));
        assertNull(HCSIErrInfoEnum.getErrInfoEnumBy("1"));
        // One map entry per constant, so no two constants share a code.
        assertEquals(HCSIErrInfoEnum.values().length, HCSIErrInfoEnum.getSocInsuranceErrInfoMap().size());
        // The argument is placed at the front of the text: "T1" followed by the fixed message.
        assertEquals("T1，当前社保计算任务正在被操作，请等待计算流程完成后再重新操作。", HCSIErrInfoEnum.CAL_TASK_OTHER_OPERATION.getErrInfo("T1"));
        assertEquals(HCSIErrInfoEnum.SOC_INSURANCE_FILE.getErrInfo(), HCSIErrInfoEnum.SOC_INSURANCE_FILE.getErrInfoLocaleString().toString());
    }

    @Test
    void updateInstanceFillsMissingContainersAndKeepsPresentOnes() {
        AdjustDataDTO adjustDataDTO = new AdjustDataDTO();
        LinkedHashSet<Object> searched = new LinkedHashSet<>();
        searched.add(7L);
        adjustDataDTO.setSearchedCalPersonIdLinkedSet(searched);

        AdjustDataDTO updated = AdjustDataDTO.updateInstance(adjustDataDTO);
        // The set that was already present is kept by identity, while the three null containers
        // receive non-null values.
        assertSame(searched, updated.getSearchedCalPersonIdLinkedSet());
        assertNotNull(updated.getDynamicFieldIdAndAttrMap());
        assertNotNull(updated.getCalPersonIdAndDetailInfoBasedTable());
        assertNotNull(updated.getCalPersonIdAndItemAndSrcTable());
        // A null argument still yields an instance with its set created.
        assertNotNull(AdjustDataDTO.updateInstance(null).getSearchedCalPersonIdLinkedSet());
    }
}
