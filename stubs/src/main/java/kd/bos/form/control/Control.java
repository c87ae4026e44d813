// Stand-in for the platform's Control: a keyed control of a view and the listeners added to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class Control {
    private final String key;
    private final IFormView view;
    private final Map<String, List<Object>> listeners = new HashMap<>();

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }

    protected void addListener(String kind, Object listener) {
        listeners.computeIfAbsent(kind, k -> new ArrayList<>()).add(listener);
    }

    /** The listeners of one kind: click, f7, mainorg, hyperlink or filter. */
    public List<Object> getListeners(String kind) {
        return listeners.getOrDefault(kind, new ArrayList<>());
    }
}
