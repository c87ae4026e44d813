// Stand-in for the platform's EntryGrid: the grid of an entry, its link listeners and selected rows.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public EntryGrid(String key, IFormView view) {
        super(key, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener("hyperlink", listener);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows;
    }
}
