/*
 * Edit plugin for the payment side of online arrival submission. It supplies the field list, the
 * operate key "payment" and the PAYMENT arrival-way value. Both pay-account pickers are limited to
 * accounts of the arrival bill's org at its arrival bank. On confirm it checks the required
 * fields, a 6-digit transaction code, that the arrival bill still exists, and that both payment
 * amounts add up to the arrival amount.
 */
package kd.tmc.lc.formplugin.online;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

public class OnlinePaymentEdit extends AbstractOnlineCommitBeEdit implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // Both account fields share this one beforeF7Select handler.
        BasedataEdit payAcct = this.getControl("payaccno");
        payAcct.addBeforeF7SelectListener(this);
        BasedataEdit payAcct2 = this.getControl("payaccno2");
        payAcct2.addBeforeF7SelectListener(this);
    }

    /**
     * The second account and amount are not listed, so they are optional.
     */
    private static final String[] mustInputArr = new String[]{"paynature", "ibpisref", "ibppaytype", "trancode", "payaccno", "payamt"};


    @Override
    protected String getSelectProps() {
        return "id,paynature,ibpisref,ibppaytype,trancode,payaccno,payamt,payaccno2,payamt2,arrivalcurrency";
    }

    @Override
    protected String getOperateKey() {
        return "payment";
    }

    @Override
    protected String getOperateParam() {
        return ArrivalWayEnum.PAYMENT.getValue();
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "confirm":
                validateConfirm(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String field = event.getProperty().getName();
        // Filters added to this list narrow the records the F7 picker shows.
        List<QFilter> qFilters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
        switch (field) {
            case "payaccno":
            case "payaccno2":
                // The arrival bill is read from storage by the model's id, so the filter uses the
                // saved org and bank. If the bill is missing, no filter is added.
                DynamicObject arrivalBill = QueryServiceHelper.queryOne("lc_arrival", "org,arrivalbank",
                        new QFilter[]{new QFilter("id", QCP.equals, getModel().getValue("id"))});
                if (EmptyUtil.isEmpty(arrivalBill)) {
                    return;
                }
                QFilter qFilter = new QFilter("company", QCP.equals, arrivalBill.getLong("org"));
                qFilter.and(new QFilter("bank", QCP.equals, arrivalBill.getLong("arrivalbank")));
                qFilters.add(qFilter);
                break;
            default:
                break;
        }
    }

    private void validateConfirm(BeforeDoOperationEventArgs args) {
        if (!TmcViewInputHelper.checkMustInput(getView(), getModel(), true, mustInputArr)) {
            args.setCancel(true);
            return;
        }
        String tranCode = (String) getModel().getValue("trancode");
        // The required-field check above has already passed, so an empty code never reaches here;
        // any filled code must still be exactly six digits.
        if (!OnlineServiceHelper.isNumeric(tranCode) || 6 != tranCode.length()) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("交易编码应为6位数字。", "OnlinePaymentEdit_3", "tmc-lc-formplugin"));
            return;
        }
        // The bill is read again to compare against its stored arrival amount.
        DynamicObject arrivalBill = QueryServiceHelper.queryOne("lc_arrival", "arrivalamount", new QFilter[]{new QFilter("id", QCP.equals, getModel().getValue("id"))});
        if (EmptyUtil.isEmpty(arrivalBill)) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("对应的到单处理单据已不存在，请检查。", "OnlinePaymentEdit_1", "tmc-lc-formplugin"));
            return;
        }
        // An empty amount counts as zero. With payamt 600, payamt2 empty and arrivalamount 1000,
        // the check gives 600 ≠ 1000 and cancels. compareTo ignores scale, so 1000.00 matches
        // 1000.
        BigDecimal amt1 = Optional.ofNullable((BigDecimal) getModel().getValue("payamt")).orElse(BigDecimal.ZERO);
        BigDecimal amt2 = Optional.ofNullable((BigDecimal) getModel().getValue("payamt2")).orElse(BigDecimal.ZERO);
        if (amt1.add(amt2).compareTo(arrivalBill.getBigDecimal("arrivalamount")) != 0) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("支付金额与到单金额不符。", "OnlinePaymentEdit_2", "tmc-lc-formplugin"));
        }
    }


}
