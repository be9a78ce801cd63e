/*
 * Appends a launch message to a list kept in the HR app cache region named after the launch's
 * cache id; it reads the list, adds to it and writes it back, so messages added earlier for the
 * same id are kept.
 */
package kd.sit.hcsi.business.cal.service;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

/**
 * <p>
 * 社保福利经办系统 - 发起计算的提示信息
 * </p>
 */
public class SinSurCalLaunchMsgHelper {

    /**
     * 追加一条提示信息：按发起计算的缓存标识保存在其缓存区（socialCalParam_ + cacheUUID）的 launchMessages 中，供发起计算页面读取
     * @param cacheUUID 发起计算的缓存标识
     * @param message 提示信息
     */
    public void addMessage(String cacheUUID, String message) {
        IHRAppCache appCache = HRAppCache.get("socialCalParam_" + cacheUUID);
        List<String> messages = appCache.get("launchMessages", List.class);
        if (messages == null) {
            messages = new ArrayList<>(10);
        }
        messages.add(message);
        appCache.put("launchMessages", messages);
    }
}
