package kd.sit.hcsi.business.file.attach;

import java.util.List;
import java.util.Map;

/**
 * 保存管理台账及参保信息服务
 */
public interface SinSurFileStdAndBaseService {

    /**
     * @return {status, message, data}
     */
    Map<String, Object> saveSinSurFileStdAndBases(SinSurFileBaseParamService sinSurFileBaseParamService, List<Map<String, Object>> params);
}
