/*
 * Tests SinSurFileBaseHelper's base history paths. importSinSurBase takes sheet rows keyed by
 * field path, returns error maps with message and dataIndex, and keeps counters in the SITAppCache
 * region named by getAppCacheKey(import name). hisChangeSinSurBases and hisChangeSinSurFileBases
 * take API rows keyed by uniqueCode and return a map whose "data" lists the failing rows with
 * errorCode and message. Saved versions are found by boid and effective date. All tests share one
 * seeded store, so each uses its own dates, files or import names.
 */
package kd.sit.hcsi.business.file.attach;

import static kd.sit.hcsi.example.Example.date;
import static kd.sit.hcsi.example.Example.list;
import static kd.sit.hcsi.example.Example.map;
import static kd.sit.hcsi.example.Example.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.sit.hcsi.example.Example;
import kd.sit.sitbp.common.cache.ISITAppCache;
import kd.sit.sitbp.common.cache.SITAppCache;

/**
 * History changes of insurance bases through SinSurFileBaseHelper.
 */
class HisChangeSinSurBaseTest {

    @BeforeAll
    static void seed() {
        Example.seed();
    }

    private static Map<String, Object> sheetRow(int index, String fileNumber, String welfareType, String bsed, String personal, String company) {
        // Every sheet row is insured "是"; both contributions are strings, so non-numeric values
        // can be sent.
        return map("index", index, "sinsurfile.number", fileNumber, "welfaretype.name", welfareType, "bsed", bsed, "insured", "是",
            "personalcontribution", personal, "companycontribution", company);
    }

    private static Map<String, Object> apiRow(String uniqueCode, Object fileId, Object welfareTypeId, String bsed, String value) {
        // Both items, 1010 and 1020, receive the same value.
        return map("uniqueCode", uniqueCode, "sinSurFileBase", map("sinSurFileId", fileId, "welfareTypeId", welfareTypeId, "bsed", bsed,
            "insured", true, "insuranceItem", list(map("insurancePropId", 1010L, "insurancePropValue", value),
                map("insurancePropId", 1020L, "insurancePropValue", value))));
    }

    private static List<DynamicObject> versions(long boId, String bsed) {
        return Arrays.stream(query("hcsi_sinsurbase", new QFilter("boid", "=", boId).and("bsed", "=", date(bsed))))
            .collect(Collectors.toList());
    }

    private static List<String> messages(List<Map<String, String>> errors) {
        return errors.stream().map(error -> error.get("message")).collect(Collectors.toList());
    }

