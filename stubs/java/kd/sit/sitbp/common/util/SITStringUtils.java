/* Replacement for outside code: the salary-and-insurance base library's string helper (null-safe checks). */
package kd.sit.sitbp.common.util;

/**
 * Null-safe string checks.
 */
public class SITStringUtils {

    /**
     * @return true when both are null or both hold the same text
     */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
