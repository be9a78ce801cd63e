/*
 * Tests SyncPersonServiceHelper.synchroInfo, which takes over a person from a collaboration flow:
 * flowType "1" creates a new file and, where none exists, an insured person at place 101, while
 * "2" changes the person's audited file. synchro assembles the three inputs: the file data
 * restricted to the fields named in collaFields, the common map naming the flow, and the task map
 * with the employee and person rows. The result is either code 200 with executeResult entries or
 * code 500 with errorMsg. nextPersonId gives every new-person test its own ids, because the store
 * persists across tests.
 */
package kd.sit.hcsi.business.file;

import static kd.sit.hcsi.example.Example.date;
import static kd.sit.hcsi.example.Example.list;
import static kd.sit.hcsi.example.Example.map;
import static kd.sit.hcsi.example.Example.query;
import static kd.sit.hcsi.example.Example.row;
import static kd.sit.hcsi.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sit.hcsi.example.Example;

/**
 * Takes over persons from a collaboration flow, on the example's host: payer 301 at place 101 (org 11, country 1);
 * audited files 1001 (张三) and 1002 (李四), a saved file 1003 (王五); payer 302 is added as a second payer.
 * A file is escrowed when its theory payer differs from its payer.
 */
class SyncPersonServiceHelperTest {

    /**
     * Static and shared by the nested classes, so each new-person test draws a fresh id starting
     * at 7001; the matching employee id is that id plus 10000.
     */
    private static long nextPersonId = 7001L;

    @BeforeAll
    static void seed() {
        Example.seed();
        save(row("sitbs_welfarepayer", "id", 302L, "name", "广州福利发放单位"));
    }

    /**
     * Calls the job for one person, with the employee and person rows the flow hands over; the collaboration
     * data pays through payer 301 and names the given theory payer.
     */
    private static Map<String, Object> synchro(String flowType, long personId, String name, long theoryPayerId) {
        // The employee row is saved before the call under the same id that the hsas_employee row
        // carries as its boid.
        save(row("hrpi_employee", "id", personId + 10000));
        // The data always pays through payer 301 and only the theory payer varies, so
        // isescrowstaff follows whether the given theory payer differs from 301.
        DynamicObject data = row("hcsi_sinsurfile", "welfarepayer", row("sitbs_welfarepayer", "id", 301L),
            "welfarepayertheory", row("sitbs_welfarepayer", "id", theoryPayerId), "sinsurstatus", "stop",
            "bsed", date("2024-07-01"), "bsled", date("2024-12-31"));
        Map<String, Object> commonDataMap = map("flowType", flowType, "collaFields",
            map("hcsi_sinsurfile", list("welfarepayer", "welfarepayertheory", "sinsurstatus", "bsed", "bsled")));
        Map<String, Object> taskDataMap = map("apiDataList", map(
            "hsas_employee", list(row("hsas_employee", "boid", personId + 10000, "empnumber", "E" + personId)),
            "hsas_personhr", list(row("hsas_personhr", "boid", personId, "name", name))));
        return SyncPersonServiceHelper.synchroInfo(data, commonDataMap, taskDataMap);
    }

    private static DynamicObject[] filesOf(long personId) {
        return query("hcsi_sinsurfile", new QFilter("person", "=", personId));
    }

    private static DynamicObject[] insuredPersonsOf(long personId) {
        // Place 101 is payer 301's place, so this finds the insured persons the take-over would
        // create or reuse.
        return query("hcsi_sinsurperson", new QFilter("person", "=", personId).and("placeofwelfare", "=", 101L));
    }

    /** The same person taken over again finds the first file, which is not audited yet. */
    @Test
    void takesOverANewPersonAsANewFile() {
        long personId = nextPersonId++;
        // Theory payer 302 differs from payer 301, so the new file is marked escrowed.
        Map<String, Object> result = synchro("1", personId, "赵六", 302L);
        DynamicObject[] files = filesOf(personId);
        assertEquals(1, files.length);
        assertEquals(map("code", 200, "executeResult", list(map("entityNumber", "hcsi_sinsurfile",
            "dataId", files[0].getPkValue(), "type", "NEW"))), result);
        assertEquals(true, files[0].getBoolean("isescrowstaff"));

        // Sending flow "1" again for the same person returns 500 and adds no second file.
        assertEquals(500, synchro("1", personId, "赵六", 302L).get("code"));
        assertEquals(1, filesOf(personId).length);
    }

    @Nested
    class NewFile {

