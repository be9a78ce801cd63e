/*
 * Checks and launches one social insurance calculation for a period and a set of welfare payers,
 * running as a Runnable and reporting through an HR app cache keyed by the caller's UUID. First it
 * loads the files valid at the period's end day and groups them by payer, using either the theory
 * or the actual payer. It checks certificates per group and stops at the first invalid one. Next,
 * in ascending payer id order, it checks each payer's welfare standard and creates a calculation
 * task. Finally it writes summary counters, locks every created task, saves the user's selection
 * and starts the calculation service.
 */
package kd.sit.hcsi.business.cal;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.sit.hcsi.business.cal.errInfo.CalApiResultErrInfoEnum;
import kd.sit.hcsi.business.cal.service.ICalService;
import kd.sit.hcsi.business.cal.service.SinSurCalLaunchMsgHelper;
import kd.sit.hcsi.business.cal.service.SocialCalCertService;
import kd.sit.hcsi.business.cal.service.SocialInsuranceCalService;
import kd.sit.hcsi.common.vo.LaunchCalculateVo;
import kd.sit.sitbp.business.servicehelper.MutexServiceHelper;
import kd.sit.sitbp.common.entity.social.PreCalCfgDTO;

/**
 * <p>
 *    发起社保计算前的校验：校验证书和福利基准，按福利发放单位生成计算任务并发起计算
 * </p>
 *
 */
public class SocialInsuranceCalCheckThread implements Runnable {

    /**
     * 社保周期id
     */
    private final Long sinsurPeriodId;
    /**
     * Resolved in the constructor from getValidPeriodMap; its end date and name are read
     * throughout run.
     */
    private final DynamicObject sinsurPeriod;
    private final Set<Long> welfarePayerIdSet;
    private final Set<Long> welfareTypeIdSet;
    /**
     * Cache shared with the launching side under "socialCalParam_" plus the UUID; results,
     * counters and the pageId are exchanged through it.
     */
    private final IHRAppCache appCache;
    private final String cacheUUID;

    private final SinSurCalLaunchMsgHelper msgHelper = new SinSurCalLaunchMsgHelper();

    private static final Log LOGGER = LogFactory.getLog(SocialInsuranceCalCheckThread.class);

    public SocialInsuranceCalCheckThread(String cacheUUID, Long sinsurPeriodId, Set<Long> welfarePayerIdSet, Set<Long> welfareTypeIdSet) {
        this.welfarePayerIdSet = welfarePayerIdSet;
        this.welfareTypeIdSet = welfareTypeIdSet;
        this.sinsurPeriodId = sinsurPeriodId;
        this.cacheUUID = cacheUUID;
        Set<Long> sinsurPeriodIdSet = new HashSet<>(1);
        sinsurPeriodIdSet.add(sinsurPeriodId);
        // The helper takes a set, so the single period id is wrapped in a one-element set and read
        // back by the same id.
        Map<Long, DynamicObject> periodMap = SocialInsuranceCalHelper.getValidPeriodMap(sinsurPeriodIdSet);
        sinsurPeriod = periodMap.get(sinsurPeriodId);
        this.appCache = HRAppCache.get("socialCalParam_" + cacheUUID);
    }

