/*
 * Helpers for the social-insurance launch and recalculation path. They validate periods, pick the
 * files a payer calculates at a period's end, turn a licence check into the launch page's result
 * map, and create tasks without overlapping welfare types. They also cache progress, resolve each
 * file's standard, and rewrite task, report and person-calculation rows before dispatch.
 * getWelfarePayerProp reads the app parameter, so getCurrentFiles and getPreCalCfgDTOMap group by
 * the same payer property. Messages and progress go to the HRAppCache region socialCalParam_ plus
 * the launch cache id, and every write goes through save.
 */
package kd.sit.hcsi.business.cal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.sit.hcsi.business.cal.constants.CalPersonConstants;
import kd.sit.hcsi.business.cal.service.SinSurCalLaunchMsgHelper;
import kd.sit.hcsi.business.cal.service.SocialCalCertService;
import kd.sit.hcsi.business.caladjust.errinfo.HCSIErrInfoEnum;
import kd.sit.sitbp.common.entity.social.CalSocialDetailDTO;
import kd.sit.sitbp.common.entity.social.PreCalCfgDTO;

/**
 * <p>
 *    社保计算帮助类
 * </p>
 */
public class SocialInsuranceCalHelper {

    /**
     * 计算任务状态（taskstatus）：待计算
     */
    public static final String TASK_STATUS_WAIT = "1";
    /**
     * 计算任务状态：计算中（交给计算后，由计算流程在完成时改回）
     */
    public static final String TASK_STATUS_CALCULATING = "2";
    /**
     * 计算任务状态：已关闭
     */
    public static final String TASK_STATUS_CLOSED = "3";

    /**
     * 查询有效（已审核、已启用）的社保期间
     * @param periodIds 社保期间id
     * @return map<社保期间id, 社保期间>
     */
    public static Map<Long, DynamicObject> getValidPeriodMap(Set<Long> periodIds) {
        // Ids that are unknown, unaudited or disabled are simply absent from the result, so get
        // returns null for them and callers must handle that.
        QFilter filter = new QFilter("id", "in", periodIds).and("status", "=", "C").and("enable", "=", "1");
        DynamicObject[] periods = new HRBaseServiceHelper("sitbs_sinsurperiod").query("id,name,enddate", filter.toArray());
        return Arrays.stream(periods).collect(Collectors.toMap(period -> period.getLong("id"), period -> period));
    }

    /**
     * @param date 日期时间
     * @return 当天零点
     */
    public static Date getDayDate(Date date) {
        // Uses the default time zone; for example, 15:42:10.500 on some day becomes 00:00:00.000
        // of that same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 查询福利发放单位在指定日期参与计算的已审核档案
     * @param day 日期（社保期间的结束日）
     * @param welfarePayerIds 福利发放单位id（按参数取实际或理论福利发放单位）
     * @param allHisFileList 输出：生效区间包含该日期的档案版本
     * @param calType 发起方式，此处不区分
     * @return 这些档案的当前版本，用于许可校验
     */
    public static DynamicObject[] getCurrentFiles(Date day, Set<Long> welfarePayerIds, List<DynamicObject> allHisFileList, String calType) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_sinsurfile");
        // Selects audited versions whose validity range contains day, with both ends inclusive,
        // matched on the payer property chosen by the app parameter.
        QFilter filter = new QFilter(getWelfarePayerProp(), "in", welfarePayerIds).and("status", "=", "C")
            .and("bsed", "<=", day).and("bsled", ">=", day);
        DynamicObject[] hisFiles = helper.query(filter.toArray());
        // Appends without clearing, so the caller's list accumulates across calls.
        allHisFileList.addAll(Arrays.asList(hisFiles));
        Set<Long> boIds = Arrays.stream(hisFiles).map(hisFile -> hisFile.getLong("boid")).collect(Collectors.toSet());
        // Maps those versions to their current versions through boid, so a file that was valid on
        // day but has changed since is checked in its current form.
        return helper.query(new QFilter("boid", "in", boIds).and("iscurrentversion", "=", Boolean.TRUE).toArray());
    }