        @Test
        void withoutAnInsuredPersonCreatesOneAtThePayersPlace() {
            long personId = nextPersonId++;
            synchro("1", personId, "孙七", 301L);
            DynamicObject file = filesOf(personId)[0];
            assertEquals("孙七", file.getString("name"));
            assertEquals(301L, file.getLong("welfarepayer.id"));
            // Org 11 and manage region 1 come from payer 301's place, not from the flow data.
            assertEquals(11L, file.getLong("org.id"));
            assertEquals(1L, file.getLong("manageregion.id"));
            assertEquals(personId + 10000, file.getLong("employee.id"));
            // The data's bsled of 2024-12-31 is not kept; the saved file has none.
            assertNull(file.get("bsled"));
            assertEquals(false, file.getBoolean("isescrowstaff"));
            DynamicObject[] insured = insuredPersonsOf(personId);
            assertEquals(1, insured.length);
            assertEquals(11L, insured[0].getLong("org.id"));
            assertEquals(personId + 10000, insured[0].getLong("employee.id"));
            // The new insured person starts on the file's bsed and is saved with creator 1.
            assertEquals(date("2024-07-01"), insured[0].getDate("bsed"));
            assertEquals(1L, insured[0].getLong("creator"));
        }

        @Test
        void withAnInsuredPersonSavesTheFileOnly() {
            long personId = nextPersonId++;
            // Insured person 990 already exists at place 101 for this person, so it is reused and
            // no second one is created.
            save(row("hcsi_sinsurperson", "id", 990L, "person", row("hrpi_person", "id", personId),
                "placeofwelfare", row("sitbs_placeofwelfare", "id", 101L)));
            assertEquals(200, synchro("1", personId, "周八", 301L).get("code"));
            assertEquals(1, filesOf(personId).length);
            DynamicObject[] insured = insuredPersonsOf(personId);
            assertEquals(1, insured.length);
            assertEquals(990L, insured[0].getLong("id"));
        }

        @Test
        void withOnlyAnEndedInsuredPersonCreatesANewOne() {
            long personId = nextPersonId++;
            // An insured person that is not the current version does not count, so a second one is
            // created beside it.
            save(row("hcsi_sinsurperson", "id", 991L, "boid", 992L, "iscurrentversion", Boolean.FALSE,
                "person", row("hrpi_person", "id", personId), "placeofwelfare", row("sitbs_placeofwelfare", "id", 101L)));
            synchro("1", personId, "郑十", 301L);
            assertEquals(2, insuredPersonsOf(personId).length);
        }
    }

    @Test
    void changesAnAuditedFile() {
        // Person 701 owns audited file 1001; the change reports CHANGE with that id and writes
        // status, bsed and employee from the flow, again leaving bsled empty.
        Map<String, Object> result = synchro("2", 701L, "张三", 302L);
        assertEquals(map("code", 200, "executeResult", list(map("entityNumber", "hcsi_sinsurfile", "dataId", 1001L,
            "type", "CHANGE"))), result);
        DynamicObject file = filesOf(701L)[0];
        assertEquals("stop", file.getString("sinsurstatus"));
        assertEquals(date("2024-07-01"), file.getDate("bsed"));
        assertNull(file.get("bsled"));
        assertEquals(10701L, file.getLong("employee.id"));
        assertEquals(1L, file.getLong("manageregion.id"));
        assertEquals(true, file.getBoolean("isescrowstaff"));
        // Changing the theory payer back to 301 clears the escrow flag.
        synchro("2", 701L, "张三", 301L);
        assertEquals(false, filesOf(701L)[0].getBoolean("isescrowstaff"));
    }

    @Nested
    class Refuses {

        @Test
        void aChangeForAPersonWithoutFile() {
            long personId = nextPersonId++;
            // The message shows the name with "E" plus the person id, taken from empnumber, and no
            // file is created.
            assertEquals(map("code", 500, "errorMsg", "吴九(E" + personId + ")未创建社保档案，无法进行变更。"),
                synchro("2", personId, "吴九", 301L));
            assertEquals(0, filesOf(personId).length);
        }

        @Test
        void aFileThatIsNotAudited() {
            // Person 703 owns the saved file F003; its unchanged "normal" status shows nothing was
            // written.
            assertEquals(map("code", 500, "errorMsg", "王五(E703)的社保档案(F003)不是已审核，无法进行变更。"),
                synchro("2", 703L, "王五", 301L));
            assertEquals("normal", filesOf(703L)[0].getString("sinsurstatus"));
        }
    }
}
