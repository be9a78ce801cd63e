/*
 * Variant of the view-update calculation service for person calculation. It reuses the parent's
 * task and file grouping, but sets calculation type 5. Its final update goes through the helper
 * that also refreshes the person calculation details.
 */
package kd.sit.hcsi.business.cal.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.hcsi.business.cal.SocialInsuranceCalHelper;
import kd.sit.sitbp.common.entity.social.CalSocialDetailDTO;

/**
 * <p>
 * 社保福利经办系统 - 核算服务实现 - 人员核算（从核算结果呈现页面扣款异动的链接发起）
 * </p>
 */
public class CalServiceImplForCalPersonViewUpdate extends CalServiceImplForViewUpdate{

    public CalServiceImplForCalPersonViewUpdate(String pageId, Set<Long> taskIds, Map<String, Object> extendParams, String opKey) {
        super(pageId, taskIds, extendParams, opKey);
        // This overrides the type 4 that the parent constructor sets, so it must come after the
        // super call.
        this.calType = "5";
    }

    /**
     * 重写任务和报表的更新
     * @param taskDy 核算任务
     * @param reportId 参与核算的方案（报表）
     * @param hisFileList 档案数据
     * @return 核算结果
     */
    @Override
    protected Map<Long, CalSocialDetailDTO> updateTaskAndReport(DynamicObject taskDy, long reportId, List<DynamicObject> hisFileList) {
        //更新核算任务、参与核算的方案（基础核算）、核算明细（人员核算）
        return SocialInsuranceCalHelper.updateCalPersonAndTaskAndReport(taskDy,reportId,hisFileList);
    }
}
