/*
 * Runs the edit form of a forfaiting bill. It defaults the receiving account from the
 * organisation. When an arrival number is picked, it copies the presentation record into the bill
 * and locks the copied fields. It keeps the term, the valid date and the end date consistent with
 * each other, and it recalculates the withheld interest, the net received amount and the
 * comprehensive cost whenever one of their inputs changes. All state lives in the form model:
 * propertyChanged routes each edited field to a handler, and those handlers read the values that
 * earlier handlers wrote. For that reason, the order of the calls within each case matters.
 */
package kd.tmc.lc.formplugin.forfaiting;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.helper.BaseDataHelper;

/**
 * The plugin is registered as its own button-click and F7 listener, so lookups on lettercredit and
 * arrivalno come back into beforeF7Select, and the recbillno button comes back into click.
 */
public class ForfaitingBillEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        // recbillno is null-checked before its listener is added; its button opens the audited
        // receipt list through click and showF7Bank.
        TextEdit recBillNo = getControl("recbillno");
        if(recBillNo != null){
            recBillNo.addButtonClickListener(this);
        }
        // Both lookups get an organisation-permission filter in beforeF7Select before their list
        // opens.
        BasedataEdit letterCredit = getControl("lettercredit");
        letterCredit.addBeforeF7SelectListener(this);
        BasedataEdit arrivalNo = getControl("arrivalno");
        arrivalNo.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // On a new bill, the org that is already filled in supplies the default receiving account
        // and the subject.
        setDefaultBankAccount();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // A saved bill that is already linked to an arrival number opens with the copied fields
        // and the arrival number locked, which is the same state afterDoOperation leaves after a
        // successful save.
        DynamicObject arrivalNo = (DynamicObject) this.getModel().getValue("arrivalno");
        String billStatus = (String) this.getModel().getValue("billstatus");
        if(BillStatusEnum.SAVE.getValue().equals(billStatus) && EmptyUtil.isNoEmpty(arrivalNo)){
            this.setInfoEnable(false);
            this.getView().setEnable(false, "arrivalno");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The combo items depend on isforward, and the minimum end date depends on validdate.
        // setDataChanged(false) comes last so that writes made while binding, such as defaulting
        // arrivalway, do not mark the form as modified.
        setArrivalWay();
        initBenefiterType();
        setRecAccountEnable(false);
        setEndDateMin();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // The new value is read back from the model rather than taken from the event.
        Object propertyValue = this.getModel().getValue(propertyName);
        switch (propertyName){
            case "arrivalno":
                arrivalNoChgEvt();
                break;
            case "isforward":
                setArrivalWay();
                break;
            case "arrivalcurrency":
                // The buyout currency follows the arrival currency by primary key, written without
                // marking the data changed.
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "buyoutcurrency", propertyValue == null ? null : ((DynamicObject)propertyValue).getPkValue());
                break;
            case "arrivalamount":
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "buyoutamount", propertyValue);
                break;
            case "term":
                // The end date is derived from the term first, because calWithHoldInterestAmount
                // reads enddate to count days.
                termChgEvt();
                calWithHoldInterestAmount();
                break;
            case "validdate":
                // A new valid date recomputes the end date, then the interest, and then moves the
                // end date's lower bound.
                validDateChgEvt();
                calWithHoldInterestAmount();
                setEndDateMin();
                break;
            case "enddate":
                endDateChgEvt();
                calWithHoldInterestAmount();
                break;
            case "org":
                setDefaultBankAccount();
                break;
            case "benefitertype":
                initBenefiterType();
                setIsRelatedTrd();
                break;
            case "benefiter":
                setBenefiterOther();
                break;
            case "presendbank":
                setAcceptanceBank();
                break;
            case "buyoutamount":
                // The interest is recomputed before the net amount because calRecnetAmount reads
                // withholdinterestamount.
                calWithHoldInterestAmount();
                calRecnetAmount();
                break;
            case "interestdeferreddays":
            case "rate":
            case "ratedays":
                calWithHoldInterestAmount();
                break;
            case "totalfeeamount":
            case "withholdinterestamount":
                calRecnetAmount();
                break;
            case "recbillno":
                // Passing true clears recaccount when recbillno has been emptied, so the account
                // no longer belongs to a receipt.
                setRecAccountEnable(true);
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // The lock only applies after save or submit succeeds; arrivalno is locked only if it
        // holds a value, which keeps it open to be filled in later.
        if(  ("save".equals(operateKey) || "submit".equals(operateKey)) && operationResult.isSuccess()){
            this.setInfoEnable(false);
            if(EmptyUtil.isNoEmpty(this.getModel().getValue("arrivalno"))){
                this.getView().setEnable(false,"arrivalno");
            }
        }
    }

    /**
     * 信用证、来证号码F7按主组织权限过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt){
        // The filter is built from the forfaiting bill as the source entity and the looked-up
        // entity (lc_lettercredit or lc_present) as the target. It is appended to the list's
        // existing filters, and any other property leaves the list unchanged.
        String property = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        String appId = this.getView().getFormShowParameter().getAppId();
        QFilter f7Filter = null;
        if("lettercredit".equals(property)){
            f7Filter = TmcOrgDataHelper.getOtherBillAuthMainOrgFilter(appId, "lc_forfaiting", "lc_lettercredit");
        }else if ( "arrivalno".equals(property)){
            f7Filter = TmcOrgDataHelper.getOtherBillAuthMainOrgFilter(appId, "lc_forfaiting", "lc_present");
        }
        if(f7Filter != null){
            qFilters.add(f7Filter);
        }
    }

    /**
     * 来证修改后，自动带出来证信息，此时信息为不可修改。
     * 清空来证号码后刷新页面，信息恢复可修改。
     */
    private void arrivalNoChgEvt(){
        // The lookup value only carries an id, so the full lc_present record is loaded. Only
        // properties that are named in copyPropertys and also exist on this bill are copied.
        DynamicObject arrivalF7 = (DynamicObject)this.getModel().getValue("arrivalno");
        if(EmptyUtil.isNoEmpty(arrivalF7)){
            DynamicObject present = TmcDataServiceHelper.loadSingle(arrivalF7.getLong("id"),"lc_present");
            DataEntityPropertyCollection propertys = present.getDataEntityType().getProperties();
            DataEntityPropertyCollection props = this.getModel().getDataEntityType().getProperties();
            for (IDataEntityProperty prop : propertys){
                if(copyPropertys().contains(prop.getName()) && props.containsKey(prop.getName())){
                    this.getModel().setValue(prop.getName(),present.get(prop.getName()));
                    //币别、金额根据来证推送，同时回购币别、金额也一并赋值
                    if("arrivalcurrency".equals(prop.getName())){
                        this.getModel().setValue("buyoutcurrency",present.getDynamicObject(prop.getName()).getPkValue());
                    }else if("arrivalamount".equals(prop.getName())){
                        this.getModel().setValue("buyoutamount",present.get(prop.getName()));
                    }else if("benefitertype".equals(prop.getName())){
                        this.getModel().setValue("isrelatedtrd", StringUtils.equals("bos_org",present.getString(prop.getName())));
                    }
                }
            }
            this.setInfoEnable(false);
        }else {
            //清除arrivalNo F7，重置主页面
            this.getView().invokeOperation("refresh");
            this.setInfoEnable(true);
        }
    }

    @Override
    public void click(EventObject evt) {

        // Only clicks from controls are handled, and recbillno is the only key that reacts.
        if (evt.getSource() instanceof Control) {

            String key = ((Control) evt.getSource()).getKey();

            switch (key) {

                case "recbillno":
                    showF7Bank(key);
                    break;
                default:
                    break;

            }
        }
    }
    /**
     * 期限 修改事件
     */
    private void  termChgEvt(){
        // A badly formatted term clears the end date. A valid term with no valid date leaves the
        // end date untouched; otherwise the end date is the valid date moved forward by the term's
        // years, months and days.
        String term = (String) this.getModel().getValue("term");
        if(!TermHelper.isRightFormat(this.getModel(),this.getView(),term)){
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", null);
        }else{
            Date validDate = (Date) this.getModel().getValue("validdate");
            if(term ==null || validDate ==null){return;}
            Date endDate = TermHelper.getDateByBaseDate4ymd(term,validDate);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate", endDate);
        }
    }
    /**
     * 起息日期 修改事件
     */
    private  void  validDateChgEvt(){
        Date validDate = (Date) this.getModel().getValue("validdate");
        // Clearing the valid date clears both the term and the end date. Otherwise the end date is
        // recomputed from the term only when the term is not an empty string.
        if(validDate ==null){
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term",null);
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "enddate",null);
        }else {
            String term = (String) this.getModel().getValue("term");
            if(!"".equals(term)){
                Date endDate = TermHelper.getDateByBaseDate4ymd(term,validDate);
                TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(),this.getModel(),"enddate",endDate);
            }
        }
    }

    private void setEndDateMin() {
        // The end date may not fall before the day after the valid date. With no valid date, the
        // earlier minimum stays in place.
        Date validDate = (Date) this.getModel().getValue("validdate");
        if(validDate != null){
            DateEdit dateEdit = this.getControl("enddate");
            dateEdit.setMinDate(DateUtils.getNextDay(validDate, 1));
        }
    }

    /**
     * 结束日 修改事件
     */
    private void endDateChgEvt(){
        Date validDate = (Date) this.getModel().getValue("validdate");
        Date endDate = (Date) this.getModel().getValue("enddate");
        // This is the inverse of termChgEvt: the term is rebuilt as the year/month/day difference
        // between the two dates, and it is cleared if either date is missing.
        if(validDate != null && endDate != null){
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term",DateUtils.getDiff_ymd(validDate,endDate));
        }else{
            TmcViewInputHelper.setValWithoutPropChgEvt(this.getView(), this.getModel(), "term", null);
        }
    }
    /**
     * 受益人类型修改事件
     * 受益人类型为组织时，关联交易标识字段赋值为true，否则为false
     */
    private void setIsRelatedTrd(){
        // The flag is reset to false first, so any type other than bos_org, including an empty
        // one, leaves it false.
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "isrelatedtrd", false);
        String benefiterType = (String) this.getModel().getValue("benefitertype");
        if("bos_org".equals(benefiterType)){
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "isrelatedtrd", true);
        }
    }

    /**
     * 设置受益人必录项
     */
    private void initBenefiterType(){
        String benefiterType = (String) this.getModel().getValue("benefitertype");
        // Exactly one of the two benefiter fields is mandatory: free text for fbd_other, and the
        // base-data field for every other type.
        if("fbd_other".equals(benefiterType)){
            TmcViewInputHelper.registerMustInput(this.getView(), true, "benefiterother");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "benefiter");
        }else {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "benefiter");
            TmcViewInputHelper.registerMustInput(this.getView(), false, "benefiterother");
        }
    }

    /**
     * baseF7 受益人选择事件
     */
    private void setBenefiterOther(){
        DynamicObject benefiter = (DynamicObject) this.getModel().getValue("benefiter");
        // The selected benefiter's name is copied into the text field. Clearing benefiter leaves
        // the text as it was.
        if(EmptyUtil.isNoEmpty(benefiter)){
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "benefiterother", benefiter.getString("name"));
        }
    }
    /**
     * baseF7 付款银行选择事件
     */
    private void setAcceptanceBank(){
        DynamicObject presendBank = (DynamicObject) this.getModel().getValue("presendbank");
        // The acceptance bank defaults to the presenting bank. Clearing the presenting bank leaves
        // the acceptance bank unchanged.
        if(EmptyUtil.isNoEmpty(presendBank)){
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(),  "acceptancebank",presendBank.getPkValue());
        }
    }

    /**
     * 设置收款银行账号
     */
    private void setDefaultBankAccount() {
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        String recBillno = (String)this.getModel().getValue("recbillno");
        // A receipt-sourced account takes precedence, so defaults apply only while recbillno is an
        // empty string. subject gets the org even when no default account exists.
        if (EmptyUtil.isNoEmpty(org) && "".equals(recBillno)) {
            DynamicObject account = BaseDataHelper.getDefaultRecAccount((Long)org.getPkValue());
            if (EmptyUtil.isNoEmpty(account)) {
                this.getModel().setValue("recaccount", account);
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "recaccount", account.getPkValue());
            }
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "subject", org.getPkValue());
        }
    }

    /**
     * 计算保留利息金额
     */
    private void calWithHoldInterestAmount(){
        // The amount is computed as amount × (days + deferred days) × rate / 100 / rate-day basis.
        // For example, amount 100000, 91 days from getDiffDays (so 90 after subtracting one), 5
        // deferred days, rate 3.6 and basis 360 give 100000 × 95 × 0.036 / 360 = 950.000000.
        BigDecimal buyoutAmount = (BigDecimal) this.getModel().getValue("buyoutamount");
        Date validDate =(Date) this.getModel().getValue("validdate");
        Date endDate= (Date) this.getModel().getValue("enddate");
        int diffDays = 0;
        if(validDate!=null && endDate!= null){
            diffDays = DateUtils.getDiffDays(validDate,endDate) - 1;
        }
        int deferDays = (int) this.getModel().getValue("interestdeferreddays");
        BigDecimal rate = (BigDecimal) this.getModel().getValue("rate");
        String rateDays = (String) this.getModel().getValue("ratedays");
        BigDecimal withAmount = (BigDecimal) this.getModel().getValue("withholdinterestamount");
        // When the amount or the basis is empty, or there are no positive days, the existing
        // withheld amount is written back unchanged.
        if(!EmptyUtil.isAnyoneEmpty(buyoutAmount,rateDays) && (diffDays>0||deferDays>0)){
            //金额 * (天数 + 应计利息延期天数) * 利率 / 计息天数
            withAmount =  buyoutAmount.multiply(new BigDecimal(diffDays+deferDays)).multiply(rate.divide(Constants.ONE_HUNDRED,6, RoundingMode.HALF_UP)).divide(new BigDecimal(rateDays),6,RoundingMode.HALF_UP);
        }
        TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "withholdinterestamount", withAmount);
    }

    /**
     * 计算实收金额和综合成本
     */
    private void calRecnetAmount(){
        BigDecimal buyoutAmount = (BigDecimal) this.getModel().getValue("buyoutamount");
        // A positive buyout amount is required. For zero or less, the net amount and the cost are
        // zeroed, but comprehensivecostrate keeps its old value.
        if(BigDecimal.ZERO.compareTo(buyoutAmount)< 0){
            //实收金额 = 回购金额 - 总费用金额 - 保留利息金额
            BigDecimal totalFeeAmount = (BigDecimal) this.getModel().getValue("totalfeeamount");
            BigDecimal withAmount = (BigDecimal)this.getModel().getValue("withholdinterestamount");
            // For example, buyout 100000, fees 500 and withheld 950 give net 98550. The cost is
            // then 1450, which always equals fees plus withheld interest.
            BigDecimal recnetAmount = buyoutAmount.subtract(totalFeeAmount).subtract(withAmount);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "recnetamount", recnetAmount);
            //综合成本 = 回购金额 - 实收金额
            BigDecimal comprehensiveCost = buyoutAmount.subtract(recnetAmount);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "comprehensivecost", comprehensiveCost);

            Date validDate =(Date) this.getModel().getValue("validdate");
            Date endDate= (Date) this.getModel().getValue("enddate");
            //综合成本 / 回购金额 / 计息天数 * 36000
            BigDecimal costRate = BigDecimal.ZERO;
            if(validDate!=null && endDate!= null){
                int diffDays = DateUtils.getDiffDays(validDate,endDate) - 1;
                if(diffDays > 0){
                    // Continuing the example with 90 days: 1450 / 100000 = 0.0145, divided by 90
                    // gives 0.0001611111 at 10 places, and multiplied by 36000 gives 5.7999996. A
                    // missing date or non-positive days leaves the rate at zero.
                    costRate = comprehensiveCost.divide(buyoutAmount,10,RoundingMode.HALF_UP).divide(new BigDecimal(diffDays),10, RoundingMode.HALF_UP).multiply(new BigDecimal(36000));
                }
            }
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "comprehensivecostrate", costRate);
        }else {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "recnetamount", BigDecimal.ZERO);
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "comprehensivecost", BigDecimal.ZERO);
        }
    }

    /**
     * 动态设置 arrivalway 可选值
     */
    private void setArrivalWay(){
        List<ComboItem> items = new ArrayList<>(2);
        // The list always holds two items: ACCEPT when isforward is set, PAYMENT otherwise, and
        // PROTEST in both cases.
        boolean isForward = (boolean) this.getModel().getValue("isforward");
        if(isForward){
            items.add(new ComboItem(new LocaleString(ArrivalWayEnum.ACCEPT.getName()),ArrivalWayEnum.ACCEPT.getValue()));
            // The matching value is written only on a new bill. When editing an existing bill, the
            // stored arrivalway is kept even if the rebuilt list no longer offers it.
            if(OperationStatus.ADDNEW.getValue() ==this.getView().getFormShowParameter().getStatus().getValue()){
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "arrivalway", ArrivalWayEnum.ACCEPT.getValue());
            }
        }else {
            items.add(new ComboItem(new LocaleString(ArrivalWayEnum.PAYMENT.getName()),ArrivalWayEnum.PAYMENT.getValue()));
            if(OperationStatus.ADDNEW.getValue() ==this.getView().getFormShowParameter().getStatus().getValue()){
                TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "arrivalway", ArrivalWayEnum.PAYMENT.getValue());
            }
        }
        items.add(new ComboItem(new LocaleString(ArrivalWayEnum.PROTEST.getName()),ArrivalWayEnum.PROTEST.getValue()));
        ComboEdit property = this.getControl("arrivalway");
        property.setComboItems(items);
    }
    /**
     *显示已审核的收款单列表
     */
    private void showF7Bank(String key) {
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        // Without an org there is nothing to filter by, so no list opens.
        if (Objects.isNull(org)) {
            return;
        }
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("cas_recbill", Boolean.FALSE);
        // Only audited receipts of the bill's own org are listed. The key becomes the action id
        // that closedCallBack checks.
        QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        qFilter.and("org", "=", org.getPkValue());
        showParameter.getListFilterParameter().setFilter(qFilter);
        showParameter.setCloseCallBack(new CloseCallBack(this, key));
        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if (StringUtils.equals("recbillno", e.getActionId())) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection)e.getReturnData();
            // When nothing is returned, nothing changes; otherwise only the first selected row is
            // used. The receipt is reloaded by primary key to read its bill number and bank
            // account.
            if (EmptyUtil.isNoEmpty(rows)) {
                ListSelectedRow selectedRow = rows.get(0);
                Long recbillPK = (Long) selectedRow.getPrimaryKeyValue();
                DynamicObject recbill = TmcDataServiceHelper.loadSingle(recbillPK, "cas_recbill");
                IDataModel dataModel = this.getModel();
                dataModel.setValue("recbillno", recbill.getString("billno"));
                dataModel.setValue("recaccount", recbill.getDynamicObject("accountbank"));
            }
        }
    }

    /**
     * 根据recbillno是否有值动态设置收款银行对象是否可用
     * @param clearAccount 是否需要清空收款账号对象
     */
    private void setRecAccountEnable(boolean clearAccount) {
        String recBillno = (String)this.getModel().getValue("recbillno");
        // A filled receipt number locks recaccount because the account came from that receipt. An
        // empty one unlocks it and clears it only when asked to.
        if (!"".equals(recBillno)) {
            this.getView().setEnable(false, "recaccount");
        } else {
            this.getView().setEnable(true, "recaccount");
            if (clearAccount) {
                this.getModel().setValue("recaccount", null);
            }
        }
    }

    /**
     * 设置来证信息、受益人信息等字段的可修改状态
     * @param flag 是否可修改
     */
    private void setInfoEnable(boolean flag){
        // These fields match copyPropertys except for isforward, which stays editable after a
        // copy.
        this.getView().setEnable(flag,"lettercredit","arrivaltype",
                "benefitertype","benefiter","benefiterother","org",
                "arrivaldate","invoiceno","arrivalcurrency","arrivalamount",
                "presendbank","arrivalway", "endacceptdate","endpaydate");
    }

    /**
     * These are the presentation fields that arrivalNoChgEvt copies. Because the method is
     * protected, a subclass can change the list; the names must exist on both entities to be
     * copied.
     */
    protected List copyPropertys(){
        return Arrays.asList("lettercredit","arrivaltype",
                "benefitertype","benefiter","benefiterother","org",
                "arrivaldate","invoiceno","arrivalcurrency","arrivalamount",
                "presendbank","arrivalway","endacceptdate","endpaydate","isforward");
    }
}
