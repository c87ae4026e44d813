// Stand-in for the platform's database: saved rows per entity table, references kept as pks.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class Store {
    /**
     * Rows are kept only in this static in-memory map rather than in a database as on the
     * platform, so they last only as long as the JVM unless clear() empties them first; ids come
     * from the counter next, which starts at 100001 and is kept above every id saved so far.
     */
    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new HashMap<>();
    private static long next = 100001;

    private static Map<Long, Map<String, Object>> table(DynamicObjectType t) {
        return TABLES.computeIfAbsent(t.getTable(), k -> new LinkedHashMap<>());
    }

    public static DynamicObject load(String entity, Object pk) {
        DynamicObjectType t = Metadata.get(entity).getType();
        Map<String, Object> row = pk == null || pk.toString().isBlank() ? null : table(t).get(Long.valueOf(pk.toString().trim()));
        return row == null ? null : fill(t.newObject(), row);
    }

    public static List<DynamicObject> loadAll(String entity) {
        DynamicObjectType t = Metadata.get(entity).getType();
        List<DynamicObject> all = new ArrayList<>();
        table(t).values().forEach(row -> all.add(fill(t.newObject(), row)));
        return all;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fill(DynamicObject o, Map<String, Object> row) {
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            Object v = row.get(p.getName());
            if (p instanceof EntryProp e && v != null) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(p.getName());
                ((List<Map<String, Object>>) v).forEach(r -> rows.add(fill(e.getItemType().newObject(), r)));
            } else if (!(p instanceof EntryProp) && row.containsKey(p.getName())) {
                o.set(p.getName(), v);
            }
        }
        return o;
    }

    public static void save(DynamicObject o) {
        Map<String, Object> row = copy(o);
        // merges, so an entity reading another's table (metadata "table") keeps the fields it lacks
        table(o.getDataEntityType()).computeIfAbsent(o.getLong("id"), k -> new HashMap<>()).putAll(row);
    }

    private static Map<String, Object> copy(DynamicObject o) {
        long id = o.getLong("id");
        if (id == 0) {
            o.set("id", id = next++);
        }
        next = Math.max(next, id + 1);
        Map<String, Object> row = new HashMap<>();
        for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
            String n = p.getName();
            if (p instanceof EntryProp) {
                row.put(n, o.getDynamicObjectCollection(n).stream().map(Store::copy).toList());
            } else if ("ref".equals(((DynamicProperty) p).getKind())) {
                long pk = o.getLong(n);
                row.put(n, pk == 0 ? null : pk);
            } else {
                row.put(n, o.get(n));
            }
        }
        return row;
    }

    public static void delete(String entity, Object pk) {
        table(Metadata.get(entity).getType()).remove(Long.valueOf(pk.toString().trim()));
    }

    public static void clear() {
        TABLES.clear();
        next = 100001;
    }
}
