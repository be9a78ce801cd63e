package kd.sit.hcsi.business.cal.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.entity.social.CalSocialDetailDTO;

/**
 * <p>
 * 社保福利经办系统 - 核算服务模板
 * </p>
 */
public abstract class AbsCalService implements ICalService {

    protected String pageId;
    protected String calType;
    protected String opKey;
    protected Map<String, Object> extendParams;
    protected Table<Long, Long, List<DynamicObject>> periodIdAndCompanyIdTaskDyTable = HashBasedTable.create();
    protected Table<Long, Long, List<DynamicObject>> periodIdAndCompanyIdToHisFileMap = HashBasedTable.create();
    protected Map<Long, String> apiResult = new HashMap<>(16);

    public AbsCalService(String pageId, Set<Long> periodIds, Set<Long> welfarePayerIds, Map<String, Object> extendParams) {
        this.pageId = pageId;
        this.extendParams = extendParams;
    }

    public abstract Set<Long> checkDataForBase(Map<Long, DynamicObject> periodIdAndInfoMap, Map<Long, DynamicObject> insuredCompanyIdAndInfoMap);

    protected Map<Long, CalSocialDetailDTO> updateTaskAndReport(DynamicObject taskDy, long reportId, List<DynamicObject> hisFileList) {
        throw new UnsupportedOperationException("issue 7: updateTaskAndReport");
    }

    @Override
    public void updatePersonAndCal() {
        throw new UnsupportedOperationException("issue 7: updatePersonAndCal");
    }
}
