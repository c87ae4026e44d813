// Stand-in for the platform's TextEdit: a text field whose button can be clicked.
package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class TextEdit extends Control {
    public TextEdit(String key, IFormView view) {
        super(key, view);
    }

    public void addButtonClickListener(ClickListener listener) {
        addListener("click", listener);
    }
}
