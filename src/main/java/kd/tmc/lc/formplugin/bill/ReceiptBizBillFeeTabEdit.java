/*
 * Configures the receipt bill's fee-entry tab with amount and currency field keys and labels, and
 * skips fee loading for lc_receipt_h. It widens the fee id filter to include fees raised by
 * audited present bills of the same letter of credit, querying lc_present on each call. On
 * lc_receipt forms it also counts present-type fees as the receipt's own.
 */
package kd.tmc.lc.formplugin.bill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.common.feedetail.AbstractBizBillFeeTabEdit;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 收证费用录入动态表单类
 */
public class ReceiptBizBillFeeTabEdit extends AbstractBizBillFeeTabEdit {
    private static Log logger = LogFactory.getLog(ReceiptBizBillFeeTabEdit.class);


    @Override
    @SuppressWarnings("unchecked")
    public Pair<String, String> getBizBillFeeAmtFieldProp() {
        // 业务金额标识,业务金额
        return Pair.of("amount", ResManager.loadKDString("金额", "ReceiptBizBillFeeTabEdit_01", "tmc-lc-formplugin"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Pair<String, String> getBizBillCurrencyFieldProp() {
        // 业务币种标识,业务币种
        return Pair.of("currency", ResManager.loadKDString("币种", "ReceiptBizBillFeeTabEdit_02", "tmc-lc-formplugin"));
    }

    /**
     * 加载费用明细数据
     */
    @Override
    public void loadFeeDetail() {
        String entityName = this.getModel().getDataEntityType().getName();
        if("lc_receipt_h".equals(entityName)) {
            logger.info("收证处理历史已经存数据库,不从费用明细单据中加载(覆盖此方法,空实现)");
        }else {
            super.loadFeeDetail();
        }
    }

    @Override
    public String getBaseFlexName() {
        // Unlike the other labels in this class, which use tmc-lc-formplugin, this label is loaded
        // from the tmc-fbp-formplugin resource.
        return ResManager.loadKDString("业务信息", "ReceiptBizBillFeeTabEdit_03", "tmc-fbp-formplugin");
    }

    /**
     * 将本信用证下已审核交单的费用一并纳入费用过滤条件
     * @param feeIdFilter
     */
    @Override
    public void addFeeBilIdQfilter(QFilter feeIdFilter) {
        // Selects lc_present rows whose lettercredit equals this form's id and whose status is
        // audited. For example, audited present bills 7 and 9 add the condition entry.srcbillid in
        // (7, 9).
        QFilter qFilter = new QFilter("lettercredit", "=", this.getModel().getValue("id"))
                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        DynamicObjectCollection result = QueryServiceHelper.query("lc_present",  "id", qFilter.toArray());
        // When no audited present bill exists, feeIdFilter is left unchanged, so no empty
        // in-clause is ever appended.
        if(EmptyUtil.isNoEmpty(result)) {
            List<Long> presentId = result.stream().map(item -> item.getLong("id")).collect(Collectors.toList());
            // Or widens the filter rather than narrowing it, so fees sourced from any listed
            // present bill qualify alongside whatever feeIdFilter already matched.
            feeIdFilter.or("entry.srcbillid", "in", presentId);
        }
    }

    /**
     * 收证单据中，交单产生的费用视为属于该单据的费用
     * @param feeBill：费用明细
     */
    @Override
    public boolean isLoanOrCreditOrPresentFee(DynamicObject feeBill) {
        String entity = this.getModel().getDataEntityType().getName();
        // String.valueOf keeps a missing value from throwing and turns it into the text "null"
        // instead.
        String productType = String.valueOf(feeBill.get("entry.producttype"));
        // Both conditions must hold: a present-type fee on an lc_receipt form. On lc_receipt_h or
        // any other entity, every fee returns false.
        if(ProductTypeEnum.LC_PRESENT.getId().equals(productType)&&"lc_receipt".equals(entity) ){
            return true;
        }
        return false;
    }

}
