/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a property path, with and/or conditions joined on in order and evaluated left to
 * right against a record. A reference compares by its id, and an empty reference counts as id 0.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) { return and(new QFilter(property, cp, value)); }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) { return or(new QFilter(property, cp, value)); }

    public QFilter[] toArray() { return new QFilter[]{this}; }

    public String getProperty() { return property; }

    public Object getValue() { return value; }

    public boolean match(DynamicObject record) {
        boolean result = matchSelf(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).match(record);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean matchSelf(DynamicObject record) {
        Object raw = record.get(property);
        List<?> expected = values(value);
        final Object actual = raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue()
                : raw == null && !expected.isEmpty() && expected.get(0) instanceof Number ? (Object) 0L : raw;
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return expected.stream().anyMatch(v -> same(actual, v));
            case "not in":
                return expected.stream().noneMatch(v -> same(actual, v));
            case "like":
                // Here like matches the whole text as a Java regular expression, made by turning %
                // into .* and _ into . in the pattern. Other regex signs in the pattern, such as .
                // ( + or [, therefore keep their regex meaning and are not literal characters,
                // unlike SQL LIKE, where only % and _ are wildcards.
                return actual != null && actual.toString().matches(value.toString().replace("%", ".*").replace("_", "."));
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("unknown compare " + cp);
        }
    }

    private static List<?> values(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v instanceof Object[]) {
            return Arrays.asList((Object[]) v);
        }
        return Collections.singletonList(v);
    }

    /** Numbers compare by value, check boxes by truth, anything else by its text. */
    public static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        return a.toString().equals(b.toString());
    }

    /** A check box value: true, "true" or "1". */
    private static boolean truth(Object v) {
        return "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            sb.insert(0, "(").append((Boolean) nest[0] ? " and " : " or ").append(nest[1]).append(")");
        }
        return sb.toString();
    }
}
