/* Replacement for outside code: the salary-and-insurance licence server (always refuses). */
package kd.sit.sitbp.business.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * Licence checks. No licence is installed and nothing installs one: no person has licence detail
 * and every verification is forbidden.
 */
public class SITCertCommonHelper {

    /**
     * @return no licence detail rows, for any person
     */
    public static DynamicObject[] queryCertDetail(String appId, String formKey, List<Long> personIndexIds) {
        return new DynamicObject[0];
    }

    /**
     * @return {"isforbidden": true, "msg": {"showMessage": "true", "message": the refusal,
     *         "infoType": "FORBIDDEN", "showMessageType": "1"}}
     */
    public static Map<String, Object> verifyCert(String appId, String formKey, List<Long> personIndexIds) {
        Map<String, Object> msg = new HashMap<>(4);
        msg.put("showMessage", "true");
        msg.put("message", ResManager.loadKDString("没有可用的许可，无法使用该功能。", "SITCertCommonHelper_0", "sit-sitbp-business"));
        msg.put("infoType", "FORBIDDEN");
        msg.put("showMessageType", "1");
        Map<String, Object> result = new HashMap<>(2);
        result.put("isforbidden", Boolean.TRUE);
        result.put("msg", msg);
        return result;
    }
}
