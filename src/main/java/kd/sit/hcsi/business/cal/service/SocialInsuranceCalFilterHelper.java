/*
 * Splits the calculation tasks held in a period-by-payer table into those that may be calculated
 * and those that may not. It returns the ids of the first group and writes one error message for
 * each task in the second group into the map the caller passes in.
 */
package kd.sit.hcsi.business.cal.service;

import com.google.common.collect.Table;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.hcsi.business.cal.SocialInsuranceCalHelper;
import kd.sit.hcsi.business.caladjust.errinfo.HCSIErrInfoEnum;

/**
 * <p>
 * 社保福利经办系统 - 核算任务过滤
 * </p>
 */
public class SocialInsuranceCalFilterHelper {

    /**
     * 过滤可以计算的任务：已关闭或计算中的任务不能计算
     * @param periodIdAndCompanyIdTaskDyTable 按社保期间、福利发放单位分组的计算任务
     * @param apiResult 输出：map<不能计算的任务id, 提示信息>
     * @return 可以计算的任务id
     */
    public static Set<Long> filterCallingTask(Table<Long, Long, List<DynamicObject>> periodIdAndCompanyIdTaskDyTable, Map<Long, String> apiResult) {
        // Insertion order keeps the ids in the table's iteration order, and a task id met twice is
        // kept once.
        Set<Long> taskIds = new LinkedHashSet<>(16);
        for (List<DynamicObject> taskDys : periodIdAndCompanyIdTaskDyTable.values()) {
            for (DynamicObject taskDy : taskDys) {
                String taskStatus = taskDy.getString("taskstatus");
                // The constants are on the left of equals, so a null status matches neither and
                // the task counts as callable.
                if (SocialInsuranceCalHelper.TASK_STATUS_CALCULATING.equals(taskStatus) || SocialInsuranceCalHelper.TASK_STATUS_CLOSED.equals(taskStatus)) {
                    apiResult.put(taskDy.getLong("id"), HCSIErrInfoEnum.CAL_TASK_OTHER_OPERATION.getErrInfo(taskDy.getString("name")));
                } else {
                    taskIds.add(taskDy.getLong("id"));
                }
            }
        }
        return taskIds;
    }
}
