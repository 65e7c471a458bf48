/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory entity store behind the service helpers: records by entity name, each with an id.
 * Records handed out are copies; saving one writes it back in place, so references stay live.
 */
public final class MemoryStore {
    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    /** Every operation run through the operation service, as "operation entity [ids]". */
    public static final List<String> OPERATIONS = new ArrayList<>();
    private static long nextId = 100000L;

    private MemoryStore() {
    }

    public static void clear() {
        TABLES.clear();
        OPERATIONS.clear();
    }

    /** Saves a new record of the entity with the given name/value pairs and returns the stored record. */
    public static DynamicObject insert(String entity, Object... nameValues) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < nameValues.length; i += 2) {
            record.set((String) nameValues[i], nameValues[i + 1]);
        }
        save(record);
        return find(entity, record.getPkValue());
    }

    public static void save(DynamicObject record) {
        assignIds(record);
        DynamicObject stored = find(record.getDataEntityType().getName(), record.getPkValue());
        if (stored != null) {
            if (stored != record) {
                stored.copyFrom(record);
            }
        } else {
            TABLES.computeIfAbsent(record.getDataEntityType().getName(), k -> new ArrayList<>()).add(record.copy());
        }
    }

    private static void assignIds(DynamicObject record) {
        Object id = record.getPkValue();
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L)) {
            record.set("id", nextId++);
        }
        for (Object p : record.getDataEntityType().getProperties()) {
            Object v = record.get(((kd.bos.dataentity.metadata.IDataEntityProperty) p).getName());
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    public static DynamicObject find(String entity, Object pk) {
        for (DynamicObject record : TABLES.getOrDefault(entity, new ArrayList<>())) {
            if (QFilter.same(record.getPkValue(), pk)) {
                return record;
            }
        }
        return null;
    }

    /** The stored records of an entity that pass every filter, sorted by "field [desc], ..." when given. */
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : TABLES.getOrDefault(entity, new ArrayList<>())) {
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass = pass && (filter == null || filter.match(record));
            }
            if (pass) {
                result.add(record);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            result.sort(order);
        }
        return result;
    }
}
