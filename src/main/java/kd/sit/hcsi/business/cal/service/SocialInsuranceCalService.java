package kd.sit.hcsi.business.cal.service;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 社保福利经办系统 - 核算服务工厂
 * </p>
 */
public class SocialInsuranceCalService {

    /**
     * 按发起方式取核算服务
     * @param pageId 页面id
     * @param periodIds 社保期间id（未使用，任务已含期间）
     * @param welfarePayerIds 福利发放单位id（未使用，任务已含福利发放单位）
     * @param calType 2：发起计算；4：从核算结果呈现页面更新计算；5：从核算明细页面更新人员计算
     * @param taskIds 计算任务id
     * @param extendParams calTaskToFileMap（map<任务id, 档案id>）、recordId（提示信息的记录标识）
     * @return 核算服务，其他发起方式为null
     */
    public static ICalService calServiceFactory(String pageId, Set<Long> periodIds, Set<Long> welfarePayerIds, String calType,
        Set<Long> taskIds, Map<String, Object> extendParams) {
        AbsCalService calService;
        if ("2".equals(calType)) {
            calService = new CalServiceImplForViewUpdate(pageId, taskIds, extendParams, "donothing_launchcal");
        } else if ("4".equals(calType)) {
            calService = new CalServiceImplForViewUpdate(pageId, taskIds, extendParams, "donothing_updatepersonandcal");
        } else if ("5".equals(calType)) {
            calService = new CalServiceImplForCalPersonViewUpdate(pageId, taskIds, extendParams, "donothing_updatepersonandcal");
        } else {
            return null;
        }
        calService.calType = calType;
        return calService;
    }
}
