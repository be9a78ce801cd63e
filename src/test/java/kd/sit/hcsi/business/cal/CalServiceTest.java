/*
 * Tests recalculation on seeded data. Each test creates its tasks with checkAndCreateTask in its
 * own period (601 to 603), so tests do not share tasks. calculate builds the service through the
 * factory and runs updatePersonAndCal. The tests assert which service class is chosen for the
 * calType, what is published on the batch queue for each task, the stored task status and report
 * file counts, and the refusal of a second run while a task is still calculating. The queue is
 * shared by all tests, so messages are always filtered by task id.
 */
package kd.sit.hcsi.business.cal;

import static kd.sit.hcsi.example.Example.date;
import static kd.sit.hcsi.example.Example.list;
import static kd.sit.hcsi.example.Example.map;
import static kd.sit.hcsi.example.Example.query;
import static kd.sit.hcsi.example.Example.row;
import static kd.sit.hcsi.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.sit.hcsi.business.cal.mq.BatchSocialBaseCalPublisher;
import kd.sit.hcsi.business.cal.service.CalServiceImplForCalPersonViewUpdate;
import kd.sit.hcsi.business.cal.service.CalServiceImplForViewUpdate;
import kd.sit.hcsi.business.cal.service.ICalService;
import kd.sit.hcsi.business.cal.service.SocialInsuranceCalService;
import kd.sit.hcsi.business.caladjust.errinfo.HCSIErrInfoEnum;
import kd.sit.hcsi.example.Example;

/**
 * Recalculation from the result and detail views, on the example's host: payer 301 with files 1001 and 1002;
 * the tasks are created by the launch's checkAndCreateTask, one period per test (601-603).
 */
class CalServiceTest {

    @BeforeAll
    static void seed() {
        Example.seed();
        // Seeds three periods with status C, enabled, and the same end date.
        for (long periodId = 601L; periodId <= 603L; periodId++) {
            save(row("sitbs_sinsurperiod", "id", periodId, "name", "P" + periodId, "enddate", date("2024-10-31"), "status", "C", "enable", "1"));
        }
    }

    /** Payer 301's task for the period and the welfare type. */
    private static long task(long periodId, long welfareTypeId) {
        DynamicObject period = query("sitbs_sinsurperiod", new QFilter("id", "=", periodId))[0];
        DynamicObject payer = query("sitbs_welfarepayer", new QFilter("id", "=", 301L))[0];
        // Returns the id of the task record for payer 301 in the given period, limited to the one
        // welfare type.
        return SocialInsuranceCalHelper.checkAndCreateTask(payer, 1, period, Collections.singleton(welfareTypeId), null, "test").getLong("id");
    }

    /** Runs the service of the calType on the tasks, each with its file ids, for record id "rec-" + calType. */
    private static ICalService calculate(String calType, Map<Long, Set<Long>> calTaskToFileMap) {
        // The recordId "rec-" + calType also forms the cache key "socialCalParam_rec-" + calType
        // that the last test reads.
        ICalService calService = SocialInsuranceCalService.calServiceFactory("page", null, null, calType, calTaskToFileMap.keySet(),
            map("calTaskToFileMap", calTaskToFileMap, "recordId", "rec-" + calType));
        calService.updatePersonAndCal();
        return calService;
    }

    /**
     * Arguments alternate between a task id and a Long[] of file ids; for example, files(t1,
     * {1001, 999}, t2, {1002}) gives {t1: {1001, 999}, t2: {1002}}, in insertion order.
     */
    private static Map<Long, Set<Long>> files(Object... taskAndFileIds) {
        Map<Long, Set<Long>> calTaskToFileMap = new LinkedHashMap<>(4);
        for (int i = 0; i < taskAndFileIds.length; i += 2) {
            calTaskToFileMap.put((Long) taskAndFileIds[i], new HashSet<>(Arrays.asList((Long[]) taskAndFileIds[i + 1])));
        }
        return calTaskToFileMap;
    }

    /** The messages handed on for the task. */
    private static List<Map<?, ?>> published(long taskId) {
        // The match uses Long.equals, so a message whose calTaskId is stored as another numeric
        // type would not be found.
        return MQFactory.getMessages("sitcs_batchcal_queue").stream().map(message -> (Map<?, ?>) message)
            .filter(message -> message.get("calTaskId").equals(taskId)).collect(Collectors.toList());
    }

