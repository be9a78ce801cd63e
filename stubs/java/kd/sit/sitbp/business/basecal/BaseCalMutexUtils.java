/* Replacement for outside code: the salary-and-insurance base-calculation mutex, in memory. */
package kd.sit.sitbp.business.basecal;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

/**
 * Locks on persons (by person index id) while their bases are changed or calculated.
 */
public class BaseCalMutexUtils {

    /** person index id -> the holder ("source id") */
    private static final Map<Long, String> HOLDERS = new HashMap<>();

    /**
     * Locks the person (personindexid) of each file. A file whose person another holder has locked
     * gets an error message in errMap under the file's id.
     *
     * @return the person index ids locked by this call
     */
    public static synchronized Collection<Long> addCalMutexData(List<DynamicObject> files, Map<Long, String> errMap,
                                                                String source, long id) {
        Set<Long> locked = new LinkedHashSet<>(files.size());
        for (DynamicObject file : files) {
            Long personIndexId = file.getLong("personindexid");
            String holder = HOLDERS.get(personIndexId);
            if (holder == null) {
                HOLDERS.put(personIndexId, source + " " + id);
                locked.add(personIndexId);
            } else if (!locked.contains(personIndexId)) {
                errMap.put(file.getLong("id"), ResManager.loadKDString("该人员正被其他操作（{0}）占用，请稍后再试。",
                        "BaseCalMutexUtils_0", "sit-sitbp-business", holder));
            }
        }
        return locked;
    }

    /**
     * Releases the given person index ids; null releases nothing.
     */
    public static synchronized void deleteCalMutexData(Collection<Long> personIndexIds) {
        if (personIndexIds != null) {
            HOLDERS.keySet().removeAll(personIndexIds);
        }
    }
}
