/*
 * Seeds an in-memory host with one welfare payer, two welfare types, two social-insurance
 * standards, three files and a period. It then drives the import, history-change, save,
 * person-sync, launch, recalculation, cert-check and queue entry points once each in a fixed
 * order, printing each result and the rows the call should have touched. The steps share state:
 * ids fixed in seed are named by later steps, and the pension task made in step 9 feeds steps 10
 * and 13. HRAppCache regions socialCalParam_launch1 and socialCalParam_record1 carry messages
 * between calls. row, map, list and date build inputs, while save and query go through the host's
 * save operation and HRBaseServiceHelper.
 */
package kd.sit.hcsi.example;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.sit.hcsi.business.cal.SocialInsuranceCalCheckThread;
import kd.sit.hcsi.business.cal.SocialInsuranceCalHelper;
import kd.sit.hcsi.business.cal.mq.BatchSocialBaseCalPublisher;
import kd.sit.hcsi.business.cal.service.SocialInsuranceCalService;
import kd.sit.hcsi.business.caladjust.dto.AdjustDataDTO;
import kd.sit.hcsi.business.caladjust.errinfo.HCSIErrInfoEnum;
import kd.sit.hcsi.business.cal.service.SocialCalCertService;
import kd.sit.hcsi.business.common.helper.StandardCfgHelper;
import kd.sit.hcsi.business.file.SinSurFileStdServiceHelper;
import kd.sit.hcsi.business.file.SyncPersonServiceHelper;
import kd.sit.hcsi.business.file.attach.SinSurFileBaseHelper;

/**
 * The start: does the host's part. It seeds the in-memory host with a small data set and calls
 * each entry point once on it, printing what comes back.
 */
public class Example {

    /**
     * Open-ended end date, used as bsled for every current version seeded below, so those versions
     * cover any calculation day the steps pick.
     */
    public static final Date MAX_DATE = SinSurFileStdServiceHelper.generateBsledDate();

