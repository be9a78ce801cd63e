/*
 * Stand-in for the host platform: null-safe text checks.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

/**
 * Null-safe checks; null counts as empty text.
 */
public class HRStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }
}
