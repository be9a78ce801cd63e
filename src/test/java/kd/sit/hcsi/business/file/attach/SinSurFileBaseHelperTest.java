package kd.sit.hcsi.business.file.attach;

import static kd.sit.hcsi.example.Example.list;
import static kd.sit.hcsi.example.Example.map;
import static kd.sit.hcsi.example.Example.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sit.hcsi.example.Example;

/**
 * Job 7: ledger changes through SinSurFileBaseHelper.hisChangeSinSurFileStds.
 */
class SinSurFileBaseHelperTest {

    @BeforeAll
    static void seed() {
        Example.seed();
    }

    /** F003's ledger is made by job 5, then the file is audited. */
    @Test
    void hisChangeSinSurFileStdsStoresNewLedgerVersions() {
        SinSurFileBaseHelper.saveSinSurFileStdAndBases(list(map("uniqueCode", "u1", "sinSurFileStd",
            map("sinSurFileId", 1003L, "sinSurStdId", 501L, "bsed", "2024-03-01"), "sinSurFileBases", list(map("welfareTypeId", 401L,
                "insured", true, "insuranceItem", list(map("insurancePropId", 1010L, "insurancePropValue", "5000"),
                    map("insurancePropId", 1020L, "insurancePropValue", "5000")))))));
        DynamicObject file = query("hcsi_sinsurfile", new QFilter("id", "=", 1003L))[0];
        file.set("status", "C");
        Example.save(file);
        long ledgerBoId = query("hcsi_sinsurfilestd", new QFilter("sinsurfile", "=", 1003L))[0].getLong("boid");

        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStds(list(
            map("uniqueCode", "u2", "sinSurFileId", 1003L, "description", "调整说明", "welfarepayer", 301L)));

        assertEquals("success", result.get("message"));
        assertEquals(0, ((List<?>) result.get("data")).size());
        DynamicObject changed = query("hcsi_sinsurfilestd", new QFilter("boid", "=", ledgerBoId).and("iscurrentversion", "=", Boolean.FALSE))[0];
        assertEquals(Arrays.asList("调整说明", 301L, Example.date("2024-03-01"), 501L), Arrays.asList(changed.getString("description"),
            changed.getLong("welfarepayer.id"), changed.getDate("bsed"), changed.getLong("sinsurstd.id")));
    }

    @Test
    void eachMistakeIsReportedOnceWithItsCode() {
        Example.save(Example.row("hcsi_sinsurfile", "id", 1009L, "number", "F009", "status", "C", "enable", "1"),
            Example.row("hcsi_sinsurfile", "id", 1010L, "number", "F010", "status", "A", "enable", "1"));
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStds(list(
            map("uniqueCode", "noId"), map("uniqueCode", "first", "sinSurFileId", 1001L, "description", "a"),
            map("uniqueCode", "last", "sinSurFileId", 1001L, "description", "b"), map("uniqueCode", "unaudited", "sinSurFileId", 1010L),
            map("uniqueCode", "noLedger", "sinSurFileId", 1009L)));

        List<Map<Object, Object>> data = (List<Map<Object, Object>>) result.get("data");
        assertEquals(Arrays.asList("first:1024", "noId:1026", "unaudited:1027", "noLedger:1006"), data.stream()
            .map(row -> row.get("uniqueCode") + ":" + row.get("errorCode")).collect(Collectors.toList()));
        assertEquals(1, query("hcsi_sinsurfilestd", new QFilter("boid", "=", 1101L).and("description", "=", "b")).length);
    }
}