    /**
     * Runs once, top to bottom. seed must come first because every step names ids it creates.
     * Later steps read rows and cache entries left by earlier ones, so reordering or dropping a
     * step changes what the later prints show.
     */
    public static void main(String[] args) {
        seed();
        // 1. 导入参保信息变更
        print("importSinSurBase", SinSurFileBaseHelper.importSinSurBase(1L, list(
            map("index", 1, "sinsurfile.number", "F001", "welfaretype.name", "养老保险", "bsed", "2024-07-01", "insured", "是",
                "personalcontribution", "8000.4", "companycontribution", "8000.456"),
            map("index", 2, "sinsurfile.number", "F001", "welfaretype.name", "医疗保险", "bsed", "2019-01-01", "insured", "是",
                "personalcontribution", "6000", "companycontribution", "6000"))));
        // Reads back file 1001's pension rows (welfare type 401) so the imported change can be
        // compared with the two versions seed saved for that pair.
        print("hcsi_sinsurbase F001 养老保险", query("hcsi_sinsurbase", new QFilter("sinsurfile", "=", 1001L).and("welfaretype", "=", 401L)));
        // 2. 接口历史变更参保信息
        print("hisChangeSinSurBases", SinSurFileBaseHelper.hisChangeSinSurBases(list(
            map("uniqueCode", "u1", "sinSurFileBase", map("sinSurFileId", 1002L, "welfareTypeId", 402L, "bsed", "2024-08-01",
                "insured", true, "insuranceItem", list(map("insurancePropId", 1010L, "insurancePropValue", "7000"),
                    map("insurancePropId", 1020L, "insurancePropValue", "7000")))))));
        // 3. 接口按档案历史变更参保信息
        print("hisChangeSinSurFileBases", SinSurFileBaseHelper.hisChangeSinSurFileBases(list(
            map("uniqueCode", "u2", "sinSurFileBase", map("sinSurFileId", 1002L, "welfareTypeId", 401L, "bsed", "2024-09-01",
                "insured", false, "insuranceItem", list(map("insurancePropId", 1010L), map("insurancePropId", 1020L)))))));
        // 4. 导入管理台账及参保信息
        print("importStdAndBases", SinSurFileBaseHelper.importStdAndBases(2L, list(
            map("index", 1, "sinsurfile.number", "F003", "sinsurstd.name", "深圳社保标准", "bsed", "2024-03-01", "sinsurbases", list(
                map("welfaretype.name", "养老保险", "insured", "是", "personalcontribution", "9000", "companycontribution", "9000"))))));
        // File 1003 is the unaudited one and has no ledger or insurance rows after seed, so
        // anything listed here came from the import above.
        print("hcsi_sinsurfilestd F003", query("hcsi_sinsurfilestd", new QFilter("sinsurfile", "=", 1003L)));
        print("hcsi_sinsurbase F003", query("hcsi_sinsurbase", new QFilter("sinsurfile", "=", 1003L)));
        // 5. 接口保存管理台账及参保信息（未审核档案）
        print("saveSinSurFileStdAndBases", SinSurFileBaseHelper.saveSinSurFileStdAndBases(list(
            map("uniqueCode", "u3", "sinSurFileStd", map("sinSurFileId", 1003L, "sinSurStdId", 501L, "bsed", "2024-03-01"),
                "sinSurFileBases", list(map("welfareTypeId", 402L, "insured", true, "insuranceItem", list(
                    map("insurancePropId", 1010L, "insurancePropValue", "5000"), map("insurancePropId", 1020L, "insurancePropValue", "5000"))))))));
        // 6. 接口历史变更管理台账及参保信息（已审核档案，换社保标准）
        print("hisChangeSinSurFileStdAndBases", SinSurFileBaseHelper.hisChangeSinSurFileStdAndBases(list(
            map("uniqueCode", "u4", "sinSurFileStd", map("sinSurFileId", 1001L, "sinSurStdId", 511L, "bsed", "2024-10-01"),
                "sinSurFileBases", list(map("welfareTypeId", 401L, "insured", true, "insuranceItem", list(
                    map("insurancePropId", 1010L, "insurancePropValue", "4000"), map("insurancePropId", 1020L, "insurancePropValue", "4000"))))))));
        // Shows file 1001's ledger after step 6 asked for standard 511; seed gave it two ledger
        // versions on standard 501.
        print("hcsi_sinsurfilestd F001", query("hcsi_sinsurfilestd", new QFilter("sinsurfile", "=", 1001L)));
        // 7. 接口历史变更管理台账
        print("hisChangeSinSurFileStds", SinSurFileBaseHelper.hisChangeSinSurFileStds(list(
            map("uniqueCode", "u5", "sinSurFileId", 1002L, "description", "调整说明", "welfarepayer", 301L))));
        // File 1002's ledger rows after the ledger change of step 7, which passes payer 301 and a
        // description.
        print("hcsi_sinsurfilestd F002", query("hcsi_sinsurfilestd", new QFilter("sinsurfile", "=", 1002L)));
        // 8. 协作同步人员（入职：新建社保档案及参保人员）
        save(row("hrpi_employee", "id", 1704L));
        print("synchroInfo", SyncPersonServiceHelper.synchroInfo(
            row("hcsi_sinsurfile", "welfarepayer", row("sitbs_welfarepayer", "id", 301L), "welfarepayertheory", row("sitbs_welfarepayer", "id", 301L),
                "sinsurstatus", "normal", "bsed", date("2024-07-01")),
            map("flowType", "1", "collaFields", map("hcsi_sinsurfile", list("welfarepayer", "welfarepayertheory", "sinsurstatus", "bsed"))),
            map("apiDataList", map("hsas_employee", list(row("hsas_employee", "boid", 1704L, "empnumber", "E004")),
                "hsas_personhr", list(row("hsas_personhr", "boid", 704L, "name", "赵六"))))));
        // 9. 发起社保计算：许可校验拒绝，以 isCheckCertFail 和 ERROR 结果结束
        IHRAppCache launchCache = HRAppCache.get("socialCalParam_launch1");
        // Seeds the launch1 cache region with a page id and zeroed counters before the check
        // thread runs; isCheckCertFail and resultMap are then read back from the same region.
        launchCache.put("pageId", "launchPage");
        launchCache.put("successCount", 0);
        launchCache.put("failCount", 0);
        // run is called directly, so it finishes before the reads below. Its arguments are the
        // cache id launch1, period 601, payer 301 and welfare types 401 and 402.
        new SocialInsuranceCalCheckThread("launch1", 601L, new HashSet<>(Arrays.asList(301L)), new HashSet<>(Arrays.asList(401L, 402L))).run();
        print("isCheckCertFail", launchCache.get("isCheckCertFail", Boolean.class));
        print("resultMap", launchCache.get("resultMap", Map.class));
        //    许可校验之后的一步：生成计算任务（同一期间、单位、险种的第二个任务被拒绝）
        DynamicObject period = SocialInsuranceCalHelper.getValidPeriodMap(Collections.singleton(601L)).get(601L);
        // One id is passed, so the array holds at most one row; indexing [0] throws if payer 301
        // is missing.
        DynamicObject payer = SocialInsuranceCalHelper.getWelfarePayers(Collections.singleton(301L))[0];
        // No task exists yet for period 601 and payer 301, so this creates one covering pension
        // (401) and returns it. Steps 10 and 13 read its id, so it must not be null.
        DynamicObject pensionTask = SocialInsuranceCalHelper.checkAndCreateTask(payer, 2, period, Collections.singleton(401L), null, "launch1");
        print("checkAndCreateTask", pensionTask);
        // Same period, payer and type 401 again. The existing task's mulwelfaretype holds 401, so
        // the helper records the exists-task message in cache launch1 and returns null, which
        // prints as null.
        print("checkAndCreateTask again", SocialInsuranceCalHelper.checkAndCreateTask(payer, 2, period, Collections.singleton(401L), null, "launch1"));
        // Shows the message the refused second call added to cache launch1.
        print("launchMessages", launchCache.get("launchMessages", List.class));
        // 10. 从核算结果呈现页面更新计算
        Map<Long, Set<Long>> calTaskToFileMap = new HashMap<>(2);
        // Maps the pension task to files 1001 and 1002; AbsCalService keeps only those of the
        // task's files whose id is in this set.
        calTaskToFileMap.put(pensionTask.getLong("id"), new HashSet<>(Arrays.asList(1001L, 1002L)));
        // extendParams carries calTaskToFileMap and recordId, the two keys updatePersonAndCal
        // reads; refusals for this run are added under record1.
        SocialInsuranceCalService.calServiceFactory("resultPage", null, null, "4", calTaskToFileMap.keySet(),
            map("calTaskToFileMap", calTaskToFileMap, "recordId", "record1")).updatePersonAndCal();
        // 11. 从核算明细页面更新人员计算（医疗保险任务），再次发起时任务仍在计算中，被拒绝
        DynamicObject medicalTask = SocialInsuranceCalHelper.checkAndCreateTask(payer, 2, period, Collections.singleton(402L), null, "launch1");
        // The medical task (402) is accepted because the only existing task for this period and
        // payer holds 401, and the overlap check compares welfare types only.
        Map<Long, Set<Long>> medicalTaskToFileMap = Collections.singletonMap(medicalTask.getLong("id"), new HashSet<>(Arrays.asList(1001L, 1002L)));
        // Two identical passes. Per the step heading, the second finds the task still calculating
        // and is refused, and that refusal text joins record1's messages printed below.
        for (int i = 0; i < 2; i++) {
            SocialInsuranceCalService.calServiceFactory("detailPage", null, null, "5", medicalTaskToFileMap.keySet(),
                map("calTaskToFileMap", medicalTaskToFileMap, "recordId", "record1")).updatePersonAndCal();
        }
        // Lists the person-calculation rows written for the medical task, one per file kept by the
        // file filter.
        print("hcsi_calperson", query("hcsi_calperson", new QFilter("sinsurtask", "=", medicalTask.getLong("id"))));
        // Collects the messages added under recordId record1 by both update steps.
        print("record1 messages", HRAppCache.get("socialCalParam_record1").get("launchMessages", List.class));
        // 12. 许可校验
        SocialCalCertService certService = new SocialCalCertService();
        // Checks licences for the current rows of files 1001 and 1002 against hcsi_calperson;
        // getResultMsg then returns the message map left by that same service instance.
        print("checkCert", certService.checkCert(query("hcsi_sinsurfile", new QFilter("id", "in", Arrays.asList(1001L, 1002L))), "hcsi_calperson"));
        print("getResultMsg", certService.getResultMsg());
        // 13. 批量核算MQ推送
        BatchSocialBaseCalPublisher.publish(map("calTaskId", pensionTask.getLong("id"), "calType", "4"));
        // Prints the messages held in sitcs_batchcal_queue after the direct publish above, which
        // carries neither recordId nor calDetailIds, unlike the messages updatePersonAndCal sends.
        print("sitcs_batchcal_queue", MQFactory.getMessages("sitcs_batchcal_queue"));
        // 14-16
        print("filterInsurTypeIdsInMultipleArea", StandardCfgHelper.filterInsurTypeIdsInMultipleArea());
        // Looks the error enum up by its code string and prints its message text.
        print("getErrInfoEnumBy", HCSIErrInfoEnum.getErrInfoEnumBy("1000404").getErrInfo());
        // Builds an adjust DTO from null and prints its searched calculation-person id set.
        print("updateInstance", AdjustDataDTO.updateInstance(null).getSearchedCalPersonIdLinkedSet());
    }

