package kd.sit.hcsi.business.cal.service;

import com.google.common.collect.Table;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>
 * 社保福利经办系统 - 核算任务过滤
 * </p>
 */
public class SocialInsuranceCalFilterHelper {

    public static Set<Long> filterCallingTask(Table<Long, Long, List<DynamicObject>> periodIdAndCompanyIdTaskDyTable, Map<Long, String> apiResult) {
        throw new UnsupportedOperationException("issue 7: filterCallingTask");
    }
}
