/*
 * Tests the social insurance calculation launch thread and the helpers it relies on. Each test
 * primes its own app cache region under a distinct cache UUID with launchCache, then runs the
 * thread or calls one helper and asserts on the keys the code wrote there. The @BeforeAll seed
 * builds on Example.seed() and adds payers 302 and 303, period 601, and file 1004, whose only
 * ledger ends before the period. All tests read and write one seeded store, so rows they create
 * stay visible to the others.
 */
package kd.sit.hcsi.business.cal;

import static kd.sit.hcsi.example.Example.MAX_DATE;
import static kd.sit.hcsi.example.Example.date;
import static kd.sit.hcsi.example.Example.list;
import static kd.sit.hcsi.example.Example.query;
import static kd.sit.hcsi.example.Example.row;
import static kd.sit.hcsi.example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.sit.hcsi.business.caladjust.errinfo.HCSIErrInfoEnum;
import kd.sit.hcsi.example.Example;

/**
 * Launches the calculation, on the example's host plus period 601 (2024年10月, ends 2024-10-31): payer 301 has
 * audited files 1001 and 1002 whose ledgers have a standard on that day; payer 302 has file 1004 whose ledger
 * ends 2023-12-31; payer 303 has no file.
 */
class SocialInsuranceCalCheckThreadTest {

    /**
     * Passed to every thread run, and to the second task call, where {401, 402} overlaps the first
     * task's single type 401.
     */
    private static final Set<Long> WELFARE_TYPES = new HashSet<>(Arrays.asList(401L, 402L));

    @BeforeAll
    static void seed() {
        Example.seed();
        DynamicObject payer = row("sitbs_welfarepayer", "id", 302L, "name", "广州福利发放单位");
        // File 1004 itself is valid up to MAX_DATE, so only its ledger 1104, which ends
        // 2023-12-31, keeps it out of a calculation dated 2024-10-31.
        DynamicObject file = row("hcsi_sinsurfile", "id", 1004L, "boid", 1004L, "iscurrentversion", Boolean.TRUE, "status", "C",
            "welfarepayer", payer, "welfarepayertheory", payer, "bsed", date("2020-01-01"), "bsled", MAX_DATE);
        // Payer 303 gets no file and drives the no-file path; period 601 is saved audited ("C")
        // and enabled so getValidPeriodMap can return it.
        save(payer, file, row("sitbs_welfarepayer", "id", 303L, "name", "东莞福利发放单位"),
            row("sitbs_sinsurperiod", "id", 601L, "name", "2024年10月", "enddate", date("2024-10-31"), "status", "C", "enable", "1"),
            row("hcsi_sinsurfilestd", "id", 1104L, "sinsurfile", file, "sinsurstd", row("sitbs_sinsurstd", "id", 501L),
                "bsed", date("2020-01-01"), "bsled", date("2023-12-31")));
    }

    /** The launch's cache region, seeded the way the launch page seeds it. */
    private static IHRAppCache launchCache(String cacheUUID) {
        // The region name is "socialCalParam_" plus the UUID, so a test only sees what a thread
        // started with the same UUID wrote; the counters start at 0, and the later failCount of 1
        // is read against that start.
        IHRAppCache appCache = HRAppCache.get("socialCalParam_" + cacheUUID);
        appCache.put("pageId", "page-" + cacheUUID);
        appCache.put("successCount", 0);
        appCache.put("failCount", 0);
        return appCache;
    }

    private static void run(String cacheUUID, Long... payerIds) {
        // LinkedHashSet keeps the payers in the order given; the thread is run synchronously on
        // the test's own thread.
        new SocialInsuranceCalCheckThread(cacheUUID, 601L, new LinkedHashSet<>(Arrays.asList(payerIds)), WELFARE_TYPES).run();
    }

    private static DynamicObject period() {
        return SocialInsuranceCalHelper.getValidPeriodMap(Collections.singleton(601L)).get(601L);
    }

    private static DynamicObject payer(long payerId) {
        // Takes element [0], so the payer id must exist in the store.
        return SocialInsuranceCalHelper.getWelfarePayers(Collections.singleton(payerId))[0];
    }

