/*
 * Backs the guarantee-use tab of a letter-of-credit business application by linking it to the
 * guarantee-use records of the selected letter credit. The letter credit's primary key, read from
 * the "lettercredit" field, is the key both for checking whether a guarantee use exists and for
 * deciding whether to load guarantee contracts. After data binding, amount fields and per-row
 * guarantee status are locked for saved edit-card applications whose letter credit passes the
 * payment check. Audit operations are tagged with the current entity type name.
 */
package kd.tmc.lc.formplugin.apply;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.guaranteeuse.GuaranteeUseBizEntryPlugin;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class BizApplyGuaUseEntryPlugin extends GuaranteeUseBizEntryPlugin {

    /**
     * True only when a letter credit is selected and at least one "gm_guaranteeuse" record has its
     * "gsrcbillid" equal to that letter credit's id.
     */
    protected boolean showGContract() {
        Long gSrcBillId = getGsrcbillid();
        if (gSrcBillId != null) {
            QFilter idFilter = new QFilter("gsrcbillid", "=", gSrcBillId);
            return QueryServiceHelper.exists("gm_guaranteeuse", new QFilter[] {idFilter});
        }
        return false;
    }

    /**
     * Returns null when no letter credit is selected, so callers must check for null before
     * building filters.
     */
    protected Long getGsrcbillid() {
        DynamicObject letterCredit = (DynamicObject)this.getModel().getValue("lettercredit");
        if (letterCredit != null) {
            return (Long)letterCredit.getPkValue();
        }
        return null;
    }

    public void afterBindData(EventObject e) {
        DynamicObject letterCredit = (DynamicObject)this.getModel().getValue("lettercredit");
        String status = (String)this.getModel().getValue("billstatus");
        String bizType = (String)this.getModel().getValue("biztype");
        if (LetterBizTypeEnum.isEditCard(bizType) && !EmptyUtil.isEmpty(letterCredit) && BillStatusEnum.isSave(status)) {
            // Reloads only the amount, upper amount scale and currency of the letter credit, which
            // the payment check below needs.
            letterCredit = TmcDataServiceHelper.loadSingle(letterCredit.getLong("id"), "lc_lettercredit", "amount,amountscaleupper,currency");
            if (EmptyUtil.isEmpty(letterCredit)) {
                return;
            }
            boolean isAllPay = LetterCreditHelper.checkPayamount(letterCredit, BigDecimal.ZERO);
            if (!isAllPay) {
                return;
            }
            // Locking happens only for edit-card bills in saved status whose check returns true;
            // in every other case the fields stay editable.
            this.getView().setEnable(false, "amount", "amountscaleupper", "amountscalelow");
            int entryRowCount = this.getModel().getEntryRowCount("entry_gcontract");
            // Guarantee status is locked row by row because enable state on entry fields is set
            // per row index.
            for (int i = 0; i < entryRowCount; i++) {
                this.getView().setEnable(false, i, "gstatus");
            }
        }
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        String opKey = op.getOperateKey();
        if("audit".equals(opKey)){
            // Passes the entity type name to the audit operation under "op_from_edit_form", so the
            // operation side can tell which form started it.
            op.getOption().setVariableValue("op_from_edit_form", this.getView().getModel().getDataEntityType().getName());
        }
    }

    @Override
    protected void fillBackLetterOfGuaranteeData() {
        // Guarantee contracts load only when a linked guarantee-use record exists, which avoids
        // loading for letter credits that have none; their rows from an earlier letter are cleared.
        if (this.showGContract()) {
            this.loadGContract();
        } else {
            this.getModel().deleteEntryData("entry_gcontract");
        }

    }
}
