/*
 * Stand-in for the host platform: converts a number or a text to the box type asked for.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;

public class ObjectConverter {

    /**
     * Converts {@code value} to {@code type} (String, Long, Integer, Double or BigDecimal); null stays null.
     * The flag is accepted, not used.
     */
    public static <T> T convert(Object value, Class<T> type, boolean b) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (type == String.class) {
            return type.cast(value.toString());
        }
        BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
        if (type == Long.class) {
            return type.cast(number.longValue());
        }
        if (type == Integer.class) {
            return type.cast(number.intValue());
        }
        if (type == Double.class) {
            return type.cast(number.doubleValue());
        }
        return type.cast(number);
    }
}
