/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Entity types and form layouts, read from the plain file forms/ENTITY.layout on the class path.
 * Each line is one of: "plugin CLASS", "operation KEY CLASS", "bill", "field KEY [DEFAULT]", "text KEY"
 * (a text field, empty until set),
 * "basedata KEY ENTITY", "mulbasedata KEY ENTITY", "entry KEY", "control KEY KIND [PARENT]"; a field
 * of an entry is written ENTRY.KEY. An entity without a layout gets a type that grows as values are set.
 */
public final class EntityMetadataCache {
    private static final Map<String, Layout> LAYOUTS = new HashMap<>();

    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String entity) { return getLayout(entity).type; }

    public static synchronized Layout getLayout(String entity) {
        return LAYOUTS.computeIfAbsent(entity, Layout::new);
    }

    /** What a form's layout file says: its type, plug-ins, operation plug-ins and controls. */
    public static final class Layout {
        public final DynamicObjectType type;
        public final List<String> plugins = new ArrayList<>();
        public final Map<String, List<String>> operations = new HashMap<>();
        /** Control key to {kind, parent key or null}. */
        public final Map<String, String[]> controls = new LinkedHashMap<>();
        public boolean bill;

        Layout(String entity) {
            type = new DynamicObjectType(entity);
            InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("forms/" + entity + ".layout");
            if (in == null) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] w = line.trim().split("\\s+");
                    if (w[0].isEmpty() || w[0].startsWith("#")) {
                        continue;
                    }
                    read(w);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private void read(String[] w) {
            switch (w[0]) {
                case "plugin":
                    plugins.add(w[1]);
                    return;
                case "operation":
                    operations.computeIfAbsent(w[1], k -> new ArrayList<>()).add(w[2]);
                    return;
                case "bill":
                    bill = true;
                    return;
                case "control":
                    controls.put(w[1], new String[]{w[2], w.length > 3 ? w[3] : null});
                    return;
                default:
            }
            int dot = w[1].indexOf('.');
            DynamicObjectType owner = dot > 0 ? type.entryType(w[1].substring(0, dot)) : type;
            String key = w[1].substring(dot + 1);
            switch (w[0]) {
                case "entry":
                    type.entryType(key);
                    return;
                case "field":
                    owner.addProperty(new DynamicProperty(key, DynamicProperty.FIELD, null, w.length > 2 ? w[2] : null, null));
                    return;
                case "text":
                    owner.addProperty(new DynamicProperty(key, DynamicProperty.FIELD, null, "", null));
                    return;
                case "basedata":
                    owner.addProperty(new DynamicProperty(key, DynamicProperty.BASEDATA, w[2], null, null));
                    return;
                case "mulbasedata":
                    DynamicObjectType rows = new DynamicObjectType(type.getName() + "." + key);
                    rows.addProperty(new DynamicProperty("fbasedataid", DynamicProperty.BASEDATA, w[2], null, null));
                    owner.addProperty(new DynamicProperty(key, DynamicProperty.MULBASEDATA, w[2], null, rows));
                    return;
                default:
                    throw new IllegalArgumentException("unknown layout line " + String.join(" ", w));
            }
        }
    }
}
