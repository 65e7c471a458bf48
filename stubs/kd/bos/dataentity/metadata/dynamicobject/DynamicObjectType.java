/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** An entity type: its name and its properties, in order. Unknown names become plain fields when set. */
public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection result = new DataEntityPropertyCollection();
        result.addAll(properties.values());
        return result;
    }

    public DynamicProperty getProperty(String propertyName) { return properties.get(propertyName); }

    public void addProperty(DynamicProperty property) { properties.put(property.getName(), property); }

    /** The property of that name, added as a plain field when the type does not hold it yet. */
    public DynamicProperty field(String propertyName) {
        return properties.computeIfAbsent(propertyName, k -> new DynamicProperty(k, DynamicProperty.FIELD, null, null, null));
    }

    /** The row type of an entry, added as an entry when the type does not hold it yet. */
    public DynamicObjectType entryType(String entryName) {
        DynamicProperty p = properties.get(entryName);
        if (p == null || p.getItemType() == null) {
            p = new DynamicProperty(entryName, DynamicProperty.ENTRY, null, null, new DynamicObjectType(name + "." + entryName));
            properties.put(entryName, p);
        }
        return p.getItemType();
    }

    /** The name of the entry that holds a field, or null when the field is on the header. */
    public String entryOf(String fieldName) {
        if (properties.containsKey(fieldName)) {
            return null;
        }
        for (DynamicProperty p : properties.values()) {
            if (DynamicProperty.ENTRY.equals(p.getKind()) && p.getItemType().getProperty(fieldName) != null) {
                return p.getName();
            }
        }
        return null;
    }

    /** The property of a field on the header or in any entry, or null. */
    public DynamicProperty findProperty(String fieldName) {
        String entry = entryOf(fieldName);
        return entry == null ? properties.get(fieldName) : properties.get(entry).getItemType().getProperty(fieldName);
    }
}
