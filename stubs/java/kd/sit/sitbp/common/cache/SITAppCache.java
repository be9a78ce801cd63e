/* Replacement for outside code: the salary-and-insurance base library's application cache, in memory. */
package kd.sit.sitbp.common.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache regions: the same region name always gives the same cache.
 */
public class SITAppCache implements ISITAppCache {

    private static final Map<String, ISITAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    public static ISITAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new SITAppCache());
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }
}
