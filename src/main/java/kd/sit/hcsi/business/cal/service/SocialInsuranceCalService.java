package kd.sit.hcsi.business.cal.service;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 社保福利经办系统 - 核算服务工厂
 * </p>
 */
public class SocialInsuranceCalService {

    public static ICalService calServiceFactory(String pageId, Set<Long> periodIds, Set<Long> welfarePayerIds, String calType,
        Set<Long> taskIds, Map<String, Object> extendParams) {
        throw new UnsupportedOperationException("issue 7: calServiceFactory");
    }
}
