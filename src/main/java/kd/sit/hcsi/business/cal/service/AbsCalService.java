/*
 * Template for recalculation services. A subclass's checkDataForBase loads tasks and files into
 * the two tables, fills apiResult with refusals and returns the task ids that may run;
 * updatePersonAndCal depends on that, so it calls it first. It then copies the refusals to the
 * recordId message cache. For each accepted task it keeps only the files named in
 * calTaskToFileMap, updates task and report counts through SocialInsuranceCalHelper, publishes a
 * batch message and marks the task calculating.
 */
package kd.sit.hcsi.business.cal.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.hcsi.business.cal.SocialInsuranceCalHelper;
import kd.sit.hcsi.business.cal.mq.BatchSocialBaseCalPublisher;
import kd.sit.sitbp.common.entity.social.CalSocialDetailDTO;

/**
 * <p>
 * 社保福利经办系统 - 核算服务模板
 * </p>
 */
public abstract class AbsCalService implements ICalService {

    protected String pageId;
    /**
     * 发起方式，随核算消息交给计算
     */
    protected String calType;
    protected String opKey;
    /**
     * calTaskToFileMap（map<任务id, 档案id>）、recordId（提示信息的记录标识）
     */
    protected Map<String, Object> extendParams;
    /**
     * 按社保期间id、福利发放单位id分组的计算任务
     */
    protected Table<Long, Long, List<DynamicObject>> periodIdAndCompanyIdTaskDyTable = HashBasedTable.create();
    /**
     * 按社保期间id、福利发放单位id分组的任务档案
     */
    protected Table<Long, Long, List<DynamicObject>> periodIdAndCompanyIdToHisFileMap = HashBasedTable.create();
    /**
     * 不能计算的任务：map<任务id, 提示信息>
     */
    protected Map<Long, String> apiResult = new HashMap<>(16);

    /**
     * @param pageId 页面id
     * @param periodIds 社保期间id（未使用）
     * @param welfarePayerIds 福利发放单位id（未使用）
     * @param extendParams 扩展参数
     */
    public AbsCalService(String pageId, Set<Long> periodIds, Set<Long> welfarePayerIds, Map<String, Object> extendParams) {
        this.pageId = pageId;
        this.extendParams = extendParams;
    }

    /**
     * 加载并分组计算任务及其档案，过滤出可以计算的任务
     * @param periodIdAndInfoMap 输出：map<社保期间id, 社保期间>
     * @param insuredCompanyIdAndInfoMap 输出：map<福利发放单位id, 福利发放单位>
     * @return 可以计算的任务id
     */
    public abstract Set<Long> checkDataForBase(Map<Long, DynamicObject> periodIdAndInfoMap, Map<Long, DynamicObject> insuredCompanyIdAndInfoMap);

    /**
     * 更新计算任务和参与核算的方案
     * @param taskDy 计算任务
     * @param reportId 参与核算的方案id
     * @param hisFileList 任务的档案
     * @return map<档案id, 核算明细>
     */
    protected Map<Long, CalSocialDetailDTO> updateTaskAndReport(DynamicObject taskDy, long reportId, List<DynamicObject> hisFileList) {
        return SocialInsuranceCalHelper.updateTaskAndReport(taskDy, reportId, hisFileList);
    }

    /**
     * 过滤任务（不能计算的任务的提示信息记入 recordId 的提示信息），再逐个任务按其档案（calTaskToFileMap）更新任务、参与核算的方案（没有时新建），
     * 把任务交给计算（sitcs_batchcal_queue），并把任务置为计算中
     */
    @Override
    public void updatePersonAndCal() {
        // The two output maps are created and dropped here; only the returned ids and the fields
        // the call fills are used.
        Set<Long> taskIds = checkDataForBase(new HashMap<>(16), new HashMap<>(16));
        String recordId = (String) this.extendParams.get("recordId");
        // Unchecked cast: the map must hold Set<Long> values keyed by task id.
        Map<Long, Set<Long>> calTaskToFileMap = (Map<Long, Set<Long>>) this.extendParams.get("calTaskToFileMap");
        SinSurCalLaunchMsgHelper msgHelper = new SinSurCalLaunchMsgHelper();
        // Refusals are recorded before any task is processed, so they are kept even if dispatch
        // throws later.
        for (String message : this.apiResult.values()) {
            msgHelper.addMessage(recordId, message);
        }
        for (Table.Cell<Long, Long, List<DynamicObject>> cell : this.periodIdAndCompanyIdTaskDyTable.cellSet()) {
            for (DynamicObject taskDy : cell.getValue()) {
                // Tasks that are in the table but were not returned by checkDataForBase are
                // skipped.
                if (!taskIds.contains(taskDy.getLong("id"))) {
                    continue;
                }
                // Every accepted task needs an entry in calTaskToFileMap, because the filter below
                // calls contains on this set.
                Set<Long> taskFileIds = calTaskToFileMap.get(taskDy.getLong("id"));
                // Files come from the task's period-and-payer cell, narrowed to the requested ids;
                // distinct drops repeats within this task's list.
                List<DynamicObject> hisFileList = this.periodIdAndCompanyIdToHisFileMap.get(cell.getRowKey(), cell.getColumnKey()).stream()
                    .filter(hisFile -> taskFileIds.contains(hisFile.getLong("id"))).distinct().collect(Collectors.toList());
                // Task and report counts become this filtered list's size, and the returned keys
                // become calDetailIds.
                Map<Long, CalSocialDetailDTO> detailMap = updateTaskAndReport(taskDy, getReportId(taskDy), hisFileList);
                Map<String, Object> param = new HashMap<>(8);
                param.put("calTaskId", taskDy.getLong("id"));
                param.put("calType", this.calType);
                param.put("recordId", recordId);
                param.put("calDetailIds", new ArrayList<>(detailMap.keySet()));
                // The message carries the task id, calType, recordId and the detail ids.
                BatchSocialBaseCalPublisher.publish(param);
                // The status is set to calculating and saved only after publishing.
                taskDy.set("taskstatus", SocialInsuranceCalHelper.TASK_STATUS_CALCULATING);
                SocialInsuranceCalHelper.save(taskDy);
            }
        }
    }

    /**
     * @param taskDy 计算任务
     * @return 任务的参与核算的方案id（每个任务一个，没有时新建）
     */
    private long getReportId(DynamicObject taskDy) {
        // One report per task: the first run creates and saves it, and later runs find it by
        // sinsurtask.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_calreport");
        DynamicObject report = helper.queryOne("id", new QFilter("sinsurtask", "=", taskDy.getLong("id")).toArray());
        if (report == null) {
            report = helper.generateEmptyDynamicObject();
            report.set("sinsurtask", taskDy);
            SocialInsuranceCalHelper.save(report);
        }
        return report.getLong("id");
    }
}
