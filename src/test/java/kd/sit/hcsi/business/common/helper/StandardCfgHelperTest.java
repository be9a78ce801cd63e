/*
 * Checks that filterInsurTypeIdsInMultipleArea returns only the insurance types whose standard
 * config is audited, enabled, current and allows payment in several areas.
 */
package kd.sit.hcsi.business.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.sit.hcsi.example.Example;

/**
 * The insurance types that may be paid in several areas.
 */
class StandardCfgHelperTest {

    @Test
    void onlyAuditedEnabledCurrentConfigsAllowingSeveralAreasCount() {
        Example.seed();
        // Each config differs in a single flag: 1402 is not the current version and 1403 does not
        // allow several areas, so only 1404, type 402, passes every condition.
        Example.save(Example.row("sitbs_sinsurstdcfg", "id", 1402L, "insurtype", Example.row("sitbs_welfaretype", "id", 401L),
                "status", "C", "enable", "1", "iscurrentversion", Boolean.FALSE, "ispayinmultiplearea", Boolean.TRUE),
            Example.row("sitbs_sinsurstdcfg", "id", 1403L, "insurtype", Example.row("sitbs_welfaretype", "id", 403L),
                "status", "C", "enable", "1", "iscurrentversion", Boolean.TRUE, "ispayinmultiplearea", Boolean.FALSE),
            Example.row("sitbs_sinsurstdcfg", "id", 1404L, "insurtype", Example.row("sitbs_welfaretype", "id", 402L),
                "status", "C", "enable", "1", "iscurrentversion", Boolean.TRUE, "ispayinmultiplearea", Boolean.TRUE));

        assertEquals(Collections.singleton(402L), StandardCfgHelper.filterInsurTypeIdsInMultipleArea());
    }
}
