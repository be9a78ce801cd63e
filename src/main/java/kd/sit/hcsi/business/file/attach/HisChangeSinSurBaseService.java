package kd.sit.hcsi.business.file.attach;

import java.util.List;
import java.util.Map;

/**
 * 历史变更参保信息服务
 */
public interface HisChangeSinSurBaseService {

    /**
     * @return {status, message, data}
     */
    Map<String, Object> hisChangeSinSurBases(SinSurFileBaseParamService sinSurFileBaseParamService, List<Map<String, Object>> params);
}
