/* Replacement for outside code: the salary-and-insurance base library's application cache interface. */
package kd.sit.sitbp.common.cache;

/**
 * One cache region: values by key.
 */
public interface ISITAppCache {

    /**
     * @return the value under the key, null when absent
     */
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
