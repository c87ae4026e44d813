// Stand-in for the platform's filter container: the filter panel of a list form and its listeners.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.FilterListener;

public class FilterContainer extends Control {
    public FilterContainer(String key, IFormView view) {
        super(key, view);
    }

    public void addFilterListener(FilterListener listener) {
        addListener("filter", listener);
    }
}
