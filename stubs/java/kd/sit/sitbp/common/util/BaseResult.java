/* Replacement for outside code: the salary-and-insurance base library's result-map builder. */
package kd.sit.sitbp.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the result map that services hand back.
 */
public class BaseResult {

    /**
     * @return a new mutable map {success, status, message, data}
     */
    public static Map<String, Object> packageResult(boolean success, int code, String message, Object data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("status", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
