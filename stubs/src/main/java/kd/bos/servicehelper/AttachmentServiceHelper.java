// Stand-in for the platform's attachment service: the stored bos_attachment rows of a bill's panel.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    /**
     * Maps hold only id, name, url and size, fewer keys than the platform's.
     */
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panel) {
        QFilter filter = new QFilter("formid", "=", formId).and("interid", "=", String.valueOf(pk)).and("panel", "=", panel);
        return QueryServiceHelper.query("bos_attachment", "id,name,url,size", filter.toArray()).stream().map(row -> {
            Map<String, Object> m = new LinkedHashMap<>();
            List.of("id", "name", "url", "size").forEach(k -> m.put(k, row.get(k)));
            return m;
        }).collect(Collectors.toList());
    }
}
