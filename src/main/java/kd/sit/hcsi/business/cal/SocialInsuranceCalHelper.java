package kd.sit.hcsi.business.cal;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.sitbp.common.entity.social.CalSocialDetailDTO;
import kd.sit.sitbp.common.entity.social.PreCalCfgDTO;

/**
 * <p>
 *    社保计算帮助类
 * </p>
 */
public class SocialInsuranceCalHelper {

    public static Map<Long, DynamicObject> getValidPeriodMap(Set<Long> periodIds) {
        throw new UnsupportedOperationException("issue 6: getValidPeriodMap");
    }

    public static Date getDayDate(Date date) {
        throw new UnsupportedOperationException("issue 6: getDayDate");
    }

    public static DynamicObject[] getCurrentFiles(Date day, Set<Long> welfarePayerIds, List<DynamicObject> allHisFileList, String calType) {
        throw new UnsupportedOperationException("issue 6: getCurrentFiles");
    }

    public static boolean isDependonOnTheoryPayer() {
        throw new UnsupportedOperationException("issue 6: isDependonOnTheoryPayer");
    }

    public static boolean checkCertInvalidForView(DynamicObject[] files, Map<String, Object> resultMap) {
        throw new UnsupportedOperationException("issue 6: checkCertInvalidForView");
    }

    public static DynamicObject[] getWelfarePayers(Set<Long> welfarePayerIds) {
        throw new UnsupportedOperationException("issue 6: getWelfarePayers");
    }

    public static void cacheProgressInfoAndOpenFloatingBall(String pageId, String cacheUUID, int fileCount, String opKey, int taskCount) {
        throw new UnsupportedOperationException("issue 6: cacheProgressInfoAndOpenFloatingBall");
    }

    public static Map<Long, PreCalCfgDTO> getPreCalCfgDTOMap(List<DynamicObject> hisFiles, Date endDate, Set<String> errorNameSet) {
        throw new UnsupportedOperationException("issue 6: getPreCalCfgDTOMap");
    }

    public static DynamicObject checkAndCreateTask(DynamicObject welfarePayer, int fileCount, DynamicObject period, Set<Long> welfareTypeIds,
        Object calPersonList, String cacheUUID) {
        throw new UnsupportedOperationException("issue 6: checkAndCreateTask");
    }

    public static Map<Long, CalSocialDetailDTO> updateCalPersonAndTaskAndReport(DynamicObject taskDy, long reportId, List<DynamicObject> hisFileList) {
        throw new UnsupportedOperationException("issue 7: updateCalPersonAndTaskAndReport");
    }
}
