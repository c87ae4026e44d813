// Stand-in for the platform's DateRangeEdit: a from-to date control and the range its picker allows.
package kd.bos.form.field;

import kd.bos.form.IFormView;

public class DateRangeEdit extends DateEdit {
    public DateRangeEdit(String key, IFormView view) {
        super(key, view);
    }
}
