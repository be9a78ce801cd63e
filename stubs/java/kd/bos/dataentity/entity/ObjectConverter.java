/*
 * Stand-in for the host platform: converts a number or a numeric text to Long.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;

public class ObjectConverter {

    /**
     * Converts {@code value} (a number or a numeric text) to Long, the one type asked for; null stays null.
     * The flag is accepted, not used.
     */
    public static <T> T convert(Object value, Class<T> type, boolean b) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
        return type.cast(number.longValue());
    }
}
