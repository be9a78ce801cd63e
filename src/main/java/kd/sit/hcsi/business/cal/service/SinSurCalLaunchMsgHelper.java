package kd.sit.hcsi.business.cal.service;

/**
 * <p>
 * 社保福利经办系统 - 发起计算的提示信息
 * </p>
 */
public class SinSurCalLaunchMsgHelper {

    public void addMessage(String cacheUUID, String message) {
        throw new UnsupportedOperationException("issue 6: addMessage");
    }
}
