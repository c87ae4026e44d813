// Stand-in for the platform's attachment panel: shows the attachments cached for its page.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

public class AttachmentPanel extends Control {
    public AttachmentPanel(String key, IFormView view) {
        super(key, view);
    }

    public List<?> getAttachmentData() {
        String cached = getView().getPageCache().get("TampAttCache" + getView().getPageId());
        return cached == null ? List.of() : (List<?>) ((Map<?, ?>) JSON.parse(cached)).get(getKey());
    }
}
