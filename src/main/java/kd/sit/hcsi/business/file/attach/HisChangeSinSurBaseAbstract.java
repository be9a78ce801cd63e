/*
 * Subclasses supply two steps as abstract methods, one that checks and converts SinSurFileBase
 * objects into DynamicObjects and one that saves. hisChangeSinSurBases passes both steps as method
 * references, with the param service and the raw params, to the inherited invokeService and
 * returns that call's result.
 */
package kd.sit.hcsi.business.file.attach;

import java.util.List;
import java.util.Map;

/**
 * 历史变更参保信息服务模板：解析为参保信息新版本，再历史变更保存
 */
public abstract class HisChangeSinSurBaseAbstract extends SinSurFileBaseAbstract implements HisChangeSinSurBaseService {

    /**
     * 校验转换为DynamicObject
     */
    protected abstract void parseDynamicObject(List<SinSurFileBase> sinSurFileBases);

    /**
     * 保存
     */
    protected abstract void doInvokeOp();

    @Override
    public Map<String, Object> hisChangeSinSurBases(SinSurFileBaseParamService sinSurFileBaseParamService, List<Map<String, Object>> params) {
        return invokeService(sinSurFileBaseParamService, params, this::parseDynamicObject, this::doInvokeOp);
    }
}
