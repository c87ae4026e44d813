// Stand-in for the treasury library's attachment helper: copies attachments as new bos_attachment records of the target form.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TmcAttachmentHelper {
    public static List<Map<String, Object>> copyAttachment(List<Map<String, Object>> attachments, String targetEntity) {
        List<Map<String, Object>> copies = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject copy = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
            copy.set("formid", targetEntity);
            for (String field : new String[]{"name", "url", "size"}) {
                copy.set(field, attachment.get(field));
            }
            SaveServiceHelper.save(new DynamicObject[]{copy});
            Map<String, Object> info = new HashMap<>(attachment);
            info.put("id", copy.getPkValue());
            copies.add(info);
        }
        return copies;
    }
}