    @Test
    void runWithFilesEndsAtTheRefusingLicenceCheck() {
        IHRAppCache appCache = launchCache("cert");
        // Payers 301 and 302 have files, so the thread reaches the licence check, which refuses;
        // its single message names the person on those files as 张三（P001）.
        run("cert", 301L, 302L, 303L);
        assertEquals(Boolean.TRUE, appCache.get("isCheckCertFail", Boolean.class));
        Map<?, ?> resultMap = appCache.get("resultMap", Map.class);
        assertEquals("ERROR", resultMap.get("infotype"));
        assertEquals("1", resultMap.get("showMessageType"));
        assertEquals(list("张三（P001）许可校验异常，无法计算，请联系系统管理员确认许可信息。"), resultMap.get("messageList"));
        // hasCheckCert and successTaskCount stay unset, so the thread stopped at the failed check
        // before any task counting.
        assertNull(appCache.get("hasCheckCert", Boolean.class));
        assertNull(appCache.get("successTaskCount", Integer.class));
    }

    @Test
    void runForAPayerWithoutFilesReportsItAsAFailure() {
        IHRAppCache appCache = launchCache("nofile");
        // Payer 303 has no file, so hasCheckCert is set true with no person to refuse, and the
        // payer counts once in both failCount and failTaskCount.
        run("nofile", 303L);
        assertEquals(Boolean.TRUE, appCache.get("hasCheckCert", Boolean.class));
        assertEquals(list("福利发放单位：东莞福利发放单位，周期：2024年10月，没有档案参与本次计算"), appCache.get("launchMessages", List.class));
        assertEquals(Integer.valueOf(1), appCache.get("failCount", Integer.class));
        assertEquals(Integer.valueOf(1), appCache.get("failTaskCount", Integer.class));
        assertNull(appCache.get("calTaskIdList", List.class));
    }

    @Test
    void filesWithoutAStandardOnTheEndDayGiveTheirPayerName() {
        List<DynamicObject> hisFiles = new ArrayList<>();
        // getCurrentFiles fills hisFiles as an out parameter; "2" is passed through as given.
        SocialInsuranceCalHelper.getCurrentFiles(date("2024-10-31"), new HashSet<>(Arrays.asList(301L, 302L, 303L)), hisFiles, "2");
        Set<String> errorNames = new HashSet<>();
        // The map is keyed by file id and holds only files with a ledger standard on 2024-10-31;
        // file 1004's ledger ended 2023-12-31, so it is left out and its payer's name lands in
        // errorNames.
        Map<Long, ?> preCalCfgDTOMap = SocialInsuranceCalHelper.getPreCalCfgDTOMap(hisFiles, date("2024-10-31"), errorNames);
        assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), preCalCfgDTOMap.keySet());
        assertEquals(Collections.singleton("广州福利发放单位"), errorNames);
    }

    @Test
    void aTaskIsCreatedOnceForPeriodPayerAndWelfareType() {
        IHRAppCache appCache = launchCache("task");
        // The last argument "task" is the cache UUID under which the helper writes launch
        // messages, which is why launchCache("task") runs first; 2 and null are passed as they
        // stand.
        DynamicObject task = SocialInsuranceCalHelper.checkAndCreateTask(payer(301L), 2, period(), Collections.singleton(401L), null, "task");
        DynamicObject saved = query("hcsi_sinsurtask", new QFilter("id", "=", task.getLong("id")))[0];
        assertEquals(601L, saved.getLong("sinsurperiod.id"));
        assertEquals(301L, saved.getLong("welfarepayer.id"));
        assertEquals(401L, saved.getDynamicObjectCollection("mulwelfaretype").get(0).getLong("fbasedataid.id"));
        assertEquals(SocialInsuranceCalHelper.TASK_STATUS_WAIT, saved.getString("taskstatus"));
        // A successful creation leaves no launch message.
        assertNull(appCache.get("launchMessages", List.class));

        // Same period and payer, types {401, 402}: the call returns null, records
        // EXISTS_TASK_FOR_PERIOD_AND_COMPANY, and the store still holds one task for payer 301.
        assertNull(SocialInsuranceCalHelper.checkAndCreateTask(payer(301L), 2, period(), WELFARE_TYPES, null, "task"));
        assertEquals(list(HCSIErrInfoEnum.EXISTS_TASK_FOR_PERIOD_AND_COMPANY.getErrInfo()), appCache.get("launchMessages", List.class));
        assertEquals(1, query("hcsi_sinsurtask", new QFilter("welfarepayer", "=", 301L)).length);
    }
}
