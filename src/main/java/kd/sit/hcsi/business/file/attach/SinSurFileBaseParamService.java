package kd.sit.hcsi.business.file.attach;

import java.util.List;
import java.util.Map;

/**
 * 批量参保参数服务：转换并校验参数
 */
public interface SinSurFileBaseParamService {

    /**
     * @return 参数来源：import（导入）或 interface（接口）
     */
    String getSourceType();

    /**
     * 参数转换为批量参保对象
     */
    List<SinSurFileBase> paramConvert(List<Map<String, Object>> params);

    /**
     * 批据检验
     */
    SinSurFileBaseResult checkParam(List<SinSurFileBase> sinSurFileBases);

    /**
     * 释放 checkParam 加的互斥
     */
    void removeMutex();
}
