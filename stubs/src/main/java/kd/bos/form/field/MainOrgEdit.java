// Stand-in for the platform's MainOrgEdit: the main-org reference field and its change listeners.
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.field.events.MainOrgChangeListener;

public class MainOrgEdit extends BasedataEdit {
    public MainOrgEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addMainOrgChangeListener(MainOrgChangeListener listener) {
        addListener("mainorg", listener);
    }
}
