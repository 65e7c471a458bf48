/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** Values of new entry rows, by row index and field. */
public class TableValueSetter {
    private final Map<Integer, Map<String, Object>> rows = new TreeMap<>();

    public TableValueSetter(String... fields) {
    }

    public void set(String field, Object value, int row) {
        rows.computeIfAbsent(row, k -> new LinkedHashMap<>()).put(field, value);
    }

    public Map<Integer, Map<String, Object>> getRows() { return rows; }
}
