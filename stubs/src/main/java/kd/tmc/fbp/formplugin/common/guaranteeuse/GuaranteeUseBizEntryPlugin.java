// Stand-in for the treasury library's guarantee-use plug-in: the guarantee-contract entry "entry_gcontract" of a business bill.
package kd.tmc.fbp.formplugin.common.guaranteeuse;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class GuaranteeUseBizEntryPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, HyperLinkClickListener {
    private static final String ENTRY = "entry_gcontract";

    /** The pk that gm_guaranteeuse rows name in gsrcbillid, or null. */
    protected abstract Long getGsrcbillid();

    protected void fillBackLetterOfGuaranteeData() {
    }

    /** Fills the entry with the contract and status of each gm_guaranteeuse row of getGsrcbillid(). */
    protected void loadGContract() {
        IDataModel model = getModel();
        model.deleteEntryData(ENTRY);
        Long srcBillId = getGsrcbillid();
        if (srcBillId != null) {
            QFilter filter = new QFilter("gsrcbillid", QCP.equals, srcBillId);
            for (DynamicObject use : QueryServiceHelper.query("gm_guaranteeuse", "gcontract,gstatus", filter.toArray())) {
                int row = model.createNewEntryRow(ENTRY);
                model.setValue(ENTRY + ".gcontract", use.get("gcontract"), row);
                model.setValue(ENTRY + ".gstatus", use.get("gstatus"), row);
            }
        }
        getView().updateView(ENTRY);
    }

    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    public void hyperLinkClick(HyperLinkClickEvent e) {
    }
}