    /**
     * 内存宿主的示例数据：一个福利发放单位及其社保登记地和福利发放维度关系，两个险种及其社保项目（参保属性 1010 个人、
     * 1020 单位缴费基数），一个社保标准及其两个版本（带取整方式），两个已审核档案（各有管理台账两个版本和两个险种的参保信息）
     * 及其参保人员，一个未审核档案，允许多地参保的社保标准配置，以及一个社保期间。
     */
    public static void seed() {
        // Seed ids are fixed and reused by main: welfare place 101, types 401 and 402, payer 301,
        // period 601 and files 1001 to 1003.
        DynamicObject place = row("sitbs_placeofwelfare", "id", 101L, "name", "深圳");
        DynamicObject pension = row("sitbs_welfaretype", "id", 401L, "name", "养老保险", "status", "C", "enable", "1");
        DynamicObject medical = row("sitbs_welfaretype", "id", 402L, "name", "医疗保险", "status", "C", "enable", "1");
        DynamicObject registerType = row("sitbs_registertype", "id", 61L);
        DynamicObject category = row("sitbs_category", "id", 71L);
        // Four insurance items, two per welfare type, ordered pension then medical and, within
        // each type, property 1010 then 1020. sinSurBase picks them by index t*2 and t*2+1, so
        // this order matters.
        DynamicObject[] items = {
            row("sitbs_insuranceitem", "id", 411L, "name", "养老个人缴费基数", "welfaretype", pension, "insuranceprop", row("sitbs_insuranceprop", "id", 1010L)),
            row("sitbs_insuranceitem", "id", 412L, "name", "养老单位缴费基数", "welfaretype", pension, "insuranceprop", row("sitbs_insuranceprop", "id", 1020L)),
            row("sitbs_insuranceitem", "id", 421L, "name", "医疗个人缴费基数", "welfaretype", medical, "insuranceprop", row("sitbs_insuranceprop", "id", 1010L)),
            row("sitbs_insuranceitem", "id", 422L, "name", "医疗单位缴费基数", "welfaretype", medical, "insuranceprop", row("sitbs_insuranceprop", "id", 1020L))};
        // Standard 501 is the current version. Row 502 shares boid 501 and covers an earlier range
        // with a different truncation code, so the two versions do not overlap.
        DynamicObject std = sinSurStd(501L, 501L, date("2024-01-01"), MAX_DATE, items, "round0", registerType, category);
        std.set("name", "深圳社保标准");
        std.set("status", "C");
        std.set("enable", "1");
        std.set("iscurrentversion", Boolean.TRUE);
        DynamicObject stdVersion = sinSurStd(502L, 501L, date("2020-01-01"), date("2023-12-31"), items, "down0", registerType, category);
        // Standard 511 is a second current standard, which step 6 uses to switch file 1001.
        DynamicObject newStd = sinSurStd(511L, 511L, date("2020-01-01"), MAX_DATE, items, "up0", registerType, category);
        newStd.set("name", "深圳社保标准（新）");
        newStd.set("status", "C");
        newStd.set("enable", "1");
        newStd.set("iscurrentversion", Boolean.TRUE);
        DynamicObject coandDimref = row("sitbs_coanddimref", "id", 201L, "bsed", date("2020-01-01"), "bsled", MAX_DATE);
        // The payer's dimension relation lists both current standards, 501 and 511, through
        // mulsinsurstd entries.
        coandDimref.getDynamicObjectCollection("mulsinsurstd").add(row("mulsinsurstd", "fbasedataid", std));
        coandDimref.getDynamicObjectCollection("mulsinsurstd").add(row("mulsinsurstd", "fbasedataid", newStd));
        DynamicObject payer = row("sitbs_welfarepayer", "id", 301L, "name", "深圳福利发放单位", "placeofwelfare", place,
            "org", row("bos_org", "id", 11L), "country", row("bd_country", "id", 1L), "coanddimref", coandDimref, "status", "C", "enable", "1");
        // This is the only sitbs_sinsurstdcfg row seeded: medical (402) with ispayinmultiplearea
        // true, the kind of configuration step 14 reads.
        save(place, pension, medical, std, stdVersion, newStd, coandDimref, payer,
            row("sitbs_sinsurstdcfg", "id", 1401L, "insurtype", medical, "status", "C", "enable", "1", "iscurrentversion", Boolean.TRUE,
                "ispayinmultiplearea", Boolean.TRUE));
        save(items);
        save(row("sitbs_sinsurperiod", "id", 601L, "name", "2024年10月", "enddate", date("2024-10-31"), "status", "C", "enable", "1"));
        // Each triple is file id, person id and personindex id, so file 1001 goes with person 701
        // and index 801, and so on.
        long[][] files = {{1001L, 701L, 801L}, {1002L, 702L, 802L}, {1003L, 703L, 803L}};
        String[] names = {"张三", "李四", "王五"};
        for (int i = 0; i < files.length; i++) {
            DynamicObject person = row("hrpi_person", "id", files[i][1], "name", names[i], "number", "P00" + (i + 1), "personindexid", files[i][2]);
            // Only the third file (i == 2) gets status A. The first two are C, the status
            // getCurrentFiles filters on.
            DynamicObject file = row("hcsi_sinsurfile", "id", files[i][0], "boid", files[i][0], "iscurrentversion", Boolean.TRUE,
                "number", "F00" + (i + 1), "name", names[i], "status", i < 2 ? "C" : "A", "enable", "1", "person", person,
                "personindexid", files[i][2], "welfarepayer", payer, "welfarepayertheory", payer, "sinsurstatus", "normal",
                "bsed", date("2020-01-01"), "bsled", MAX_DATE);
            save(person, file, row("hcsi_sinsurperson", "id", 900L + i, "person", person, "placeofwelfare", place,
                "bsed", date("2020-01-01"), "bsled", MAX_DATE, "registertype", registerType, "category", category, "datastatus", "1"));
            // The unaudited file gets a file row and an insured person only, with no ledger or
            // insurance rows; steps 4 and 5 then create those.
            if (i == 2) {
                continue;
            }
            // Ledger ids: i = 0 gives 1101 (current) and 1102 (history), and i = 1 gives 1111 and
            // 1112. Both versions share boid stdId, and their ranges meet without overlapping.
            long stdId = 1101L + i * 10;
            DynamicObject fileStd = row("hcsi_sinsurfilestd", "id", stdId, "boid", stdId, "iscurrentversion", Boolean.TRUE, "sinsurfile", file,
                "sinsurstd", std, "bsed", date("2024-01-01"), "bsled", MAX_DATE, "welfarepayer", payer, "description", "");
            save(fileStd,
                row("hcsi_sinsurfilestd", "id", stdId + 1, "boid", stdId, "iscurrentversion", Boolean.FALSE, "sinsurfile", file,
                    "sinsurstd", std, "bsed", date("2020-01-01"), "bsled", date("2023-12-31")));
            for (int t = 0; t < 2; t++) {
                // Base ids: for file 1001, t = 0 gives 10010 (pension, current) and 10011
                // (history), and t = 1 gives 10012 and 10013 for medical. The step of 2 keeps all
                // four ids distinct per file.
                long baseId = files[i][0] * 10 + t * 2;
                DynamicObject welfareType = t == 0 ? pension : medical;
                // Current and history versions share boid baseId, and both link to the current
                // ledger row fileStd.
                save(sinSurBase(baseId, baseId, file, fileStd, std, welfareType, date("2024-01-01"), MAX_DATE, items[t * 2], items[t * 2 + 1]),
                    sinSurBase(baseId + 1, baseId, file, fileStd, std, welfareType, date("2020-01-01"), date("2023-12-31"), items[t * 2], items[t * 2 + 1]));
            }
        }
    }

