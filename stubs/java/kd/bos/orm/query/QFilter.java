/*
 * Stand-in for the host platform: a query condition (property path, operator, value) with and-ed conditions,
 * tested against in-memory rows.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    /**
     * @param cp one of "=", "!=", "in", "&gt;=", "&lt;="
     */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * Adds the condition to this filter and returns this filter.
     */
    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /**
     * Adds the filter to this filter and returns this filter.
     */
    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * True when the row meets this condition and every and-ed one.
     */
    public boolean test(DynamicObject row) {
        if (!holds(row.get(property))) {
            return false;
        }
        for (QFilter filter : ands) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    private boolean holds(Object rowValue) {
        switch (cp) {
            case "=":
                return rowValue != null && same(rowValue, value);
            case "!=":
                return rowValue == null || !same(rowValue, value);
            case "in":
                return contains(rowValue);
            case ">=":
                return rowValue != null && compare(rowValue, value) >= 0;
            case "<=":
                return rowValue != null && compare(rowValue, value) <= 0;
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    /** "in" takes a collection. */
    private boolean contains(Object rowValue) {
        for (Object element : (Collection<?>) value) {
            if (same(rowValue, element)) {
                return true;
            }
        }
        return false;
    }

    /** A row compares by its id; numbers by value whatever their box type. */
    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static boolean same(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left instanceof Number && right instanceof Number) {
            return compare(left, right) == 0;
        }
        return Objects.equals(left, right);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object left, Object right) {
        left = plain(left);
        right = plain(right);
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return ((Comparable<Object>) left).compareTo(right);
    }
}
