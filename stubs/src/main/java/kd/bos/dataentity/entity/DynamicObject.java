// Stand-in for the platform's DynamicObject: a property bag typed by its DynamicObjectType.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Store;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        Object v = values.get(name);
        DynamicProperty p = type.getProperty(name);
        if (v == null && p instanceof EntryProp e) {
            set(name, v = new DynamicObjectCollection(e.getItemType()));
        } else if (v instanceof Number n && p != null && "ref".equals(p.getKind())) {
            // a reference held as its pk is loaded on first read; an unknown pk reads as null; "@field" names the
            // field whose value is the referenced entity
            String ref = p.getRefEntity();
            String entity = ref.startsWith("@") ? getString(ref.substring(1)) : ref;
            DynamicObject o = entity == null || entity.isEmpty() ? null : Store.load(entity, n.longValue());
            if (o != null) {
                set(name, o);
            }
            return o;
        }
        return v;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObject o) {
            v = o.values.get("id");
        }
        return v instanceof Number n ? n.longValue() : v == null || v.toString().isBlank() ? 0 : Long.parseLong(v.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return get(name) instanceof DynamicObject o ? o : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return values.get("id") == null ? null : getLong("id");
    }

    @Override
    public String toString() {
        return type.getName() + "#" + values.get("id") + Stream.of("billno", "number", "name").map(values::get)
                .filter(v -> v != null && !"".equals(v)).map(Objects::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
