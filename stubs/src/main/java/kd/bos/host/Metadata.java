// Stand-in for the platform's form metadata: reads metadata/<formId>.json from the classpath into a type and form settings.
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class Metadata {
    private static final Map<String, Metadata> CACHE = new HashMap<>();
    private static final Set<String> KINDS = Set.of("text", "long", "integer", "decimal", "boolean", "date", "combo", "mulcombo", "entry");
    private final JSONObject json;
    private final DynamicObjectType type;

    private Metadata(String formId) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + formId + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("No metadata for " + formId);
            }
            json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JSONObject entries = json.containsKey("entries") ? json.getJSONObject("entries") : new JSONObject();
        type = type(formId, json.getString("mainOrg"), json.getString("table"), json.getJSONObject("fields"), entries);
        // entries listed only under "entries" are entries too
        entries.keySet().stream().filter(e -> !type.getProperties().containsKey(e))
                .forEach(e -> type.getProperties().add(new EntryProp(e, e, type(e, null, null, entries.getJSONObject(e), null))));
    }

    public static synchronized Metadata get(String formId) {
        Metadata m = CACHE.get(formId);
        if (m == null) {
            CACHE.put(formId, m = new Metadata(formId));
        }
        return m;
    }

    // fields: name -> "type=default|caption"; an entry row type (entries == null) also gets seq
    private static DynamicObjectType type(String name, String mainOrg, String table, JSONObject fields, JSONObject entries) {
        DynamicObjectType t = new DynamicObjectType(name, mainOrg, table);
        Map<String, Object> all = new LinkedHashMap<>(Map.of("id", "long"));
        if (entries == null) {
            all.put("seq", "integer");
        }
        if (fields != null) {
            all.putAll(fields);
        }
        all.forEach((key, spec) -> {
            String[] c = spec.toString().split("\\|", 2), d = c[0].split("=", 2);
            String caption = c.length > 1 ? c[1] : key, dflt = d.length > 1 ? d[1] : null;
            if ("entry".equals(d[0])) {
                t.getProperties().add(new EntryProp(key, caption, type(key, null, null, entries.getJSONObject(key), null)));
            } else {
                boolean ref = !KINDS.contains(d[0]);
                t.getProperties().add(new DynamicProperty(key, caption, ref ? "ref" : d[0], ref ? d[0] : null, dflt));
            }
        });
        return t;
    }

    private List<String> list(JSONObject o, String key) {
        JSONArray a = o == null ? null : o.getJSONArray(key);
        return a == null ? List.of() : a.toJavaList(String.class);
    }

    private Map<String, String> map(String key) {
        Map<String, String> m = new LinkedHashMap<>();
        JSONObject o = json.getJSONObject(key);
        if (o != null) {
            o.forEach((k, v) -> m.put(k, String.valueOf(v)));
        }
        return m;
    }

    public DynamicObjectType getType() {
        return type;
    }

    public List<String> getPlugins() {
        return list(json, "plugins");
    }

    public List<String> getListPlugins() {
        return list(json, "listPlugins");
    }

    public Map<String, String> getControls() {
        return map("controls");
    }

    public List<String> getCommonFilters() {
        return list(json.getJSONObject("filters"), "common");
    }

    public List<String> getFastFilters() {
        return list(json.getJSONObject("filters"), "fast");
    }

    public Map<String, String> getOperations() {
        return map("operations");
    }
}