    /**
     * @return 本应用参数“按理论福利发放单位计算”（isdependontheorypayer），未设置时为false
     */
    public static boolean isDependonOnTheoryPayer() {
        // Boolean.TRUE.equals yields false both when the parameter is unset and when it holds a
        // non-Boolean value.
        return Boolean.TRUE.equals(SystemParamServiceHelper.getAppParameter("hcsi", "isdependontheorypayer"));
    }

    /**
     * 校验档案人员的许可，并生成发起计算页面的提示信息
     * @param files 同一福利发放单位的当前档案
     * @param resultMap 输出：infotype（ERROR、FORBIDDEN、EXCEED、WARNING、NORMAL）、showMessageType（数字文本）、messageList；
     *                  校验无提示时为 NORMAL、"0"、空列表
     * @return 校验未通过时为true
     */
    public static boolean checkCertInvalidForView(DynamicObject[] files, Map<String, Object> resultMap) {
        SocialCalCertService certService = new SocialCalCertService();
        // checkCert must run before getResultMsg, which reads the messages this check leaves in
        // the same service instance.
        boolean isPass = certService.checkCert(files, "hcsi_calperson");
        Map<String, Object> resultMsg = certService.getResultMsg();
        // Keys are renamed for the page (infoType becomes infotype). Missing keys fall back to
        // NORMAL, "0" and an empty list.
        resultMap.put("infotype", resultMsg.getOrDefault("infoType", "NORMAL"));
        resultMap.put("showMessageType", resultMsg.getOrDefault("showMessageType", "0"));
        resultMap.put("messageList", resultMsg.getOrDefault("messageList", new ArrayList<>(0)));
        // The result is inverted because checkCert returns true on pass.
        return !isPass;
    }

    /**
     * @param welfarePayerIds 福利发放单位id
     * @return 福利发放单位
     */
    public static DynamicObject[] getWelfarePayers(Set<Long> welfarePayerIds) {
        return new HRBaseServiceHelper("sitbs_welfarepayer").query("id,name", new QFilter("id", "in", welfarePayerIds).toArray());
    }

    /**
     * 缓存计算进度信息（发起计算的缓存区 progressInfo），并以发起计算的缓存标识打开进度悬浮球（后台任务）
     * @param pageId 发起计算页面id
     * @param cacheUUID 发起计算的缓存标识
     * @param fileCount 参与计算的档案数
     * @param opKey 操作
     * @param taskCount 计算任务数
     */
    public static void cacheProgressInfoAndOpenFloatingBall(String pageId, String cacheUUID, int fileCount, String opKey, int taskCount) {
        // The same map is both cached under progressInfo and handed to the background task as its
        // progress payload.
        Map<String, Object> progressInfo = new HashMap<>(4);
        progressInfo.put("pageId", pageId);
        progressInfo.put("opKey", opKey);
        progressInfo.put("fileCount", fileCount);
        progressInfo.put("taskCount", taskCount);
        HRAppCache.get("socialCalParam_" + cacheUUID).put("progressInfo", progressInfo);
        // Reports progress 0, filling {0} with the task count and {1} with the file count; for
        // example, 1 task and 2 files.
        HRBackgroundTaskHelper.getInstance().feedbackProgress(cacheUUID, 0,
            ResManager.loadKDString("已发起计算：{0}个计算任务，{1}个档案。", "SocialInsuranceCalHelper_0", "sit-hcsi-business", taskCount, fileCount),
            progressInfo);
    }

