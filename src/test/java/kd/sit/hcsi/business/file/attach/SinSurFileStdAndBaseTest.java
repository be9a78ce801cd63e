/*
 * Tests SinSurFileBaseHelper's ledger paths. importStdAndBases takes sheet rows naming a standard
 * with nested bases. saveSinSurFileStdAndBases accepts only unaudited files.
 * hisChangeSinSurFileStdAndBases places ledger versions with their bases on audited files.
 * hisChangeSinSurFileStds changes a ledger without a new standard. The seed copies existing rows
 * into new files and standards with copy(), so each test works on its own file. API calls return a
 * map whose "data" lists failing rows, and sheet imports return error maps.
 */
package kd.sit.hcsi.business.file.attach;

import static kd.sit.hcsi.example.Example.date;
import static kd.sit.hcsi.example.Example.list;
import static kd.sit.hcsi.example.Example.map;
import static kd.sit.hcsi.example.Example.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * Ledgers with their bases, and ledger changes, through SinSurFileBaseHelper.
 */
class SinSurFileStdAndBaseTest {

    /**
     * Beside Example.seed(): F005 (audited, ledger and bases only from 2024-01-01), F006 and F007
     * (unaudited, one person), F008 and F009 (unaudited), standard 521 (pension only, allowed for the payer)
     * and standard 531 (not allowed for the payer).
     */
    @BeforeAll
    static void seed() {
        Example.seed();
        // F005 copies 1001 with person 705, and its insured person, ledger 1105 and bases 10050
        // and 10052 are relinked to it.
        DynamicObject file = copy("hcsi_sinsurfile", 1001L, 1005L, "number", "F005", "personindexid", 805L,
            "person", Example.row("hrpi_person", "id", 705L, "name", "赵六", "personindexid", 805L));
        copy("hcsi_sinsurperson", 900L, 905L, "person", file.get("person"));
        DynamicObject fileStd = copy("hcsi_sinsurfilestd", 1101L, 1105L, "sinsurfile", file);
        copy("hcsi_sinsurbase", 10010L, 10050L, "sinsurfile", file, "sinsurfilestd", fileStd);
        copy("hcsi_sinsurbase", 10012L, 10052L, "sinsurfile", file, "sinsurfilestd", fileStd);
        // Files 1006 to 1009 copy unaudited 1003. Their person ids are the file id minus 300,
        // except 1007, which also uses 706, so F006 and F007 share one person. Each file gets an
        // insured person copied from 902 with id equal to the file id minus 100.
        for (long id = 1006L; id <= 1009L; id++) {
            long personId = id == 1007L ? 706L : id - 300;
            DynamicObject person = Example.row("hrpi_person", "id", personId, "name", "P" + personId, "personindexid", personId + 100);
            copy("hcsi_sinsurfile", 1003L, id, "number", "F00" + (id - 1000), "personindexid", personId + 100, "person", person);
            copy("hcsi_sinsurperson", 902L, id - 100, "person", person);
        }
        DynamicObject pensionStd = copy("sitbs_sinsurstd", 511L, 521L, "name", "养老标准");
        // Type 402 is removed from both entry lists of standard 521, leaving the pension only.
        pensionStd.getDynamicObjectCollection("stdentryentity").removeIf(entry -> entry.getLong("insurtype.id") == 402L);
        pensionStd.getDynamicObjectCollection("truncationentity").removeIf(entry -> entry.getLong("insurtype.id") == 402L);
        // 531 is a plain copy of 511 that is never added to coanddimref 201, unlike 521.
        copy("sitbs_sinsurstd", 511L, 531L, "name", "其他标准");
        DynamicObject coandDimref = query("sitbs_coanddimref", new QFilter("id", "=", 201L))[0];
        // Adding 521 to coanddimref 201's standards lets the payer use it.
        coandDimref.getDynamicObjectCollection("mulsinsurstd").add(Example.row("mulsinsurstd", "fbasedataid", pensionStd));
        Example.save(pensionStd, coandDimref);
    }

    private static DynamicObject copy(String entityName, long id, long newId, Object... keyValues) {
        DynamicObject row = query(entityName, new QFilter("id", "=", id))[0];
        row.set("id", newId);
        // The boid is moved only when the row is its own business object; a later version keeps
        // its original boid.
        if (row.getLong("boid") == id) {
            row.set("boid", newId);
        }
        // keyValues holds name/value pairs, so its length must be even.
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        Example.save(row);
        return row;
    }

