/* Replacement for outside code: the salary-and-insurance base library's value converter. */
package kd.sit.sitbp.common.util.datatype;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts a loosely typed value (from a sheet row or an API map) to the type asked for.
 */
public class BaseDataConverter {

    /**
     * null gives null. Integer and Long: from a Number or a numeric String. String: toString().
     * Date: a Date, a String "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", or a Number of milliseconds.
     * Boolean: a Boolean, or the String "true"/"1" or "false"/"0". Any other type (Map, List, ...)
     * is a cast.
     *
     * @throws IllegalArgumentException when a String cannot be read as the type asked for
     * @throws ClassCastException when the value is of no type convertible to the one asked for
     */
    public static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Object result = value;
        if (type == Integer.class) {
            result = toNumber(value).intValue();
        } else if (type == Long.class) {
            result = toNumber(value).longValue();
        } else if (type == String.class) {
            result = value.toString();
        } else if (type == Date.class) {
            result = toDate(value);
        } else if (type == Boolean.class) {
            result = toBoolean(value);
        }
        return type.cast(result);
    }

    private static Number toNumber(Object value) {
        return value instanceof String ? new BigDecimal(((String) value).trim()) : (Number) value;
    }

    private static Object toDate(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (!(value instanceof String)) {
            return value;
        }
        String text = ((String) value).trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    private static Object toBoolean(Object value) {
        if (!(value instanceof String)) {
            return value;
        }
        String text = ((String) value).trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException("not a boolean: " + text);
    }
}