    /**
     * 取档案在计算日的社保标准（管理台账）
     * @param hisFiles 档案版本
     * @param endDate 计算日（社保期间的结束日）
     * @param errorNameSet 输出：没有社保标准的档案的福利发放单位名称
     * @return map<档案id, 计算前配置>，只含有社保标准的档案
     */
    public static Map<Long, PreCalCfgDTO> getPreCalCfgDTOMap(List<DynamicObject> hisFiles, Date endDate, Set<String> errorNameSet) {
        // Ledger rows reference files by boid, so versions are reduced to boids first, and two
        // versions of one file collapse into one lookup.
        Set<Long> boIds = hisFiles.stream().map(hisFile -> hisFile.getLong("boid")).collect(Collectors.toSet());
        // The inclusive range test picks the ledger version valid on endDate.
        QFilter filter = new QFilter("sinsurfile", "in", boIds).and("bsed", "<=", endDate).and("bsled", ">=", endDate);
        Map<Long, Long> sinSurStdIdMap = new HashMap<>(boIds.size());
        for (DynamicObject fileStd : new HRBaseServiceHelper("hcsi_sinsurfilestd").query("sinsurfile,sinsurstd", filter.toArray())) {
            // A ledger row with no standard (id 0) is ignored, so its file is reported as missing
            // a standard. If several rows match one file, the last one read wins.
            if (fileStd.getLong("sinsurstd.id") != 0) {
                sinSurStdIdMap.put(fileStd.getLong("sinsurfile.id"), fileStd.getLong("sinsurstd.id"));
            }
        }
        Map<Long, PreCalCfgDTO> preCalCfgDTOMap = new HashMap<>(hisFiles.size());
        for (DynamicObject hisFile : hisFiles) {
            // Looks up by boid but keys the result by the version's own id, matching the ids in
            // hisFiles.
            Long sinSurStdId = sinSurStdIdMap.get(hisFile.getLong("boid"));
            if (sinSurStdId == null) {
                // Names are collected in a set, so a payer with several failing files appears
                // once.
                errorNameSet.add(hisFile.getString(getWelfarePayerProp() + ".name"));
            } else {
                preCalCfgDTOMap.put(hisFile.getLong("id"), new PreCalCfgDTO(hisFile.getLong("id"), sinSurStdId));
            }
        }
        return preCalCfgDTOMap;
    }