    @Override
    public void run() {
        LOGGER.info("start to check cal");
        List<DynamicObject> allHisFileList = new ArrayList<>(10);
        // allHisFileList is an out parameter filled by the helper and grouped later for task
        // creation; "2" is the same calculation type later stored as calType.
        DynamicObject[] currentFiles = SocialInsuranceCalHelper.getCurrentFiles(SocialInsuranceCalHelper.getDayDate(this.sinsurPeriod.getDate("enddate")), this.welfarePayerIdSet, allHisFileList, "2");
        // 根据福利发放单位基准获取 分组
        boolean isDependonOnTheoryPayer = SocialInsuranceCalHelper.isDependonOnTheoryPayer();
        // The same key groups both the current files and the history files, so certificate groups
        // and task groups share one payer notion.
        String welfarePayerIdKey = isDependonOnTheoryPayer ? "welfarepayertheory.id" : "welfarepayer.id";
        // 根据社保档案福利单位分组，然后校验证书
        Map<Long, List<DynamicObject>> currentFileMap = Arrays.stream(currentFiles).collect(Collectors.groupingBy(currentFile -> currentFile.getLong(welfarePayerIdKey)));
        List<Map<String, Object>> resultMaps = new ArrayList<>(currentFileMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : currentFileMap.entrySet()) {
            Map<String, Object> resultMapTemp = new HashMap<>(16);
            // The helper fills resultMapTemp with the check outcome for this payer group; every
            // group's map is kept for merging unless one fails.
            boolean isCertInvalid = SocialInsuranceCalHelper.checkCertInvalidForView(entry.getValue().toArray(new DynamicObject[entry.getValue().size()]), resultMapTemp);
            resultMaps.add(resultMapTemp);
            if (isCertInvalid) {
                // On the first invalid group only that group's result is cached, with
                // isCheckCertFail, and no task is created for any payer.
                this.appCache.put("resultMap", resultMapTemp);
                this.appCache.put("isCheckCertFail", Boolean.TRUE);
                return ;
            }
        }
        // All groups passed; their result maps are merged into the one shown to the user, and
        // hasCheckCert marks the check as done.
        Map<String, Object> resultMap = dealResultMap(resultMaps);
        this.appCache.put("resultMap", resultMap);
        this.appCache.put("hasCheckCert", Boolean.TRUE);

        Map<Long, List<DynamicObject>> hisFileMap = allHisFileList.stream().collect(Collectors.groupingBy(hisFile -> hisFile.getLong(welfarePayerIdKey)));
        // 加载福利发放单位信息
        DynamicObject[] welfarePayers = SocialInsuranceCalHelper.getWelfarePayers(this.welfarePayerIdSet);
        Map<Long, DynamicObject> welfarePayerMap = Arrays.stream(welfarePayers).collect(Collectors.toMap(welfarePayer -> welfarePayer.getLong("id"), welfarePayer -> welfarePayer));
        // 生成计算任务
        List<Long> calTaskIdList = new ArrayList<>(this.welfarePayerIdSet.size());
        // Sorting makes the last index a fixed payer, so the progress ball opens exactly once, at
        // the end, whichever branch that payer takes.
        List<Long> welfarePayerIdOrderList = this.welfarePayerIdSet.stream().sorted().collect(Collectors.toList());
        Map<Long, Set<Long>> calTaskToFileMap = new HashMap<>(this.welfarePayerIdSet.size());
        String sinsurPeriodName = this.sinsurPeriod.getString("name");
        int fileCount = 0;
        for (int index = 0; index < welfarePayerIdOrderList.size(); index++) {
            Long welfarePayerId = welfarePayerIdOrderList.get(index);
            List<DynamicObject> hisFileList = hisFileMap.get(welfarePayerId);
            DynamicObject welfarePayer = welfarePayerMap.get(welfarePayerId);
            String welfarePayerName = welfarePayer.getString("name");
            // Each payer starts as one failure and is switched to one success only if a task is
            // created, so every payer adds exactly 1 to the counters in total.
            int addSuccessCount = 0;
            int addFailCount = 1;
            if (CollectionUtils.isEmpty(hisFileList)) {
                // 如 福利发放单位：***，周期：***，没有档案参与本次计算
                String errMsg = CalApiResultErrInfoEnum.NOT_EXISTS_FILE_FOR_PERIOD_AND_COMPANY_COMBINED.getErrInfo(welfarePayerName, sinsurPeriodName);
                this.msgHelper.addMessage(this.cacheUUID, errMsg);
                updateProgress(addSuccessCount, addFailCount);
                // The floating ball is opened only after the last payer and only if at least one
                // earlier task exists; fileCount and the task count are final at that point.
                if (index == welfarePayerIdOrderList.size() - 1) {
                    if (!CollectionUtils.isEmpty(calTaskIdList)) {
                        SocialInsuranceCalHelper.cacheProgressInfoAndOpenFloatingBall(this.appCache.get("pageId", String.class), this.cacheUUID, fileCount, "donothing_launchcal", calTaskIdList.size());
                    }
                }
            } else {
                // 这里不再检查证书，在这之上已经检查过了
                Set<String> errorNameSet = new HashSet<>(16);
                Date endDate = SocialInsuranceCalHelper.getDayDate(this.sinsurPeriod.getDate("enddate"));
                // errorNameSet collects names whose standard check failed; an empty returned map
                // means no file of this payer has a valid standard.
                Map<Long, PreCalCfgDTO> preCalCfgDTOMap = SocialInsuranceCalHelper.getPreCalCfgDTOMap(hisFileList, endDate, errorNameSet);
                if (preCalCfgDTOMap.size() == 0) {
                    // 检查福利标准失败
                    StringBuilder welfarePayerNameBuilder = new StringBuilder();
                    // Joins names with '、', e.g. {A, B} becomes "A、B" in set iteration order.
                    for (String errorName : errorNameSet) {
                        if (welfarePayerNameBuilder.length() > 0) {
                            welfarePayerNameBuilder.append('、');
                        }
                        welfarePayerNameBuilder.append(errorName);
                    }
                    //如 福利发放单位：【***】，周期：【***】，该福利发放单位没有有效的基准
                    String errMsg = CalApiResultErrInfoEnum.NOT_EXISTS_STANDARD_FOR_PERIOD_AND_COMPANY_COMBINED.getErrInfo(welfarePayerNameBuilder.toString(), sinsurPeriodName);
                    this.msgHelper.addMessage(this.cacheUUID, errMsg);
                    updateProgress(addSuccessCount, addFailCount);
                    LOGGER.info("checkStandar fail");
                    if (index == welfarePayerIdOrderList.size() - 1) {
                        if (!CollectionUtils.isEmpty(calTaskIdList)) {
                            SocialInsuranceCalHelper.cacheProgressInfoAndOpenFloatingBall(this.appCache.get("pageId", String.class), this.cacheUUID, fileCount, "donothing_launchcal", calTaskIdList.size());
                        }
                    }
                } else {
                    // 检查并生成计算任务
                    DynamicObject calTaskDy = SocialInsuranceCalHelper.checkAndCreateTask(welfarePayer, hisFileList.size(), this.sinsurPeriod, this.welfareTypeIdSet, null, this.cacheUUID);
                    if (calTaskDy != null) {
                        Long calTaskId = calTaskDy.getLong("id");
                        calTaskIdList.add(calTaskId);
                        // Task id maps to this payer's history file ids; it is passed to the
                        // calculation service as calTaskToFileMap.
                        calTaskToFileMap.put(calTaskId, hisFileList.stream().map(hisFile -> hisFile.getLong("id")).collect(Collectors.toSet()));
                        fileCount += hisFileList.size();
                        addSuccessCount += 1;
                        addFailCount -= 1;
                    }

                    if (index == welfarePayerIdOrderList.size() - 1) {
                        if (!CollectionUtils.isEmpty(calTaskIdList)) {
                            SocialInsuranceCalHelper.cacheProgressInfoAndOpenFloatingBall(this.appCache.get("pageId", String.class), this.cacheUUID, fileCount, "donothing_launchcal", calTaskIdList.size());
                        }
                    }

                    updateProgress(addSuccessCount, addFailCount);
                }
            }
        }
        // 计算任务创建完毕
        this.appCache.put("calType", "2");
        this.appCache.put("fileCount", fileCount);
        this.appCache.put("totalTaskCount", this.welfarePayerIdSet.size());
        this.appCache.put("successTaskCount", calTaskIdList.size());
        // Payers without a task, e.g. 5 payers and 3 tasks gives 2.
        this.appCache.put("failTaskCount", this.welfarePayerIdSet.size() - calTaskIdList.size());
        if (!CollectionUtils.isEmpty(calTaskIdList)) {
            this.appCache.put("calTaskIdList", calTaskIdList);

            // 用来进行锁定
            for (Long calTaskId : calTaskIdList) {
                MutexServiceHelper.require("hcsi_sinsurtask",String.valueOf(calTaskId),"donothing_launchcal");
            }

            // 保存方案
            saveScheme();
            LOGGER.info("start to cal");
            Map<String, Object> extendParams = new HashMap<>(1);
            extendParams.put("calTaskToFileMap", calTaskToFileMap);
            extendParams.put("recordId", this.cacheUUID);
            // The LinkedHashSet keeps the tasks in ascending payer id order, the order in which
            // they were created.
            ICalService calService = SocialInsuranceCalService.calServiceFactory(this.appCache.get("pageId", String.class), null, null, "2", new LinkedHashSet<>(calTaskIdList), extendParams);
            if (calService != null) {
                calService.updatePersonAndCal();
            }
        }
    }

