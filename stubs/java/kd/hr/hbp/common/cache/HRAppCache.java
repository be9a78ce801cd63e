/*
 * Stand-in for the host platform: the application cache, one in-memory map per region name;
 * the same name always gives the same region.
 */
package kd.hr.hbp.common.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache {

    private static final Map<String, IHRAppCache> REGIONS = new ConcurrentHashMap<>();

    public static IHRAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new IHRAppCache() {
            private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }
        });
    }
}
