/*
 * Keeps the margin fields of a letter-of-credit form in step with each other: whether the
 * guarantee includes the margin way, the margin currency, the margin amount, the total margin, the
 * margin rate and the credit amount. initSuretyColumn sets which fields are required and visible,
 * and fills starting values when a new bill opens. The change-event methods recompute the
 * dependent fields when the rate, the margin money or the actual margin changes. Every calculation
 * converts margin currency into bill currency through getRate, which can also clear dependent
 * fields. Most values are written without firing property-change events, so these handlers do not
 * set each other off.
 */
package kd.tmc.lc.formplugin.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * 开证关联保证金Helper
 */
public class DebtRelateSuretyHelper {

    /**
     * 开证信息基础资料初始化
     */
    public static void initSuretyColumn(IFormView iFormView, IDataModel iDataModel) {
        // guarantee can list several guarantee ways in one string, so contains tests whether the
        // margin way is one of them.
        String guarantee = (String)iDataModel.getValue("guarantee");
        boolean isConEnsAmt = EmptyUtil.isNoEmpty(guarantee) && guarantee.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue());
        // One flag controls both required and visible state, but creditamount is only in the
        // required list, so it stays visible even when there is no margin.
        TmcViewInputHelper.registerMustInput(iFormView, isConEnsAmt, new String[]{"promisrate", "suretycur", "suretymoney", "totalsuretymoney", "creditamount"});
        TmcViewInputHelper.registerVisibleStatus(iFormView, new String[]{"promisrate", "suretycur", "suretymoney", "totalsuretymoney"}, isConEnsAmt);
        // Read before the branch because both branches use the bill amount.
        BigDecimal amount = LetterCreditHelper.getAmount(iDataModel.getDataEntity());
        if (isConEnsAmt) {
            DynamicObject suretyBillObj = (DynamicObject)iDataModel.getValue("suretybill");
            // The margin bill's currency takes priority; failing that, the bill currency is copied
            // only into an empty suretycur, so a currency the user already chose is kept.
            if (EmptyUtil.isNoEmpty(suretyBillObj) && EmptyUtil.isNoEmpty(suretyBillObj.get("currency"))) {
                iDataModel.setValue("suretycur", suretyBillObj.get("currency"));
            } else if (EmptyUtil.isEmpty(iDataModel.getValue("suretycur"))) {
                iDataModel.setValue("suretycur", iDataModel.getValue("currency"));
            }
            // Starting values are computed only for a new bill, and for lc_bizapply only when
            // biztype is open-card; in every other case the stored values stay as they are.
            if (!BillOperationStatus.ADDNEW.equals(((BillShowParameter)iFormView.getFormShowParameter()).getBillStatus()) || "lc_bizapply".equals(iDataModel.getDataEntityType().getName()) && !LetterBizTypeEnum.OPEN_CARD.getValue().equals(iDataModel.getValue("biztype"))) {
                return;
            }
            // A failed exchange-rate lookup can return null, which is then treated as a rate of 1.
            BigDecimal rate = getRate(iFormView, iDataModel);
            rate = rate == null ? BigDecimal.ONE : rate;
            BigDecimal proMisRate = (BigDecimal)iDataModel.getValue("promisrate");
            DynamicObject suretyCurrency = (DynamicObject)iDataModel.getValue("suretycur");
            // Margin = amount × rate% ÷ (100 × exchange rate), which gives the margin in its own
            // currency. It is rounded to that currency's precision, or to 6 places when there is
            // no currency. Example: amount 1000, promisrate 20, exchange rate 1, precision 2 gives
            // 200.00.
            BigDecimal suretyAmount = amount.multiply(proMisRate).divide(Constants.ONE_HUNDRED.multiply(rate), EmptyUtil.isEmpty(suretyCurrency)?6:suretyCurrency.getInt("amtprecision"), RoundingMode.HALF_UP);
            suretyAmount = EmptyUtil.isEmpty(suretyAmount) ? BigDecimal.ZERO : suretyAmount;
            TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "suretymoney", suretyAmount);
            // The lc_lettercredit_init form keeps its own total margin, so only the other forms
            // have it mirrored from the margin just computed.
            if (!"lc_lettercredit_init".equals(iDataModel.getDataEntityType().getName())) {
                TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "totalsuretymoney", suretyAmount);
            }
            BigDecimal creditAmount = (BigDecimal)iDataModel.getValue("creditamount");
            // The credit amount is filled only when empty, so an existing value is not
            // overwritten. It is amount minus the margin converted back, with a floor of zero:
            // 1000 − 200 × 1 = 800.
            if (EmptyUtil.isEmpty(creditAmount)) {
                creditAmount = amount.subtract(suretyAmount.multiply(rate));
                TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "creditamount", Constants.ZERO.compareTo(creditAmount)>0?Constants.ZERO:creditAmount);
            }
        } else {
            // With no margin way, all margin fields are cleared; a new bill then gets the whole
            // amount as its credit amount if none is set.
            TmcViewInputHelper.clearValWithoutPropChgEvt(iFormView, iDataModel, new String[]{"promisrate", "suretycur", "suretymoney", "totalsuretymoney"});
            if (!BillOperationStatus.ADDNEW.equals(((BillShowParameter)iFormView.getFormShowParameter()).getBillStatus()) || "lc_bizapply".equals(iDataModel.getDataEntityType().getName()) && !LetterBizTypeEnum.OPEN_CARD.getValue().equals(iDataModel.getValue("biztype"))) {
                return;
            }
            BigDecimal creditAmount = (BigDecimal)iDataModel.getValue("creditamount");
            if (EmptyUtil.isEmpty(creditAmount)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "creditamount", amount);
            }
        }
    }

    /**
     * 开证信息基础资料查看禁用
     * @param iFormView
     * @param iDataModel
     */
    public static void initSuretyColumnDisable(IFormView iFormView, IDataModel iDataModel) {
        // The guarantee and margin inputs are disabled when biztype is edit, close or repeal card.
        TmcViewInputHelper.registerDisableStatus(iFormView, iDataModel, new String[]{"guarantee", "promisrate", "suretycur", "suretymoney"},
                "biztype", new String[]{LetterBizTypeEnum.EDIT_CARD.getValue(), LetterBizTypeEnum.CLOSE_CARD.getValue(), LetterBizTypeEnum.REPEAL_CARD.getValue()});
    }

    /**
     * 填充保证金分录
     * @param iFormView
     * @param iDataModel
     */
    public static void fillSuretyEntry(IFormView iFormView, IDataModel iDataModel) {
        // Delegates only when the margin entry has rows and a margin bill is selected.
        int entryRowCount = iDataModel.getEntryRowCount("entry_surety");
        Object suretyBillObj = iDataModel.getValue("suretybill");
        if (entryRowCount > 0 && EmptyUtil.isNoEmpty(suretyBillObj)) {
            fillSuretyEntry(iFormView, iDataModel, (DynamicObject)suretyBillObj);
        }
    }

    /**
     * 填充保证金分录
     * @param iFormView
     * @param iDataModel
     * @param suretyBill
     */
    public static void fillSuretyEntry(IFormView iFormView, IDataModel iDataModel, DynamicObject suretyBill) {
        // These three use setValue and so fire change events, while suretycur is set silently to
        // the same currency.
        iDataModel.setValue("suretycurrency", suretyBill.get("currency"));
        iDataModel.setValue("suretyamount", suretyBill.getBigDecimal("amount"));
        iDataModel.setValue("suretysurplusamount", suretyBill.getBigDecimal("surplusamount"));
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "suretycur", suretyBill.get("currency"));
    }

    /**
     * 保证金金额变化
     * @param iFormView
     * @param iDataModel
     */
    public static void suretyMoneyChgEvt(IFormView iFormView, IDataModel iDataModel) {
        // Unlike initSuretyColumn, this always overwrites creditamount, because the margin has
        // just changed.
        BigDecimal rate = getRate(iFormView, iDataModel);
        rate = rate == null ? BigDecimal.ONE : rate;
        BigDecimal amount = LetterCreditHelper.getAmount(iDataModel.getDataEntity());
        BigDecimal proMisRate = (BigDecimal)iDataModel.getValue("promisrate");
        DynamicObject suretyCurrency = (DynamicObject)iDataModel.getValue("suretycur");
        BigDecimal suretyAmount = amount.multiply(proMisRate).divide(Constants.ONE_HUNDRED.multiply(rate), EmptyUtil.isEmpty(suretyCurrency)?6:suretyCurrency.getInt("amtprecision"), RoundingMode.HALF_UP);
        suretyAmount = EmptyUtil.isEmpty(suretyAmount) ? BigDecimal.ZERO : suretyAmount;
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "suretymoney", suretyAmount);
        if (!"lc_lettercredit_init".equals(iDataModel.getDataEntityType().getName())) {
            TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "totalsuretymoney", suretyAmount);
        }
        BigDecimal creditAmount = amount.subtract(suretyAmount.multiply(rate));
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "creditamount", Constants.ZERO.compareTo(creditAmount)>0?Constants.ZERO:creditAmount);
        // The credit limit is reset, except on lc_bizapply bills whose biztype is not open-card.
        if (!"lc_bizapply".equals(iDataModel.getDataEntityType().getName()) || LetterBizTypeEnum.OPEN_CARD.getValue().equals(iDataModel.getValue("biztype"))) {
            iDataModel.setValue("creditlimit", null);
        }
    }

    /**
     * 修改单保证金融资融券金额变化
     * @param iFormView
     * @param iDataModel
     */
    public static void editCardSuretyMoneyChgEvt(IFormView iFormView, IDataModel iDataModel) {
        // For an amendment, the credit amount comes from the stored total margin less the amounts
        // already paid on arrivals, and the margin rate is derived back from that total.
        BigDecimal amount = LetterCreditHelper.getAmount(iDataModel.getDataEntity());
        BigDecimal rate = getRate(iFormView, iDataModel);
        rate = rate == null ? BigDecimal.ONE : rate;
        BigDecimal totalSuretyAmount = (BigDecimal)iDataModel.getValue("totalsuretymoney");
        BigDecimal payedAmount = Constants.ZERO;
        if (EmptyUtil.isNoEmpty(iDataModel.getValue("lettercredit"))) {
            // Adds up doneamount over lc_arrival records that belong to this letter of credit and
            // have doneamount above zero; with no such records the sum is zero.
            DynamicObjectCollection arrPayBills = QueryServiceHelper.query("lc_arrival",
                    "doneamount",
                    new QFilter[]{new QFilter("lettercredit", "=", ((DynamicObject)iDataModel.getValue("lettercredit")).getPkValue()), new QFilter("doneamount", ">", BigDecimal.ZERO)});
            payedAmount = arrPayBills.parallelStream().map(o -> o.getBigDecimal("doneamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        }

        // Example: amount 1000, total margin 200, exchange rate 1, paid 300 gives 1000 − 200 − 300
        // = 500; a negative result is stored as zero.
        BigDecimal creditAmount = amount.subtract(totalSuretyAmount.multiply(rate)).subtract(payedAmount);
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "creditamount", Constants.ZERO.compareTo(creditAmount)>0?Constants.ZERO:creditAmount);

        // Only runs when amount is not empty. Rate% = 100 × total margin × exchange rate ÷ amount,
        // at 10 places: 100 × 200 × 1 ÷ 1000 = 20.
        if (EmptyUtil.isNoEmpty(amount)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "promisrate",
                    Constants.ONE_HUNDRED.multiply(totalSuretyAmount).multiply(rate).divide(amount, 10, RoundingMode.HALF_UP));
        }

    }

    /**
     * 获取汇率
     * @param iFormView
     * @param iDataModel
     * @return
     */
    private static BigDecimal getRate(IFormView iFormView, IDataModel iDataModel) {
        // With no margin currency there is nothing to convert, so on forms where the margin drives
        // credit the derived amounts and the credit limit are cleared, and 1 is returned.
        DynamicObject suretyCurrency = (DynamicObject)iDataModel.getValue("suretycur");
        if (EmptyUtil.isEmpty(suretyCurrency)) {
            if (!"lc_bizapply".equals(iDataModel.getDataEntityType().getName()) || LetterBizTypeEnum.OPEN_CARD.getValue().equals(iDataModel.getValue("biztype"))) {
                TmcViewInputHelper.clearValWithoutPropChgEvt(iFormView, iDataModel, new String[]{"suretymoney", "totalsuretymoney", "creditamount"});
                iDataModel.setValue("creditlimit", null);
            }
            return BigDecimal.ONE;
        }
        DynamicObject org = (DynamicObject)iDataModel.getValue("org");
        DynamicObject currency = (DynamicObject)iDataModel.getValue("currency");
        // The rate from margin currency to bill currency is looked up for the org on the apply
        // date. It is 1 when the two currencies are the same, or when org or currency is missing.
        if (!EmptyUtil.isEmpty(org) && !EmptyUtil.isEmpty(currency)) {
            Date applyDate = (Date)iDataModel.getValue("applydate");
            Long suretyCurrencyId = suretyCurrency.getLong("id");
            if (!suretyCurrencyId.equals(currency.getLong("id"))) {
                return TmcBusinessBaseHelper.getExchangeRate(suretyCurrencyId, currency.getLong("id"), org.getLong("id"), applyDate);
            }
            return BigDecimal.ONE;
        }
        return BigDecimal.ONE;
    }

    /**
     * 实际融资融券金额变化
     * @param iFormView
     * @param iDataModel
     * @param suretyAmount
     */
    public static void actualCreditMoneyChgEvt(IFormView iFormView, IDataModel iDataModel, BigDecimal suretyAmount) {
        // The actual margin comes from the caller and may be empty, in which case it counts as
        // zero.
        BigDecimal amount = LetterCreditHelper.getAmount(iDataModel.getDataEntity());
        BigDecimal rate = getRate(iFormView, iDataModel);
        rate = rate == null ? BigDecimal.ONE : rate;
        suretyAmount = EmptyUtil.isEmpty(suretyAmount) ? BigDecimal.ZERO : suretyAmount;
        // On forms other than lc_lettercredit_init, the total margin follows the actual amount and
        // the rate is derived back from it: actual 250, exchange rate 1, amount 1000 gives 25.
        if (!"lc_lettercredit_init".equals(iDataModel.getDataEntityType().getName())) {
            TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "totalsuretymoney", suretyAmount);
            if (EmptyUtil.isNoEmpty(amount)) {
                TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "promisrate",
                        Constants.ONE_HUNDRED.multiply(suretyAmount).multiply(rate).divide(amount, 10, RoundingMode.HALF_UP));
            }
        }
        // Credit amount = amount − actual margin × exchange rate, with a floor of zero: 1000 − 250
        // = 750.
        BigDecimal creditAmount = amount.subtract(suretyAmount.multiply(rate));
        TmcViewInputHelper.setValWithoutPropChgEvt(iFormView, iDataModel, "creditamount", Constants.ZERO.compareTo(creditAmount)>0?Constants.ZERO:creditAmount);
        // The same credit-limit reset rule as suretyMoneyChgEvt: skipped only for lc_bizapply
        // bills whose biztype is not open-card.
        if (!"lc_bizapply".equals(iDataModel.getDataEntityType().getName()) || LetterBizTypeEnum.OPEN_CARD.getValue().equals(iDataModel.getValue("biztype"))) {
            iDataModel.setValue("creditlimit", null);
        }
    }
}