    /**
     * Merges per-group certificate results. The first non-empty map is copied whole. After that, a
     * map whose infotype ranks higher in INFOLEVELMAP replaces infotype and messageList, without
     * merging the lists. The numerically larger showMessageType is kept, e.g. "1" then "2" gives
     * "2". An empty input list yields an empty map.
     */
    private Map<String, Object> dealResultMap(List<Map<String, Object>> resultMaps){
        Map<String, Object> resultMap = new HashMap<>(16);
        for (Map<String, Object> map : resultMaps) {
            // If the first map was empty, resultMap is still empty here, so the next map is copied
            // whole instead of compared.
            if(resultMap.size() == 0){
                resultMap.putAll(map);
                continue;
            }
            Object infoTypeTemp = map.get("infotype");
            Object infoType = resultMap.get("infotype");
            if( SocialCalCertService.INFOLEVELMAP.get(infoTypeTemp) > SocialCalCertService.INFOLEVELMAP.get(infoType)){
                resultMap.put("infotype",infoTypeTemp);
                resultMap.put("messageList",map.getOrDefault("messageList",new ArrayList<>(10)));
            }
            String showMessageType = (String) resultMap.get("showMessageType");
            String showMessageTypeTemp = (String) map.get("showMessageType");
            // Compared as integers, not as strings, so "10" outranks "9".
            if(Integer.parseInt(showMessageTypeTemp) > Integer.parseInt(showMessageType)){
                resultMap.put("showMessageType",showMessageTypeTemp);
            }
        }
        return resultMap;
    }

