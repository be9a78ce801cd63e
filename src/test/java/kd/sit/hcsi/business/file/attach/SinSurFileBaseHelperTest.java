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

    @Test
    void hisChangeSinSurFileStdsStoresNewLedgerVersions() {
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStds(list(
            map("uniqueCode", "plain", "sinSurFileId", 1001L, "description", "调整说明"),
            map("uniqueCode", "reference", "sinSurFileId", 1002L, "welfarepayer", 302L)));

        assertEquals("success", result.get("message"));
        assertEquals(0, ((List<?>) result.get("data")).size());
        DynamicObject plain = query("hcsi_sinsurfilestd", new QFilter("boid", "=", 1101L).and("iscurrentversion", "=", Boolean.FALSE)
            .and("description", "=", "调整说明"))[0];
        assertEquals(Example.date("2024-01-01"), plain.getDate("bsed"));
        assertEquals(501L, plain.getLong("sinsurstd.id"));
        DynamicObject reference = query("hcsi_sinsurfilestd", new QFilter("boid", "=", 1111L).and("welfarepayer", "=", 302L))[0];
        assertEquals("sitbs_welfarepayer", reference.getDataEntityType().getProperties().stream()
            .filter(property -> property.getName().equals("welfarepayer")).map(property -> ((kd.bos.entity.property.BasedataProp) property)
                .getBaseEntityId()).findFirst().orElse(null));
    }

    @Test
    void eachMistakeIsReportedOnceWithItsCode() {
        Example.save(Example.row("hcsi_sinsurfile", "id", 1009L, "number", "F009", "status", "C", "enable", "1"));
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStds(list(
            map("uniqueCode", "noId"), map("uniqueCode", "first", "sinSurFileId", 1001L, "description", "a"),
            map("uniqueCode", "last", "sinSurFileId", 1001L, "description", "b"), map("uniqueCode", "unaudited", "sinSurFileId", 1003L),
            map("uniqueCode", "noLedger", "sinSurFileId", 1009L)));

        List<Map<Object, Object>> data = (List<Map<Object, Object>>) result.get("data");
        assertEquals(Arrays.asList("first:1024", "noId:1026", "unaudited:1027", "noLedger:1006"), data.stream()
            .map(row -> row.get("uniqueCode") + ":" + row.get("errorCode")).collect(Collectors.toList()));
        assertEquals(1, query("hcsi_sinsurfilestd", new QFilter("boid", "=", 1101L).and("description", "=", "b")).length);
    }
}
