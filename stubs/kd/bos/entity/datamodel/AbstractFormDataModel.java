/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The form's data model: header values and entry rows of one data entity. A changed value is
 * reported to the listener (the view hands it to the plug-ins' propertyChanged) unless the model is
 * between beginInit and endInit. A basedata field set by id is given the stored record.
 */
public class AbstractFormDataModel implements IDataModel {
    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private Consumer<PropertyChangedArgs> listener = e -> { };
    private boolean initializing;

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void setPropertyChangedListener(Consumer<PropertyChangedArgs> listener) { this.listener = listener; }

    public void setEntryCurrentRowIndex(String entryKey, int row) { currentRows.put(entryKey, row); }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) { return currentRows.getOrDefault(entryKey, 0); }

    private DynamicObject owner(String key, int row) {
        String entry = getDataEntityType().entryOf(key);
        return entry == null ? dataEntity : getEntryRowEntity(entry, row);
    }

    @Override
    public Object getValue(String key) {
        String entry = getDataEntityType().entryOf(key);
        return getValue(key, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = getDataEntityType().entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        String name = key;
        if (key.endsWith("_id") && owner.getDataEntityType().getProperty(key) == null
                && owner.getDataEntityType().getProperty(key.substring(0, key.length() - 3)) != null) {
            name = key.substring(0, key.length() - 3);
        }
        Object newValue = convert(owner.getDataEntityType().getProperty(name), value);
        Object old = owner.get(name);
        owner.set(name, newValue);
        if (!initializing && !QFilter.same(old, newValue)) {
            listener.accept(new PropertyChangedArgs(owner.getDataEntityType().getProperty(name), new ChangeData(row, owner, newValue)));
        }
    }

    private static Object convert(DynamicProperty property, Object value) {
        if (property != null && DynamicProperty.BASEDATA.equals(property.getKind()) && value != null && !(value instanceof DynamicObject)) {
            return MemoryStore.find(property.getRefEntity(), value);
        }
        return value;
    }

    @Override
    public DynamicObject getDataEntity() { return dataEntity; }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) { return dataEntity; }

    @Override
    public DynamicObjectType getDataEntityType() { return dataEntity.getDataEntityType(); }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) { return dataEntity.getDynamicObjectCollection(entryKey); }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) { return getEntryEntity(entryKey).size(); }

    @Override
    public void beginInit() { initializing = true; }

    @Override
    public void endInit() { initializing = false; }

    @Override
    public void deleteEntryData(String entryKey) { getEntryEntity(entryKey).clear(); }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        for (int i = 0; i < entry.size(); i++) {
            entry.get(i).set("seq", i + 1);
        }
    }

    /** Adds one row per row index of the setter, numbering seq on from the rows already there. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (Map<String, Object> values : setter.getRows().values()) {
            DynamicObject row = entry.addNew();
            row.set("seq", entry.size());
            for (Map.Entry<String, Object> v : values.entrySet()) {
                row.set(v.getKey(), convert(row.getDataEntityType().getProperty(v.getKey()), v.getValue()));
            }
        }
    }
}
