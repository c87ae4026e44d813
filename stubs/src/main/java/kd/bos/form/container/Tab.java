// Stand-in for the platform's Tab container: the page it shows.
package kd.bos.form.container;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Tab extends Control {
    private String currentTab;

    public Tab(String key, IFormView view) {
        super(key, view);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
    }
}