    /**
     * Builds an unsaved standard row from items: one stdentryentity per welfare type and one
     * truncation row per item, all with the same truncation code.
     */
    private static DynamicObject sinSurStd(long id, long boId, Date bsed, Date bsled, DynamicObject[] items, String truncationCode,
        DynamicObject registerType, DynamicObject category) {
        DynamicObject std = row("sitbs_sinsurstd", "id", id, "boid", boId, "bsed", bsed, "bsled", bsled);
        DynamicObjectCollection stdEntries = std.getDynamicObjectCollection("stdentryentity");
        DynamicObjectCollection truncations = std.getDynamicObjectCollection("truncationentity");
        for (DynamicObject item : items) {
            DynamicObject welfareType = item.getDynamicObject("welfaretype");
            // Only items with property 1010 add a standard entry, so the four seeded items give
            // two entries, one per type; isstddim is true only for pension 401.
            if (item.getLong("insuranceprop.id") == 1010L) {
                stdEntries.add(row("stdentryentity", "insurtype", welfareType, "isstddim", welfareType.getLong("id") == 401L));
            }
            truncations.add(row("truncationentity", "insurtype", welfareType, "insuranceitem", item, "registertype", registerType,
                "category", category, "truncationcode", truncationCode));
        }
        return std;
    }