    private static DynamicObject stored(String entity, String property, long id) {
        DynamicObject[] rows = query(entity, new QFilter(property, "=", id));
        // Fails the test unless exactly one row matches.
        assertEquals(1, rows.length);
        return rows[0];
    }

    /** Two tasks of one period and payer: each goes out with its own files. */
    @Test
    void viewUpdateHandsEachTaskOnWithTheFilesFound() {
        long task1 = task(601L, 401L);
        long task2 = task(601L, 402L);
        // 999 is no file: the query does not return it, so it is dropped
        ICalService calService = calculate("4", files(task1, new Long[] {1001L, 999L}, task2, new Long[] {1002L}));
        assertEquals(CalServiceImplForViewUpdate.class, calService.getClass());
        // For calType 4 the calDetailIds are the file ids themselves, with 999 left out.
        assertEquals(list(map("calTaskId", task1, "calType", "4", "recordId", "rec-4", "calDetailIds", list(1001L), "baseCal", true)),
            published(task1));
        assertEquals(list(map("calTaskId", task2, "calType", "4", "recordId", "rec-4", "calDetailIds", list(1002L), "baseCal", true)),
            published(task2));
        assertEquals(SocialInsuranceCalHelper.TASK_STATUS_CALCULATING, stored("hcsi_sinsurtask", "id", task1).getString("taskstatus"));
        // The file count is 1 for task1 as well, because 999 is not counted.
        assertEquals(1, stored("hcsi_calreport", "sinsurtask", task1).getLong("filecount"));
        assertEquals(1, stored("hcsi_calreport", "sinsurtask", task2).getLong("filecount"));
    }

    @Test
    void personViewUpdateAlsoWritesOneDetailRowPerFile() {
        long task1 = task(602L, 401L);
        long task2 = task(602L, 402L);
        ICalService calService = calculate("5", files(task1, new Long[] {1001L}, task2, new Long[] {1002L}));
        assertEquals(CalServiceImplForCalPersonViewUpdate.class, calService.getClass());
        for (long task : new long[] {task1, task2}) {
            List<Map<?, ?>> messages = published(task);
            assertEquals(1, messages.size());
            assertEquals("5", messages.get(0).get("calType"));
            // For calType 5 the published calDetailIds are the ids of the new calperson rows, not
            // the file ids, so the two sets are compared.
            DynamicObject[] details = query("hcsi_calperson", new QFilter("sinsurtask", "=", task));
            assertEquals(Arrays.stream(details).map(detail -> detail.getLong("id")).collect(Collectors.toSet()),
                new HashSet<>((List<?>) messages.get(0).get("calDetailIds")));
            assertEquals(Collections.singleton(task == task1 ? 1001L : 1002L), Arrays.stream(details)
                .map(detail -> detail.getLong("sinsurfile.id")).collect(Collectors.toSet()));
        }
    }

    @Test
    void publishPutsTheMarkedMapOnTheBatchQueue() {
        // publish adds "baseCal" = true to the map it is given before the map goes on the queue.
        Map<String, Object> param = map("calTaskId", 1L);
        BatchSocialBaseCalPublisher.publish(param);
        assertEquals(map("calTaskId", 1L, "baseCal", true), published(1L).get(0));
    }

    @Test
    void aTaskStillInCalculationIsRefusedWithItsMessage() {
        long task = task(603L, 401L);
        // The type 2 run leaves the task calculating, so the type 4 run that follows publishes
        // nothing.
        calculate("2", files(task, new Long[] {1001L}));
        calculate("4", files(task, new Long[] {1001L}));
        List<Map<?, ?>> messages = published(task);
        assertEquals(1, messages.size());
        assertEquals("2", messages.get(0).get("calType"));
        // The refusal is stored as a launch message under the second run's cache key; its text
        // joins the payer name and the period name.
        assertEquals(list(HCSIErrInfoEnum.CAL_TASK_OTHER_OPERATION.getErrInfo("深圳福利发放单位-P603")),
            HRAppCache.get("socialCalParam_rec-4").get("launchMessages", List.class));
    }
}
