/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Whole records (copies, with their entry rows) loaded from the store; the field list is not needed here. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = MemoryStore.select(entity, filters, null);
        DynamicObject[] copies = new DynamicObject[records.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = records.get(i).copy();
        }
        return copies;
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] records = load(entity, selectProperties, filters);
        return records.length == 0 ? null : records[0];
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, "", new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject record : MemoryStore.select(entity, filters, orderBy)) {
            result.put(record.getPkValue(), record.copy());
        }
        return result;
    }
}
