// Stand-in for the treasury library's fee tab plug-in: the bill's cfm_feebill fees in "feedetail" and a business panel.
package kd.tmc.fbp.formplugin.common.feedetail;

import java.util.Arrays;
import java.util.EventObject;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractBizBillFeeTabEdit extends AbstractBillPlugIn {
    private static final String ENTRY = "feedetail";
    /** feedetail column and the cfm_feebill field it takes. */
    private static final String[][] COLUMNS = {{"feebillid", "id"}, {"feebillnum", "billno"}, {"feebillentryid", "entry.id"},
            {"feetype", "feetype"}, {"feepaydate", "paydate"}, {"feecurrency", "currency"}, {"feeamt", "entry.feedetailamt"},
            {"feesource", "feesource"}, {"feeremark", "entry.remark"}};

    /** The bill's amount field (left) and its label (right). */
    public abstract Pair<String, String> getBizBillFeeAmtFieldProp();

    /** The bill's currency field (left) and its label (right). */
    public abstract Pair<String, String> getBizBillCurrencyFieldProp();

    public String getBaseFlexName() {
        return ResManager.loadKDString("业务信息", "AbstractBizBillFeeTabEdit_0", "tmc-fbp-formplugin");
    }

    /** Widens the filter of the fees to load. */
    public void addFeeBilIdQfilter(QFilter feeIdFilter) {
    }

    /** Whether a fee of another bill counts as this bill's. */
    public boolean isLoanOrCreditOrPresentFee(DynamicObject feeBill) {
        return false;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        loadFeeDetail();
        IDataModel model = getModel();
        Pair<String, String> amount = getBizBillFeeAmtFieldProp();
        Pair<String, String> currency = getBizBillCurrencyFieldProp();
        Object[] panel = {"bizbillname", getBaseFlexName(), "bizbillamtlabel", amount.getRight(), "bizbillamt",
                model.getValue(amount.getLeft()), "bizbillcurlabel", currency.getRight(), "bizbillcur", model.getValue(currency.getLeft())};
        model.beginInit();
        for (int i = 0; i < panel.length; i += 2) {
            if (model.getProperty((String) panel[i]) != null) {
                model.setValue((String) panel[i], panel[i + 1]);
            }
        }
        model.endInit();
        getView().updateView();
    }

    /** Fills feedetail with the fees whose entry points at this bill, or that isLoanOrCreditOrPresentFee accepts. */
    public void loadFeeDetail() {
        IDataModel model = getModel();
        long billId = model.getDataEntity().getLong("id");
        QFilter filter = new QFilter("entry.srcbillid", QCP.equals, billId);
        addFeeBilIdQfilter(filter);
        String fields = Arrays.stream(COLUMNS).map(c -> c[1]).collect(Collectors.joining(",")) + ",entry.srcbillid,entry.producttype";
        model.beginInit();
        model.deleteEntryData(ENTRY);
        for (DynamicObject fee : QueryServiceHelper.query("cfm_feebill", fields, filter.toArray(), "modifytime asc")) {
            if (fee.getLong("entry.srcbillid") != billId && !isLoanOrCreditOrPresentFee(fee)) {
                continue;
            }
            int row = model.createNewEntryRow(ENTRY);
            for (String[] c : COLUMNS) {
                model.setValue(ENTRY + "." + c[0], fee.get(c[1]), row);
            }
        }
        model.endInit();
        getView().updateView(ENTRY);
    }
}