    /**
     * Builds an unsaved insurance-base row that is the current version exactly when id equals
     * boId, so history rows pass their current row's id as boId.
     */
    private static DynamicObject sinSurBase(long id, long boId, DynamicObject file, DynamicObject fileStd, DynamicObject std,
        DynamicObject welfareType, Date bsed, Date bsled, DynamicObject... items) {
        DynamicObject base = row("hcsi_sinsurbase", "id", id, "boid", boId, "iscurrentversion", id == boId, "firstbsed", date("2020-01-01"),
            "sinsurfile", file, "sinsurfilestd", fileStd, "sinsurstd", std, "welfaretype", welfareType, "bsed", bsed, "bsled", bsled, "insured", Boolean.TRUE);
        for (DynamicObject item : items) {
            // Entry ids append a digit taken from the property: 1010 % 1000 / 10 = 1 and 1020 %
            // 1000 / 10 = 2, so base 10010 gets entries 100101 and 100102. Every entry value is
            // 5000.
            base.getDynamicObjectCollection("entryentity").add(row("entryentity", "id", id * 10 + item.getLong("insuranceprop.id") % 1000 / 10,
                "insuranceprop", item.getDynamicObject("insuranceprop"), "insuranceitem", item, "insurancepropvalue", new java.math.BigDecimal("5000")));
        }
        return base;
    }

