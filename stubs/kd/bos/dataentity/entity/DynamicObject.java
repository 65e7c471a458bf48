/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A record: values by property name. get() also follows dotted paths (supplier.name) and gives a
 * reference's id for name_id (supplier_id).
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (Object p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.getDefaultValue() != null) {
                values.put(property.getName(), property.getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() { return type; }

    public Object getPkValue() { return values.get("id"); }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty property = type.getProperty(name);
        if (property != null && property.getItemType() != null) {
            return getDynamicObjectCollection(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (name.endsWith("_id")) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    public void set(String name, Object value) {
        type.field(name);
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) { return (int) getLong(name); }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public Date getDate(String name) { return (Date) get(name); }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicProperty property = type.getProperty(name);
        DynamicObjectCollection rows = property != null && DynamicProperty.MULBASEDATA.equals(property.getKind())
                ? new MulBasedataDynamicObjectCollection(property.getItemType(), this)
                : new DynamicObjectCollection(type.entryType(name), this);
        values.put(name, rows);
        return rows;
    }

    /** A copy of this record with copies of its entry rows; references stay shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        copy.copyFrom(this);
        return copy;
    }

    /** Takes over every value of another record of the same type, copying its entry rows. */
    public void copyFrom(DynamicObject other) {
        values.clear();
        for (Map.Entry<String, Object> e : other.values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = getDynamicObjectCollection(e.getKey());
                rows.clear();
                for (DynamicObject row : source) {
                    rows.add(row.copy());
                }
            } else {
                values.put(e.getKey(), v);
            }
        }
    }

    @Override
    public String toString() {
        Object label = values.get("name") != null ? values.get("name") : values.get("billno");
        return label == null ? String.valueOf(getPkValue()) : label.toString();
    }
}
