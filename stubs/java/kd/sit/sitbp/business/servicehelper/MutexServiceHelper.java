/* Replacement for outside code: the salary-and-insurance data mutex service, in memory. */
package kd.sit.sitbp.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Locks on single records, keyed by entity and data id.
 */
public class MutexServiceHelper {

    /** entity + data id -> the operation holding the lock */
    private static final Map<String, String> HOLDERS = new ConcurrentHashMap<>();

    /**
     * @return true when the lock was acquired for the operation, false when another holder has it
     */
    public static boolean require(String entity, String dataId, String opKey) {
        return HOLDERS.putIfAbsent(entity + "#" + dataId, opKey) == null;
    }
}
