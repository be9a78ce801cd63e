/*
 * Stand-in for the host platform: one region of the application cache.
 */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