    /**
     * Sets alternating key/value pairs on a new row. Keys must be String, or the cast throws
     * ClassCastException. An odd count throws ArrayIndexOutOfBoundsException at the last key, and
     * a repeated key keeps the later value.
     */
    public static DynamicObject row(String entityName, Object... keyValues) {
        DynamicObject dynamicObject = new DynamicObject(entityName);
        for (int i = 0; i < keyValues.length; i += 2) {
            dynamicObject.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dynamicObject;
    }

    /**
     * Runs the save operation locally on all rows in one call with default options.
     */
    public static void save(DynamicObject... rows) {
        new OperationServiceImpl().localInvokeOperation("save", rows, OperateOption.create());
    }

    /**
     * Queries every row of the entity that matches filter.
     */
    public static DynamicObject[] query(String entityName, QFilter filter) {
        return new HRBaseServiceHelper(entityName).query(filter.toArray());
    }

    /**
     * Same pairing rules as row. The HashMap does not keep insertion order, and a repeated key
     * keeps the later value.
     */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>(16);
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Returns a mutable ArrayList copy, so callers may add to it.
     */
    @SafeVarargs
    public static <T> List<T> list(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Parses yyyy-MM-dd to midnight in the default time zone, and a bad text becomes an unchecked
     * IllegalArgumentException. SimpleDateFormat is lenient by default, so an out-of-range day
     * rolls over instead of failing.
     */
    public static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    /**
     * Arrays are printed element by element, since an array's own toString shows no contents; null
     * prints as null.
     */
    private static void print(String title, Object value) {
        System.out.println(title + ": " + (value instanceof DynamicObject[] ? Arrays.toString((DynamicObject[]) value) : value));
    }
}