    private static Map<String, Object> apiRow(String uniqueCode, long fileId, long stdId, String bsed, Map<String, Object> base) {
        return map("uniqueCode", uniqueCode, "sinSurFileStd", map("sinSurFileId", fileId, "sinSurStdId", stdId, "bsed", bsed),
            "sinSurFileBases", list(base));
    }

    private static Map<String, Object> pension(String value) {
        return map("welfareTypeId", 401L, "insured", true, "insuranceItem", list(map("insurancePropId", 1010L, "insurancePropValue", value),
            map("insurancePropId", 1020L, "insurancePropValue", value)));
    }

    private static Map<String, Object> sheetRow(int index, String fileNumber, String stdName) {
        // Each sheet row names a standard and carries one pension base; 9000.6 is saved as 9001.
        return map("index", index, "sinsurfile.number", fileNumber, "sinsurstd.name", stdName, "bsed", "2024-03-01", "sinsurbases",
            list(map("welfaretype.name", "养老保险", "insured", "是", "personalcontribution", "9000.6", "companycontribution", "9000")));
    }

    private static List<DynamicObject> rows(String entityName, QFilter filter) {
        return Arrays.asList(query(entityName, filter));
    }

    private static List<Object> messages(Map<String, Object> result) {
        return ((List<Map<Object, Object>>) result.get("data")).stream().map(row -> row.get("message")).collect(Collectors.toList());
    }