    @Test
    void importSinSurBaseSavesTruncatedNewVersion() {
        // Stored as 8000 and 8001: each value is rounded to a whole number, with .5 going up.
        List<Map<String, String>> errors = SinSurFileBaseHelper.importSinSurBase("baseImport",
            list(sheetRow(1, "F001", "养老保险", "2024-07-01", "8000.4", "8000.5")));

        assertEquals(0, errors.size());
        List<DynamicObject> saved = versions(10010L, "2024-07-01");
        assertEquals(1, saved.size());
        List<DynamicObject> entries = saved.get(0).getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList(new BigDecimal("8000"), new BigDecimal("8001")),
            entries.stream().map(entry -> entry.get("insurancepropvalue")).collect(Collectors.toList()));
        // The two entries are saved with distinct ids.
        assertTrue(entries.get(0).getLong("id") != entries.get(1).getLong("id"));
        assertEquals(Integer.valueOf(1), SITAppCache.get(SinSurFileBaseHelper.getAppCacheKey("baseImport")).get("successCount", Integer.class));
    }

    /** F012's person has no insured-person version; "good" is not insured and carries three items. */
    @Test
    void hisChangeSinSurBasesReportsTheBadRowAndSavesTheRest() {
        // Copies file 1001 and its base 10010 into F012 and base 10120 with a new person 712,
        // giving a file whose person has no insured-person version.
        DynamicObject noPersonFile = query("hcsi_sinsurfile", new QFilter("id", "=", 1001L))[0];
        DynamicObject noPersonBase = query("hcsi_sinsurbase", new QFilter("id", "=", 10010L))[0];
        noPersonFile.set("id", 1012L);
        noPersonFile.set("boid", 1012L);
        noPersonFile.set("number", "F012");
        noPersonFile.set("person", Example.row("hrpi_person", "id", 712L));
        noPersonFile.set("personindexid", 812L);
        noPersonBase.set("id", 10120L);
        noPersonBase.set("boid", 10120L);
        noPersonBase.set("sinsurfile", noPersonFile);
        Example.save(noPersonFile, noPersonBase);
        Map<String, Object> good = apiRow("good", 1002L, 402L, "2024-08-01", "6000");
        Map<String, Object> goodBase = (Map<String, Object>) good.get("sinSurFileBase");
        // "good" becomes not insured and gets a third item 1030 with no value; it is still saved
        // with three entries.
        goodBase.put("insured", false);
        ((List<Object>) goodBase.get("insuranceItem")).add(map("insurancePropId", 1030L));

        // "bad" has no bsed and fails with 1002, "noPerson" fails with 1018, and "good" is saved
        // despite the failures around it.
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurBases(list(
            apiRow("bad", 1002L, 401L, null, "6000"), good, apiRow("noPerson", 1012L, 401L, "2024-08-01", "6000")));

        List<Map<Object, Object>> data = (List<Map<Object, Object>>) result.get("data");
        assertEquals(Arrays.asList("bad:1002", "noPerson:1018"), data.stream()
            .map(row -> row.get("uniqueCode") + ":" + row.get("errorCode")).sorted().collect(Collectors.toList()));
        assertEquals(3, versions(10022L, "2024-08-01").get(0).getDynamicObjectCollection("entryentity").size());
    }

    /** F001 fails on a not-insured non-number, F002 on a pension insured in F004 too: each row reported once. */
    @Test
    void hisChangeSinSurFileBasesKeepsAllBasesOfAFailingFileOut() {
        // F004 is a second audited, current file for 1002's person, carrying a copy of base 10021
        // that ends 2024-06-30, so it overlaps the "repeat" row's 2024-03-01.
        DynamicObject file = query("hcsi_sinsurfile", new QFilter("id", "=", 1002L))[0];
        DynamicObject otherFile = Example.row("hcsi_sinsurfile", "id", 1004L, "boid", 1004L, "iscurrentversion", Boolean.TRUE,
            "number", "F004", "status", "C", "enable", "1", "person", file.get("person"), "personindexid", 802L);
        DynamicObject otherBase = query("hcsi_sinsurbase", new QFilter("id", "=", 10021L))[0];
        otherBase.set("id", 10040L);
        otherBase.set("boid", 10040L);
        otherBase.set("sinsurfile", otherFile);
        otherBase.set("bsled", date("2024-06-30"));
        Example.save(otherFile, otherBase);
        Map<String, Object> notANumber = apiRow("abc", 1001L, 402L, "2024-09-01", "abc");
        ((Map<String, Object>) notANumber.get("sinSurFileBase")).put("insured", false);

        // "ok" is valid on its own but shares file 1001 with the failing "abc", so it is reported
        // too and no 2024-09-01 version is saved.
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileBases(list(
            apiRow("ok", 1001L, 401L, "2024-09-01", "6000"), notANumber, apiRow("repeat", 1002L, 401L, "2024-03-01", "6000")));

        List<Map<Object, Object>> data = (List<Map<Object, Object>>) result.get("data");
        assertEquals(Arrays.asList("abc", "ok", "repeat"), data.stream().map(row -> (String) row.get("uniqueCode")).sorted().collect(Collectors.toList()));
        assertTrue(data.stream().anyMatch(row -> "档案编码F002：险种养老保险已在档案F004中参保。".equals(row.get("message"))));
        assertEquals(0, versions(10010L, "2024-09-01").size() + versions(10020L, "2024-03-01").size());
    }

    @Test
    void requiredFieldsAreCheckedInOrder() {
        // The required checks run in order: file number, type name, bsed, insured; each row
        // reports only its first gap, and row 4's message carries no file prefix.
        List<Map<String, String>> errors = SinSurFileBaseHelper.importSinSurBase("order", list(
            map("index", 1, "welfaretype.name", "养老保险"),
            map("index", 2, "sinsurfile.number", "F001", "bsed", "2024-07-01"),
            map("index", 3, "sinsurfile.number", "F001", "welfaretype.name", "医疗保险"),
            map("index", 4, "sinsurfile.number", "F002", "welfaretype.name", "医疗保险", "bsed", "2024-07-01")));
        assertEquals(Arrays.asList("档案编码不能为空。", "档案编码F001：险种名称不能为空。", "档案编码F001：生效日期不能为空。", "是否参保不能为空。"),
            messages(errors));

        Map<String, Object> apiRowNoItems = apiRow("items", 1002L, 401L, "2024-07-01", "1");
        ((Map<String, Object>) apiRowNoItems.get("sinSurFileBase")).remove("insuranceItem");
        Map<String, Object> apiRowNoPropId = apiRow("prop", 1002L, 402L, "2024-07-01", "1");
        ((Map<String, Object>) apiRowNoPropId.get("sinSurFileBase")).put("insuranceItem", list(map("insurancePropValue", "1")));
        // Missing file id gives 1026, missing type id 1031, missing items 1012, and an item
        // without a property id 1016; the codes come back in input order.
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurBases(list(apiRow("file", null, 401L, null, "1"),
            apiRow("type", 1001L, null, null, "1"), apiRowNoItems, apiRowNoPropId));
        assertEquals(Arrays.asList(1026, 1031, 1012, 1016), ((List<Map<Object, Object>>) result.get("data")).stream()
            .map(row -> row.get("errorCode")).collect(Collectors.toList()));
    }

    /** The integer digits are counted after truncation: 99999999999.5 rounds to 12 digits. */
    @Test
    void businessRulesRejectTheRowWithOneError() {
        // Each row gets one error only: row 2 has a negative value and is not reported as a
        // duplicate, while row 4, which repeats row 2's F002 pension, is. The duplicate error is
        // listed first, with dataIndex "4". Row 5's 99999999999.5 becomes 100000000000, which has
        // 12 integer digits.
        List<Map<String, String>> errors = SinSurFileBaseHelper.importSinSurBase("rules", list(
            sheetRow(1, "F001", "医疗保险", "2019-12-31", "1", "1"),
            sheetRow(2, "F002", "养老保险", "2024-07-01", "-1", "1"),
            sheetRow(3, "F002", "医疗保险", "2024-07-01", "abc", "1"),
            sheetRow(4, "F002", "养老保险", "2024-07-01", "2", "2"),
            sheetRow(5, "F001", "养老保险", "2024-07-02", "99999999999.5", "1")));
        assertEquals(Arrays.asList("同一社保档案的险种重复。", "生效日期不能早于首次生效日期2020-01-01。", "缴费基数不能为负数。", "缴费基数必须为数字。",
            "险种养老保险的个人缴费基数整数位不能超过11位。"), messages(errors));
        assertEquals("4", errors.get(0).get("dataIndex"));
    }

    @Test
    void countersAddUpAcrossBatches() {
        ISITAppCache cache = SITAppCache.get(SinSurFileBaseHelper.getAppCacheKey("batches"));
        // The total and the background task id are put into the region before importing, as the
        // import page would, so the helper can report progress against 201 rows.
        cache.put("totalCount", 201);
        cache.put("floatingTaskId", "task1");
        List<Map<String, Object>> rows = new ArrayList<>(201);
        // Rows X1 to X200 name files that do not exist and fail, while row 201 on F002 succeeds;
        // after all 201 rows are counted, task1 reports COMPLETED.
        for (int index = 1; index <= 200; index++) {
            rows.add(sheetRow(index, "X" + index, "养老保险", "2024-07-01", "1", "1"));
        }
        rows.add(sheetRow(201, "F002", "养老保险", "2024-12-01", "1", "1"));

        assertEquals(200, SinSurFileBaseHelper.importSinSurBase("batches", rows).size());
        assertEquals(Integer.valueOf(200), cache.get("failCount", Integer.class));
        assertEquals(Integer.valueOf(1), cache.get("successCount", Integer.class));
        assertEquals("COMPLETED", HRBackgroundTaskHelper.getInstance().getFeedback("task1").get("status"));

        // a batch that fails as a whole counts every one of its rows as failed
        ISITAppCache brokenCache = SITAppCache.get(SinSurFileBaseHelper.getAppCacheKey("broken"));
        // Only one error map comes back, for row 2's date "abc", yet the counters show both rows
        // failed.
        assertEquals(1, SinSurFileBaseHelper.importSinSurBase("broken", list(sheetRow(1, "F002", "养老保险", "2024-12-01", "1", "1"),
            sheetRow(2, "F002", "医疗保险", "abc", "1", "1"))).size());
        assertEquals(Arrays.asList(2, 0), Arrays.asList(brokenCache.get("failCount", Integer.class), brokenCache.get("successCount", Integer.class)));
    }
}