    /**
     * 保存方案
     */
    private void saveScheme() {
        LOGGER.info("start to save scheme");
        LaunchCalculateVo calculateVo = new LaunchCalculateVo();
        calculateVo.setPeriodId(this.sinsurPeriodId);
        // Each id is converted to Long with ObjectConverter before it goes into the value object.
        Set<Long> adaptWelfarePayerIds = Sets.newHashSetWithExpectedSize(this.welfarePayerIdSet.size());
        for (Object ele : this.welfarePayerIdSet) {
            adaptWelfarePayerIds.add(ObjectConverter.convert(ele, Long.class ,true));
        }
        calculateVo.setWelfarePayers(adaptWelfarePayerIds);

        Set<Long> adaptWelfareTypeIdSet = Sets.newHashSetWithExpectedSize(this.welfareTypeIdSet.size());
        for (Object ele: this.welfareTypeIdSet) {
            adaptWelfareTypeIdSet.add(ObjectConverter.convert(ele, Long.class, true));
        }
        calculateVo.setWelfareTypes(adaptWelfareTypeIdSet);

        // Stored as JSON under the current user's id with key
        // "LaunchCalculatePluginLastSelection", replacing any earlier selection.
        UserConfigServiceHelper.setSetting(RequestContext.get().getCurrUserId(), "LaunchCalculatePluginLastSelection", SerializationUtils.toJsonString(calculateVo));
    }

    /**
     * Adds to running totals shared in the app cache.
     */
    private void updateProgress(int addSuccessCount, int addFailCount) {
        // 发起计算，累加处理数据成功或失败的数量
        int successCount = this.appCache.get("successCount", Integer.class) + addSuccessCount;
        int failCount = this.appCache.get("failCount", Integer.class) + addFailCount;
        this.appCache.put("successCount", successCount);
        this.appCache.put("failCount", failCount);
    }
}