    /**
     * 生成并保存福利发放单位在社保期间的计算任务；该单位在该期间已有含所选险种之一的任务时不生成，提示信息记入发起计算的缓存
     * @param welfarePayer 福利发放单位
     * @param fileCount 参与计算的档案数
     * @param period 社保期间
     * @param welfareTypeIds 险种id
     * @param calPersonList 未使用（发起计算时为null）
     * @param cacheUUID 发起计算的缓存标识
     * @return 计算任务，未生成时为null
     */
    public static DynamicObject checkAndCreateTask(DynamicObject welfarePayer, int fileCount, DynamicObject period, Set<Long> welfareTypeIds,
        Object calPersonList, String cacheUUID) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_sinsurtask");
        QFilter filter = new QFilter("sinsurperiod", "=", period.getLong("id")).and("welfarepayer", "=", welfarePayer.getLong("id"));
        // Any existing task of this period and payer blocks creation if it shares even one welfare
        // type, whatever its taskstatus. For example, with a task on {401}, a request for {401} is
        // refused and a request for {402} is created.
        for (DynamicObject existTask : helper.query(filter.toArray())) {
            for (DynamicObject welfareType : existTask.getDynamicObjectCollection("mulwelfaretype")) {
                if (welfareTypeIds.contains(welfareType.getLong(CalPersonConstants.MUL_BASE_DATA_ID))) {
                    // The message goes to the cacheUUID region, and null tells the caller that no
                    // task was made.
                    new SinSurCalLaunchMsgHelper().addMessage(cacheUUID, HCSIErrInfoEnum.EXISTS_TASK_FOR_PERIOD_AND_COMPANY.getErrInfo());
                    return null;
                }
            }
        }
        // New tasks start as TASK_STATUS_WAIT, and their name joins the payer and period names
        // with a hyphen.
        DynamicObject task = helper.generateEmptyDynamicObject();
        task.set("name", welfarePayer.getString("name") + "-" + period.getString("name"));
        task.set("sinsurperiod", period);
        task.set("welfarepayer", welfarePayer);
        task.set("filecount", fileCount);
        task.set("taskstatus", TASK_STATUS_WAIT);
        DynamicObjectCollection welfareTypes = task.getDynamicObjectCollection("mulwelfaretype");
        // Types are looked up by id with no status filter and unknown ids are dropped. An empty or
        // all-unknown set therefore yields a task with no types, which never blocks later tasks.
        for (DynamicObject welfareType : new HRBaseServiceHelper("sitbs_welfaretype").query("id,name", new QFilter("id", "in", welfareTypeIds).toArray())) {
            DynamicObject entry = new DynamicObject("mulwelfaretype");
            entry.set("fbasedataid", welfareType);
            welfareTypes.add(entry);
        }
        // The task is saved before returning, so the next call's query already sees it.
        save(task);
        return task;
    }

    /**
     * 更新计算任务和参与核算的方案（报表）的档案数
     * @param taskDy 计算任务
     * @param reportId 参与核算的方案id
     * @param hisFileList 任务的档案
     * @return map<档案id, 核算明细>
     */
    public static Map<Long, CalSocialDetailDTO> updateTaskAndReport(DynamicObject taskDy, long reportId, List<DynamicObject> hisFileList) {
        // Looks the report up by id; it must exist, because the lines below dereference it.
        DynamicObject report = new HRBaseServiceHelper("hcsi_calreport").queryOne(reportId);
        // Both counts are set to the number of files actually passed, replacing the count given
        // when the task was created.
        taskDy.set("filecount", hisFileList.size());
        report.set("filecount", hisFileList.size());
        save(taskDy);
        save(report);
        // The LinkedHashMap keeps hisFileList order, and a file passed twice keeps one entry.
        Map<Long, CalSocialDetailDTO> detailMap = new LinkedHashMap<>(hisFileList.size());
        for (DynamicObject hisFile : hisFileList) {
            detailMap.put(hisFile.getLong("id"), new CalSocialDetailDTO(hisFile.getLong("id")));
        }
        return detailMap;
    }

    /**
     * 更新计算任务、参与核算的方案，并按档案更新任务的核算明细（人员核算，每个档案一行）
     * @param taskDy 计算任务
     * @param reportId 参与核算的方案id
     * @param hisFileList 任务的档案
     * @return map<核算明细id, 核算明细>
     */
    public static Map<Long, CalSocialDetailDTO> updateCalPersonAndTaskAndReport(DynamicObject taskDy, long reportId, List<DynamicObject> hisFileList) {
        Map<Long, CalSocialDetailDTO> fileDetailMap = updateTaskAndReport(taskDy, reportId, hisFileList);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_calperson");
        // Existing rows are keyed by file id; toMap throws IllegalStateException if two rows of
        // the task point to the same file.
        Map<Long, DynamicObject> calPersonMap = Arrays.stream(helper.query("id,sinsurfile", new QFilter("sinsurtask", "=", taskDy.getLong("id")).toArray()))
            .collect(Collectors.toMap(calPerson -> calPerson.getLong("sinsurfile.id"), calPerson -> calPerson));
        DynamicObject[] calPersons = new DynamicObject[hisFileList.size()];
        for (int index = 0; index < calPersons.length; index++) {
            DynamicObject hisFile = hisFileList.get(index);
            // Reuses the file's existing row or a new empty one, so rerunning for the same task
            // updates rows rather than duplicating them. generateEmptyDynamicObject is evaluated
            // for every file, even when its result is not used.
            calPersons[index] = calPersonMap.getOrDefault(hisFile.getLong("id"), helper.generateEmptyDynamicObject());
            calPersons[index].set("sinsurtask", taskDy);
            calPersons[index].set("sinsurfile", hisFile);
        }
        // Ids are read only after this save, and the returned keys are person-calculation ids
        // rather than file ids.
        save(calPersons);
        Map<Long, CalSocialDetailDTO> detailMap = new LinkedHashMap<>(calPersons.length);
        for (DynamicObject calPerson : calPersons) {
            // Each row's detail is found by file id and then rekeyed under that row's own id.
            CalSocialDetailDTO detail = fileDetailMap.get(calPerson.getLong("sinsurfile.id"));
            detail.setId(calPerson.getLong("id"));
            detailMap.put(detail.getId(), detail);
        }
        return detailMap;
    }

    /**
     * @return 档案上用于计算分组的福利发放单位属性：按参数取理论或实际福利发放单位
     */
    private static String getWelfarePayerProp() {
        // Shared by getCurrentFiles and getPreCalCfgDTOMap, so the query filter and the error name
        // use the same property.
        return isDependonOnTheoryPayer() ? "welfarepayertheory" : "welfarepayer";
    }

    /**
     * 保存（任务、参与核算的方案、核算明细）
     */
    public static void save(DynamicObject... rows) {
        // Saves all rows in one local call with default options.
        new OperationServiceImpl().localInvokeOperation("save", rows, OperateOption.create());
    }
}
