// Stand-in for the treasury library's list plug-in base: the pks of the rows selected in the list's BillList.
package kd.tmc.fbp.formplugin.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractTmcListPlugin extends AbstractListPlugin {
    /** The one selected row's pk, null for none or several. */
    public Long getSelectedId() {
        List<Long> ids = getSelectedIdList();
        return ids.size() == 1 ? ids.get(0) : null;
    }

    public List<Long> getSelectedIdList() {
        BillList billList = getControl("billlistap");
        List<Long> ids = new ArrayList<>();
        for (ListSelectedRow row : billList.getSelectedRows()) {
            ids.add((Long) row.getPrimaryKeyValue());
        }
        return ids;
    }
}