    @Test
    void importStdAndBasesSavesTheCurrentLedgerWithItsBases() {
        // The second row repeats F003 and is refused as a duplicate, while the first is saved.
        List<Map<String, String>> errors = SinSurFileBaseHelper.importStdAndBases("stdImport",
            list(sheetRow(1, "F003", "深圳社保标准"), sheetRow(2, "F003", "深圳社保标准")));

        assertEquals(Arrays.asList("社保档案重复。"), errors.stream().map(error -> error.get("message")).collect(Collectors.toList()));
        List<DynamicObject> fileStds = rows("hcsi_sinsurfilestd", new QFilter("sinsurfile", "=", 1003L));
        assertEquals(1, fileStds.size());
        assertEquals(501L, fileStds.get(0).getLong("sinsurstd.id"));
        assertEquals(Example.MAX_DATE, fileStds.get(0).getDate("bsled"));
        List<DynamicObject> bases = rows("hcsi_sinsurbase", new QFilter("sinsurfile", "=", 1003L));
        // Only the pension was given, yet one base is created for each type of standard 501: 401
        // insured and 402 not insured, both open to MAX_DATE and linked to the new ledger.
        assertEquals(Arrays.asList(401L, 402L), bases.stream().map(base -> base.getLong("welfaretype.id")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(true, false), bases.stream().map(base -> base.getBoolean("insured")).collect(Collectors.toList()));
        assertEquals("9001", bases.get(0).getDynamicObjectCollection("entryentity").get(0).get("insurancepropvalue").toString());
        assertTrue(bases.stream().allMatch(base -> Example.MAX_DATE.equals(base.getDate("bsled"))
            && base.getLong("sinsurfilestd.id") == fileStds.get(0).getLong("id")));
    }

    /** F008 is saved, saved again on the same day and standard (bases updated in place), then on standard 511. */
    @Test
    void saveSinSurFileStdAndBasesTakesOnlyUnauditedFiles() {
        // "audited" targets audited file 1001 and is refused, while "new" saves a ledger for
        // unaudited F008.
        Map<String, Object> result = SinSurFileBaseHelper.saveSinSurFileStdAndBases(list(
            apiRow("new", 1008L, 501L, "2024-02-01", pension("7000")), apiRow("audited", 1001L, 501L, "2024-02-01", pension("7000"))));

        assertEquals(Arrays.asList("社保档案不存在或状态不符。"), messages(result));
        assertEquals(1, rows("hcsi_sinsurfilestd", new QFilter("sinsurfile", "=", 1008L)).size());

        // Same day and same standard: no second ledger is created, and the two bases keep
        // firstbsed 2024-02-01.
        SinSurFileBaseHelper.saveSinSurFileStdAndBases(list(apiRow("same", 1008L, 501L, "2024-02-01", pension("8000"))));
        List<DynamicObject> bases = rows("hcsi_sinsurbase", new QFilter("sinsurfile", "=", 1008L));
        assertEquals(2, bases.size());
        assertEquals(date("2024-02-01"), bases.get(0).getDate("firstbsed"));

        // Switching to standard 511 on 2024-05-01 gives bases on that date with the pension
        // insured and the other type not insured.
        SinSurFileBaseHelper.saveSinSurFileStdAndBases(list(apiRow("other", 1008L, 511L, "2024-05-01", pension("8000"))));
        bases = rows("hcsi_sinsurbase", new QFilter("sinsurfile", "=", 1008L).and("bsed", "=", date("2024-05-01")));
        assertEquals(Arrays.asList(true, false), bases.stream().map(base -> base.getBoolean("insured")).collect(Collectors.toList()));
    }

    /** F002 changes to standard 521, which drops the medical insurance (stored with three entries): that base is no longer insured. */
    @Test
    void hisChangeSinSurFileStdAndBasesAddsALedgerVersionAfterTheStoredOne() {
        // Gives the stored medical base 10022 of F002 a third entry with property 1030.
        DynamicObject storedMedical = query("hcsi_sinsurbase", new QFilter("id", "=", 10022L))[0];
        storedMedical.getDynamicObjectCollection("entryentity").add(Example.row("entryentity", "id", 100223L,
            "insuranceprop", Example.row("sitbs_insuranceprop", "id", 1030L)));
        Example.save(storedMedical);
        // "after" and "sameStandard" add 2024-10-01 versions on standard 511 for 1001 and F005,
        // and "drop" moves F002 to 521, which lacks the medical type.
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStdAndBases(list(apiRow("after", 1001L, 511L, "2024-10-01", pension("7000")),
            apiRow("sameStandard", 1005L, 511L, "2024-10-01", pension("7000")), apiRow("drop", 1002L, 521L, "2024-11-01", pension("7000"))));

        assertEquals("success", result.get("message"));
        assertEquals(1, rows("hcsi_sinsurfilestd", new QFilter("boid", "=", 1105L).and("bsed", "=", date("2024-10-01"))).size());
        List<DynamicObject> fileStds = rows("hcsi_sinsurfilestd", new QFilter("boid", "=", 1101L).and("bsed", "=", date("2024-10-01")));
        assertEquals(1, fileStds.size());
        assertEquals(511L, fileStds.get(0).getLong("sinsurstd.id"));
        // A version after the stored one runs to MAX_DATE, and base 10010's version on that day
        // links to it.
        assertEquals(Example.MAX_DATE, fileStds.get(0).getDate("bsled"));
        List<DynamicObject> bases = rows("hcsi_sinsurbase", new QFilter("boid", "=", 10010L).and("bsed", "=", date("2024-10-01")));
        assertEquals(1, bases.size());
        assertEquals(fileStds.get(0).getLong("id"), bases.get(0).getLong("sinsurfilestd.id"));
        List<DynamicObject> medical = rows("hcsi_sinsurbase", new QFilter("boid", "=", 10022L).and("bsed", "=", date("2024-11-01")));
        assertEquals(1, medical.size());
        // The medical type is not in 521, so its new version is not insured yet keeps all three
        // entries.
        assertFalse(medical.get(0).getBoolean("insured"));
        assertEquals(3, medical.get(0).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void changeIsPlacedBeforeOnOrAfterTheStoredVersion() {
        // "before" precedes F005's stored ledger from 2024-01-01, and "same" falls on 1002's
        // stored date; only "exists", a repeat of 1001's current 501 standard, is refused.
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStdAndBases(list(
            apiRow("before", 1005L, 511L, "2023-06-01", pension("7000")), apiRow("same", 1002L, 511L, "2024-01-01", pension("7000")),
            apiRow("exists", 1001L, 501L, "2024-05-01", pension("7000"))));

        assertEquals(Arrays.asList("档案编码F001：2024-05-01已存在社保标准为深圳社保标准的管理台账版本。"), messages(result));
        DynamicObject before = rows("hcsi_sinsurfilestd", new QFilter("boid", "=", 1105L).and("bsed", "=", date("2023-06-01"))).get(0);
        // A version placed before the stored one ends on the day before it, here 2023-12-31.
        assertEquals(date("2023-12-31"), before.getDate("bsled"));
        DynamicObject same = rows("hcsi_sinsurfilestd", new QFilter("boid", "=", 1111L).and("sinsurstd", "=", 511L)).get(0);
        // The change on the stored date gives ledger 1111 a 511 version from 2024-01-01 open to
        // MAX_DATE.
        assertEquals(Arrays.asList(date("2024-01-01"), Example.MAX_DATE), Arrays.asList(same.getDate("bsed"), same.getDate("bsled")));
        // the pension base of F005 gets a version under its stored boid, up to the day before the stored version
        DynamicObject pensionBase = rows("hcsi_sinsurbase", new QFilter("sinsurfile", "=", 1005L).and("welfaretype", "=", 401L)
            .and("bsed", "=", date("2023-06-01"))).get(0);
        assertEquals(Arrays.asList(10050L, date("2023-12-31")), Arrays.asList(pensionBase.getLong("boid"), pensionBase.getDate("bsled")));
        // F005 still has a single current pension base, so the earlier version is not marked
        // current.
        assertEquals(1, rows("hcsi_sinsurbase", new QFilter("sinsurfile", "=", 1005L).and("welfaretype", "=", 401L)
            .and("iscurrentversion", "=", Boolean.TRUE)).size());
    }

    @Test
    void twoFilesOfOnePersonInsuredForOneTypeInABatchAreRefused() {
        // F006 and F007 share person 706 and both insure the pension, so each is reported, and
        // neither gets a ledger.
        List<Map<String, String>> errors = SinSurFileBaseHelper.importStdAndBases("repeat",
            list(sheetRow(1, "F006", "深圳社保标准"), sheetRow(2, "F007", "深圳社保标准")));

        assertEquals(2, errors.size());
        assertTrue(errors.get(0).get("message").contains("已在本批档案"));
        assertEquals(0, rows("hcsi_sinsurfilestd", new QFilter("sinsurfile", "in", Arrays.asList(1006L, 1007L))).size());
    }

    @Test
    void aStandardThePayerMayNotUseIsRefused() {
        // 531 is not in the payer's allowed standards; the message names the file number and the
        // standard.
        List<Map<String, String>> errors = SinSurFileBaseHelper.importStdAndBases("payer", list(sheetRow(1, "F008", "其他标准")));

        assertEquals("档案编码F008：福利发放单位在生效日期不能使用社保标准其他标准。", errors.get(0).get("message"));
    }

    /** F009's ledger is saved through the API, then the file is audited. */
    @Test
    void hisChangeSinSurFileStdsStoresNewLedgerVersions() {
        // The ledger is saved while 1009 is still unaudited, then the file is set to status "C" so
        // hisChangeSinSurFileStds will accept it.
        SinSurFileBaseHelper.saveSinSurFileStdAndBases(list(apiRow("u1", 1009L, 501L, "2024-03-01", pension("5000"))));
        DynamicObject file = rows("hcsi_sinsurfile", new QFilter("id", "=", 1009L)).get(0);
        file.set("status", "C");
        Example.save(file);
        long ledgerBoId = rows("hcsi_sinsurfilestd", new QFilter("sinsurfile", "=", 1009L)).get(0).getLong("boid");

        // Only a description and a payer are given, with no standard or date.
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStds(list(
            map("uniqueCode", "u2", "sinSurFileId", 1009L, "description", "调整说明", "welfarepayer", 301L)));

        assertEquals(Arrays.asList(), messages(result));
        // The non-current version under the ledger's boid carries the new description and payer,
        // while keeping the stored bsed 2024-03-01 and standard 501.
        DynamicObject changed = rows("hcsi_sinsurfilestd", new QFilter("boid", "=", ledgerBoId).and("iscurrentversion", "=", Boolean.FALSE)).get(0);
        assertEquals(Arrays.asList("调整说明", 301L, date("2024-03-01"), 501L), Arrays.asList(changed.getString("description"),
            changed.getLong("welfarepayer.id"), changed.getDate("bsed"), changed.getLong("sinsurstd.id")));
    }

    @Test
    void eachMistakeOfALedgerChangeIsReportedOnceWithItsCode() {
        // F010 is audited but has no ledger; F011 has status "A".
        Example.save(Example.row("hcsi_sinsurfile", "id", 1010L, "number", "F010", "status", "C", "enable", "1"),
            Example.row("hcsi_sinsurfile", "id", 1011L, "number", "F011", "status", "A", "enable", "1"));
        // "first" and "last" both target file 1001: "first" gets 1024, and only description "b" is
        // stored, so the later row for a repeated file is the one saved.
        Map<String, Object> result = SinSurFileBaseHelper.hisChangeSinSurFileStds(list(
            map("uniqueCode", "noId"), map("uniqueCode", "first", "sinSurFileId", 1001L, "description", "a"),
            map("uniqueCode", "last", "sinSurFileId", 1001L, "description", "b"), map("uniqueCode", "unaudited", "sinSurFileId", 1011L),
            map("uniqueCode", "noLedger", "sinSurFileId", 1010L)));

        assertEquals(Arrays.asList("first:1024", "noId:1026", "unaudited:1027", "noLedger:1006"), ((List<Map<Object, Object>>) result.get("data"))
            .stream().map(row -> row.get("uniqueCode") + ":" + row.get("errorCode")).collect(Collectors.toList()));
        assertEquals(1, rows("hcsi_sinsurfilestd", new QFilter("boid", "=", 1101L).and("description", "=", "b")).size());
    }
}
