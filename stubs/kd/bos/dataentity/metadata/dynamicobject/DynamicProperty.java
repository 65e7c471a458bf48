/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A property of an entity type: a plain field, a base data reference, a multi-select reference or an entry. */
public class DynamicProperty implements IDataEntityProperty {
    public static final String FIELD = "field", BASEDATA = "basedata", MULBASEDATA = "mulbasedata", ENTRY = "entry";
    private final String name;
    private final String kind;
    private final String refEntity;
    private final Object defaultValue;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String refEntity, Object defaultValue, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.defaultValue = defaultValue;
        this.itemType = itemType;
    }

    public String getName() { return name; }
    public String getKind() { return kind; }
    public String getRefEntity() { return refEntity; }
    public Object getDefaultValue() { return defaultValue; }
    /** The row type of an entry or of a multi-select reference. */
    public DynamicObjectType getItemType() { return itemType; }
}
