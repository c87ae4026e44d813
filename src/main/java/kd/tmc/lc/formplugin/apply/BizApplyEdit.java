/*
 * Drives the edit form of a letter-of-credit business application, where the user either opens a
 * new letter of credit or edits, repeals or closes an existing one picked in the "lettercredit"
 * field. Picking an existing letter copies its header fields, contract entries and attachments
 * into this form. For repeal or close it also reloads the fees still tied to that letter, and it
 * reduces the credit amount by what has already been paid. The biztype value decides visibility,
 * required fields and enabled controls in afterCreateNewData, afterBindData and propertyChanged.
 * The page cache carries state between these handlers, and F7 filters limit which letters and
 * surety contracts can be chosen.
 */
package kd.tmc.lc.formplugin.apply;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.FeeSourceEnum;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.helper.LcParameterHelper;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.property.LetterCreditProp;
import kd.tmc.lc.formplugin.helper.DebtRelateSuretyHelper;
import kd.tmc.lc.formplugin.resource.LcFormResourceEnum;

public class BizApplyEdit extends BizApplyGuaUseEntryPlugin implements BeforeF7SelectListener, HyperLinkClickListener{

    /**
     * Used only to trace the filters built for the surety-contract picker in beforeF7Select.
     */
    private static final Log logger = LogFactory.getLog(BizApplyGuaUseEntryPlugin.class);
    //授信选择
    protected static final String CREDITCHOOSE = "CREDITCHOOSE";
    /**
     * Checked in LetterCreditChgEvt for both header fields and entrys columns, so this bill keeps
     * its own id, number, status, audit trail and reason instead of the source letter's; entry
     * properties are never copied by the header loop anyway.
     */
    protected static final List<String> NO_COPY_PROPERTYS = Arrays.asList("entrys", "id", "seq", "creditno", "billno", "billstatus", "billhead_lk", "creator", "creator_id", "createtime", "modifier", "modifytime", "auditor", "auditdate", "multilanguagetext", "applydate","applyreason","feedetail","entry_gcontract","bebankstatus","submittime","returnmsg");//不需要从开证单复制的属性
    /**
     * These are written through setValWithoutPropChgEvt when copied, so propertyChanged does not
     * run and, for example, a copied "amount" does not recalculate and overwrite the copied
     * "suretymoney".
     */
    protected static final List<String> NO_PROPCHG_PROPERTYS = Arrays.asList("guarantee","credittype","bank","amount", "amountscaleupper", "promisrate", "suretymoney","creditamount");//不触发联动事件的属性
    /**
     * Fields prefixed with "entry." come from the fee bill's entry rows, so loadFeeDetail can read
     * per-entry amount, remark, source status and exchange rate together with header values from
     * the same result row.
     */
    private static final String FEEBILL_FIELDS = "id,billno,billstatus,org,feescheme,feetype,paydate,currency,amountrate,payamt,feeacctbank," +
            "settlementtype,oppunittype,oppunit,oppunittext,oppacctbank,oppbebank,issettle,feesource,description,entry.id,entry.producttype,entry.srcbillno,entry.srcbillid," +
            "entry.feedetailamt,entry.remark,entry.srcstatus,entry.excrate";//手续费明细取值字段

    /**
     * Both F7 fields route their selection dialogs through beforeF7Select, which narrows the list
     * by org, biztype and guarantee settings.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit letterCredit = this.getControl("lettercredit");
        letterCredit.addBeforeF7SelectListener(this);
        BasedataEdit suretyBill = this.getControl("suretybill");
        suretyBill.addBeforeF7SelectListener(this);
        //财担协议记录超链接
        EntryGrid entry = this.getControl("entry_surety");
        // The surety grid is checked for null, so a form layout without entry_surety still
        // registers the other listeners.
        if (entry != null) {
            entry.addHyperClickListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs first, so the default biztype decides whether lettercredit is shown and required
        // before any caller parameters are applied.
        initSetCreditAndReason();
        //是否由新增按钮弹出，且弹出参数有开证单时
        if(getView().getFormShowParameter().getCustomParams().containsKey("lettercredit")){
            Object id = getView().getFormShowParameter().getCustomParams().get("lettercredit");
            // The letter is set before biztype, and biztype is written without a change event;
            // otherwise initSetCreditAndReason would run for a non-open type and clear the letter
            // just set.
            getModel().setValue("lettercredit", id);
            String bizType = (String) getView().getFormShowParameter().getCustomParams().get("biztype");
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "biztype", bizType);
            // Called directly so the letter's data is copied even though biztype was applied
            // silently.
            LetterCreditChgEvt();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // The parent binding runs first; the steps below only adjust visibility, enablement and
        // derived values on the already bound data.
        super.afterBindData(e);

        setCreditAndReason();

        initBenefitType();

        // Rebuilds the biztype choices from the org's application parameters; it does nothing
        // while the lettercredit caller parameter is still present.
        setBizTypeEnable();

        String bizType = (String) getModel().getValue("biztype");

        // 有开证单参数时，开证单与业务类型不可编辑，显示提交按钮
        if (getView().getFormShowParameter().getCustomParams().containsKey("lettercredit")) {
            getView().setEnable(false, "lettercredit", "biztype");
            getView().setVisible(true, "bar_submit");
            // The parameter is removed after locking the fields, so later org changes let
            // setBizTypeEnable rebuild the biztype list again, and a later rebind does not lock
            // the fields again.
            getView().getFormShowParameter().getCustomParams().remove("lettercredit");
        }
        // 新增且业务类型为 修改，解除，终止时，清空对应的操作事由
        if (OperationStatus.ADDNEW == getView().getFormShowParameter().getStatus()
                && (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType) || LetterBizTypeEnum.REPEAL_CARD.getValue()
                .equals(bizType) || LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType))) {
            // A new edit, repeal or close application starts with an empty reason, because
            // initSetCreditAndReason may have left the open-card name there.
            getModel().setValue("applyreason", null);
        }

        // 含TrackUp参数时，审核按钮不可见
        if (getView().getFormShowParameter().getCustomParams().containsKey("TrackUp")) {
            getView().setVisible(false, "bar_audit");
        }

        // When an existing application is edited, only an open-card application may switch type;
        // an edit-card application also keeps its bank, credit type, org, currency and beneficiary
        // fields locked.
        if (OperationStatus.EDIT == getView().getFormShowParameter().getStatus()) {
            // 修改时，只有开证的业务类型可编辑
            if (!LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                getView().setEnable(false, "biztype");
            }
            // 业务类型为修改时，基础信息不可编辑
            if (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)) {
                setInfoEnable(false);
            }
        }


        // The surety columns are set up before their enablement is applied and the surety entry is
        // filled, so the helper calls work on the final column layout.
        DebtRelateSuretyHelper.initSuretyColumn(getView(),getModel());

        DebtRelateSuretyHelper.initSuretyColumnDisable(getView(),getModel());

        DebtRelateSuretyHelper.fillSuretyEntry(getView(),getModel());

        // 设置大小写格式
        getModel().setValue("lowstr", LcFormResourceEnum.LetterCreditBaseEdit_0.loadKDString());
        getModel().setValue("upperstr", LcFormResourceEnum.LetterCreditBaseEdit_1.loadKDString());
        // Clears the modified flag after the amount-format labels and the other values written
        // during binding, so the form does not count these programmatic writes as user changes.
        getModel().setDataChanged(false);

    }

    /**
     * 受益人类型为组织时，通知行必填
     */
    private void initBenefitType(){
        // The notice bank becomes required only when the beneficiary type is an org ("bos_org");
        // any other value, including empty, removes the requirement.
        String benefitType = (String) getModel().getValue("benefitertype");
        if("bos_org".equals(benefitType)){
            TmcViewInputHelper.registerMustInput(getView(), true, "basenoticebank");
        }else{
            TmcViewInputHelper.registerMustInput(getView(), false, "basenoticebank");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // After a successful audit, a form left on the modify-info tab switches back to the base
        // tab; other operations and failed audits leave the tab as it is.
        if("audit".equals(operateKey) && args.getOperationResult().isSuccess()){
            Tab tab = this.getControl(LetterCreditProp.TABAP);
            if (tab != null && LetterCreditProp.TABPAGE_MODIFYINFO.equals(tab.getCurrentTab())) {
                tab.activeTab(LetterCreditProp.BASE_TABPAGEAP);
            }
        }
    }

    /**
     * 根据应用参数设置业务类型的可选项
     */
    private void setBizTypeEnable() {
        // Skipped when no org is set or when the form was opened for a given letter, because
        // biztype is then fixed by the caller.
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        if (EmptyUtil.isNoEmpty(org)
                && !getView().getFormShowParameter().getCustomParams().containsKey("lettercredit")) {
            boolean isApplyRepeal = LcParameterHelper
                    .getAppBoolParameter(org.getLong("id"), LetterCreditProp.IS_APPLY_REPEAL);
            boolean isApplyClose = LcParameterHelper
                    .getAppBoolParameter(org.getLong("id"), LetterCreditProp.IS_APPLY_CLOSE);
            List<ComboItem> items = new ArrayList<>();
            // Open and edit are always offered; repeal and close are added only when the org's
            // application parameter allows them.
            getView().setEnable(true, "biztype");

            items.add(new ComboItem(new LocaleString(LetterBizTypeEnum.OPEN_CARD.getName()),
                    LetterBizTypeEnum.OPEN_CARD.getValue()));
            items.add(new ComboItem(new LocaleString(LetterBizTypeEnum.EDIT_CARD.getName()),
                    LetterBizTypeEnum.EDIT_CARD.getValue()));

            setBizTypeItems(items, isApplyRepeal, LetterBizTypeEnum.REPEAL_CARD);
            setBizTypeItems(items, isApplyClose, LetterBizTypeEnum.CLOSE_CARD);

            ComboEdit property = this.getControl("biztype");
            property.setComboItems(items);
            Set<String> bizTypes = items.stream().map(o -> o.getValue()).collect(Collectors.toSet());
            String bizType = (String) getModel().getValue("biztype");
            // Falls back to open when the current type is no longer offered. For example, a
            // close-card application whose org turns off the close parameter becomes open-card,
            // and that setValue also runs the biztype branch of propertyChanged.
            if (!bizTypes.contains(bizType)) {
                TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), "lettercredit");
                getModel().setValue("biztype", LetterBizTypeEnum.OPEN_CARD.getValue());
            }
        }
    }

    /**
     * Adds the enum's name and value as a combo item only when the flag is true, so items keep the
     * order of the calls.
     */
    private void setBizTypeItems(List<ComboItem> items, boolean isApply, LetterBizTypeEnum bizTypeEnum) {
        if (isApply) {
            items.add(new ComboItem(new LocaleString(bizTypeEnum.getName()), bizTypeEnum.getValue()));
        }
    }

    /**
     * 业务类型为开证时，隐藏开证单并以开证作为操作事由；否则显示开证单，开证单与操作事由必录并清空
     */
    private void initSetCreditAndReason(){
        // Called when biztype changes or a new bill is created, and unlike setCreditAndReason it
        // also resets values.
        String bizType = (String) getModel().getValue("biztype");
        if(LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)){
            getView().setVisible(false, "lettercredit");
            TmcViewInputHelper.registerMustInput(getView(),false,"applyreason", "lettercredit");
            // The open-card name becomes the reason without marking the form changed, since an
            // open-card application needs no separate reason.
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "applyreason", LetterBizTypeEnum.OPEN_CARD.getName());
            // 切换开证，界面刷新
            DynamicObject letterCredit = (DynamicObject) getModel().getValue("lettercredit");
            // When switching back to open while a letter is still selected, the form is refreshed.
            if (EmptyUtil.isNoEmpty(letterCredit)) {
                getView().invokeOperation("refresh");
            }
        }else{
            // The last non-open type is remembered here, because LetterCreditChgEvt refreshes the
            // form when the letter is cleared and then restores biztype from this cache entry.
            getPageCache().put("biztype", bizType);
            getView().setVisible(true, "lettercredit");
            TmcViewInputHelper.registerMustInput(getView(),true,"applyreason", "lettercredit");
            TmcViewInputHelper.setValWithoutDataChanged(getModel(), "applyreason", "");
            // If a letter was selected, clearing it here reaches LetterCreditChgEvt through
            // propertyChanged, which refreshes and restores the cached biztype.
            getModel().setValue("lettercredit", null);
        }
    }

    /**
     * 根据业务类型设置开证单是否显示及必录
     */
    private void setCreditAndReason(){

        // Used on binding, so it only sets visibility and required flags and never clears saved
        // values.
        String bizType = (String) getModel().getValue("biztype");
        if(LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)){
            getView().setVisible(false, "lettercredit");
            TmcViewInputHelper.registerMustInput(getView(),false,"applyreason", "lettercredit");
        }else{
            getView().setVisible(true, "lettercredit");
            TmcViewInputHelper.registerMustInput(getView(),true,"applyreason", "lettercredit");
            DynamicObject letterCredit = (DynamicObject) getModel().getValue("lettercredit");
            if(EmptyUtil.isNoEmpty(letterCredit)){
                // 开证单已有到单时，授信、开证金额和币别不可编辑
                boolean haveArrival = LetterCreditHelper.isHaveArrival(letterCredit);
                if(haveArrival){
                    getView().setEnable(false, "creditlimit", "creditamount","currency");
                }
            }
        }
    }

    /**
     * 控制开证单、担保合同的选择范围
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        super.beforeF7Select(evt);
        String property = evt.getProperty().getName();
        if("lettercredit".equals(property)){
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter filterParam = showParameter.getListFilterParameter();
            // Filters are appended to the dialog's own filter list, which is modified in place.
            List<QFilter> qFilters = filterParam.getQFilters();

            DynamicObject org = (DynamicObject) getModel().getValue("org");
            // Without an issuing org no list filter can be built, so the dialog is cancelled with
            // an error instead of listing every org's letters.
            if(EmptyUtil.isEmpty(org)){
                getView().showErrorNotification(ResManager.loadKDString("请先填写“开证人”。","BizApplyEdit_2","tmc-lc-formplugin"));
                evt.setCancel(true);
                return;
            }
            Long orgId = org.getLong("id");
            // 按开证人过滤；解除时排除已到单登记的开证单，终止时排除仍有待处理金额的开证单
            QFilter qFilter = new QFilter("org", "=", orgId);

            String bizType = (String) getModel().getValue("biztype");
            // For repeal, every letter that has an arrival in registered status is excluded; the
            // arrival query is not limited to this org, and the org filter on the letter narrows
            // the final result.
            if(LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType)){
                QFilter arrFilter = new QFilter("lettercredit", "!=", null);
                arrFilter.and(new QFilter("arrivalstatus", "=", ArrivalStatusEnum.ARRIVAL_REGISTER.getValue()));
                DynamicObjectCollection arrival = QueryServiceHelper.query("lc_arrival", "lettercredit",
                        arrFilter.toArray());
                if (EmptyUtil.isNoEmpty(arrival)) {
                    Set<Long> collect = arrival.stream().map(s -> s.getLong("lettercredit"))
                            .collect(Collectors.toSet());
                    qFilter.and("id", "not in", collect);
                }
            }else if(LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)){
                QFilter arrFilter = new QFilter("lettercredit", "!=", null);
                DynamicObjectCollection arrival = QueryServiceHelper.query("lc_arrival", "lettercredit,todoamount",
                        arrFilter.toArray());
                if (EmptyUtil.isNoEmpty(arrival)) {
                    Map<Long, List<DynamicObject>> collectMap = arrival.stream()
                            .collect(Collectors.groupingBy(s -> s.getLong("lettercredit")));
                    List<Long> collect = new ArrayList<>(16);
                    for (Map.Entry<Long, List<DynamicObject>> entrySet : collectMap.entrySet()) {
                        BigDecimal todoAmount = entrySet.getValue().stream().map(s -> s.getBigDecimal("todoamount"))
                                .reduce(BigDecimal.ZERO, BigDecimal::add);
                        if (todoAmount.compareTo(BigDecimal.ZERO) != 0) {
                            collect.add(entrySet.getKey());
                        }
                    }
                    if (!collect.isEmpty()) {
                        qFilter.and("id", "not in", collect);
                    }
                }
            }
            // For open-card or any other type, only the org filter is added.
            qFilters.add(qFilter);

            // 开证单控制授权组织范围
            QFilter authMainOrgFilter = TmcOrgDataHelper.getOtherBillAuthMainOrgFilter(
                    getView().getFormShowParameter().getAppId(), "lc_bizapply", "lc_lettercredit");
            // The authorised-org filter is added only when the helper returns one.
            if (authMainOrgFilter != null) {
                qFilters.add(authMainOrgFilter);
            }

        } else if ("suretybill".equals(property)) {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            //控制担保合同的选择范围
            DynamicObject org = (DynamicObject) getModel().getValue("org");
            List<QFilter> filters = new ArrayList<>(2);
            if (EmptyUtil.isNoEmpty(org)) {
                // Without an org, surety contracts of every org stay in scope, subject to the
                // filters below.
                filters.add(new QFilter("org", "=", org.getPkValue()));
            }

            //特殊控制：担保方式不包含担保金额或开证保证金比例为0时不能关联；币别不一致也不能关联
            String guaWay = (String) getModel().getValue("guarantee");
            // The guarantee value is a comma-separated list, and empty pieces from leading or
            // trailing commas are dropped before the lookup.
            List<String> guaWayList = Arrays.stream(guaWay.split(",")).filter(r -> EmptyUtil.isNoEmpty(r)).collect(Collectors.toList());
            BigDecimal proMisRate = (BigDecimal) getModel().getValue("promisrate");
            // A surety contract can be linked only when the guarantee ways include the
            // deposit-amount way and the margin rate is set and non-zero; otherwise the
            // always-false filter "1!=1" leaves the list empty.
            if (!guaWayList.contains(GuaranteeWayEnum.ENSUAMT.getNumberValue()) ||
                    (EmptyUtil.isEmpty(proMisRate) || proMisRate.compareTo(Constants.ZERO) == 0)) {
                filters.add(QFilter.of("1!=1"));
            }

            DynamicObject suretyCur = (DynamicObject) getModel().getValue("suretycur");
            if (EmptyUtil.isNoEmpty(suretyCur)) {
                filters.add(new QFilter("currency", "=", suretyCur.getPkValue()));
            }

            BigDecimal suretyMoney = (BigDecimal) getModel().getValue("suretymoney");
            if (EmptyUtil.isNoEmpty(suretyMoney)) {
                // The contract's remaining amount must cover the current surety money; for
                // example, surety money 500 hides a contract with 400 left.
                filters.add(new QFilter("surplusamount", ">=", suretyMoney));
            }

            //只能选择投资品种未限制关联的担保合同
            QFilter suretyFilter = new QFilter("investvarieties.islimitsurety","=",false);
            // All unrestricted surety contract ids are fetched first and passed as an "in" filter,
            // because the restriction lives on the linked investment variety.
            DynamicObjectCollection suretyIds = QueryServiceHelper.query("fbd_suretybill", "id", new QFilter[]{suretyFilter});
            filters.add(new QFilter("id", "in", suretyIds.stream().map(d->d.getLong("id")).collect(Collectors.toList())));


            logger.info("BizApply suretyBill filters:" + filters.toString());
            // Single selection matches the one-row limit that beforeDoOperation enforces on
            // entry_surety.
            showParameter.setMultiSelect(false);
            showParameter.getListFilterParameter().getQFilters().addAll(filters);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String property = e.getProperty().getName();
        // Only the first change-set entry is read; rowIndex matters only for the suretybill
        // column, and newValue only for suretybill and suretymoney.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (property){
            case "lettercredit":
                this.LetterCreditChgEvt();
                break;
            case "biztype":
                // A type change resets the letter and reason, unlocks the base fields that
                // edit-card locks, and reapplies the surety column enablement.
                this.initSetCreditAndReason();
                this.setInfoEnable(true);
                DebtRelateSuretyHelper.initSuretyColumnDisable(getView(),getModel());
                break;
            case "org":
                this.setBizTypeEnable();
                break;
            case "currency":
                DebtRelateSuretyHelper.initSuretyColumn(getView(),getModel());
                //若币别是由开证单值复制而来，则不触发事件，不然会覆盖从开证单取到的值
                if(!getPageCache().getAll().containsKey("currency")){
                    DebtRelateSuretyHelper.suretyMoneyChgEvt(this.getView(), this.getModel());
                }
                break;
            case "credittype":
            case "bank":
            case "creditamount":
                String bizType = (String) getModel().getValue("biztype");
                // A change to credit type, bank or credit amount drops the selected credit limit
                // only for open-card; other types keep the limit taken from the letter.
                if (LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                    this.clearCreditLimit();
                }
                break;
            case "amountscaleupper":
            case "amount":
                bizType = (String) getModel().getValue("biztype");
                // Open-card recalculates surety money the normal way; other types set the
                // CREDITCHOOSE marker first and use the edit-card calculation, and nothing in this
                // class removes that marker.
                if (LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                    DebtRelateSuretyHelper.suretyMoneyChgEvt(this.getView(), this.getModel());
                } else {
                    getPageCache().put(CREDITCHOOSE, CREDITCHOOSE);
                    DebtRelateSuretyHelper.editCardSuretyMoneyChgEvt(this.getView(), this.getModel());
                }
                break;
            case "benefitertype":
                this.initBenefitType();
                break;
            case "basenoticebank":
                DynamicObject baseNoticeBank = (DynamicObject) getModel().getValue("basenoticebank");
                // The notice bank name is copied into the text field without marking the form
                // changed; clearing the bank leaves the text as it was.
                if(EmptyUtil.isNoEmpty(baseNoticeBank)){
                    TmcViewInputHelper.setValWithoutDataChanged(getModel(),"noticebank", baseNoticeBank.get("name"));
                }
                break;
            case "suretybill":
                entrySuretyChgEvt(rowIndex, newValue);
                break;
            case "guarantee":
                DebtRelateSuretyHelper.initSuretyColumn(getView(),getModel());
                break;
            case "promisrate":
            case "suretycur":
                // Changes to the margin rate or surety currency recalculate surety money for every
                // type except edit-card.
                if (!LetterBizTypeEnum.EDIT_CARD.getValue().equals(getModel().getValue("biztype"))) {
                    DebtRelateSuretyHelper.suretyMoneyChgEvt(this.getView(), this.getModel());
                }
                break;
            case "suretymoney":
                //修改实开信用证金额
                DebtRelateSuretyHelper.actualCreditMoneyChgEvt(this.getView(), this.getModel(), (BigDecimal) newValue);
                break;
            default:
                break;
        }
    }

    private void entrySuretyChgEvt(int rowIndex, Object newValue) {
        // A selected contract is queried again for its amount, currency and remaining amount, and
        // these fill the entry; a cleared contract only empties the three display columns on that
        // row, without firing further change events.
        if (EmptyUtil.isNoEmpty(newValue)) {
            DynamicObject suretyEntry = (DynamicObject) getModel().getValue("suretybill", rowIndex);

            DynamicObject surety = QueryServiceHelper.queryOne("fbd_suretybill",
                    String.join(",", "id", "amount", "currency", "surplusamount"),
                    new QFilter[]{new QFilter("id", "=", suretyEntry.getPkValue())});
            DebtRelateSuretyHelper.fillSuretyEntry(getView(), getModel(), surety);
        } else {
            TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), getModel(), rowIndex,
                    "suretycurrency", "suretyamount", "suretysurplusamount");
        }
    }

    //清空已使用授信
    private void clearCreditLimit(){
        // setValue runs only when a limit is set, so an empty field does not trigger a change
        // event.
        DynamicObject creditLimit = (DynamicObject) getModel().getValue("creditlimit");
        if (EmptyUtil.isNoEmpty(creditLimit)) {
            getModel().setValue("creditlimit", null);
        }
    }

    private void LetterCreditChgEvt(){
        DynamicObject letterCredit_f7 = (DynamicObject) getModel().getValue("lettercredit");
        // Clearing the letter reloads the form, then restores the biztype cached by
        // initSetCreditAndReason and, for edit-card, unlocks the base fields again.
        if(EmptyUtil.isEmpty(letterCredit_f7)){
            // 清空开证单时刷新界面
            getView().invokeOperation("refresh");
            // 重新填充业务类型
            String bizType = getPageCache().get("biztype");
            getModel().setValue("biztype", bizType);
            if(LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)){
                setInfoEnable(true);
            }
            return;
        }

        //清空原分录(合同信息)
        getModel().deleteEntryData("entrys");

        // The letter is loaded in full, including its entries, because the F7 value may not carry
        // every field copied below.
        DynamicObject letterCredit = TmcDataServiceHelper.loadSingle(letterCredit_f7.getLong("id"), "lc_lettercredit");
        //担保方式需要带出来
        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "guarantee", letterCredit.get("guarantee"));

        DataEntityPropertyCollection propertyCol = letterCredit.getDataEntityType().getProperties();
        DataEntityPropertyCollection props = getModel().getDataEntityType().getProperties();
        //字段复制 忽略不能复制字段
        for (IDataEntityProperty prop : propertyCol) {
            // Entry collections are skipped here; only entrys is copied, row by row, below.
            if (prop instanceof EntryProp) {
                continue;
            }
            String propName = prop.getName();
            // A field is copied only when it is not excluded and the application has a property
            // with the same name.
            if (!NO_COPY_PROPERTYS.contains(propName) && props.containsKey(propName)) {
                // Listed fields and the entity's credit-limit field, whose name GuaranteeUseHelper
                // resolves for this form, are written without change events so their copied values
                // are not recalculated.
                if (NO_PROPCHG_PROPERTYS.contains(propName) || propName.equals(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "head_creditlimit"))) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), propName, letterCredit.get(propName));
                }else{
                    // The "currency" marker exists only during this setValue, so the currency
                    // branch of propertyChanged skips its surety recalculation for the copied
                    // value.
                    if("currency".equals(propName)){
                        getPageCache().put("currency", "currency");
                    }
                    getModel().setValue(propName, letterCredit.get(propName));
                    if("currency".equals(propName)){
                        getPageCache().remove("currency");
                    }
                }
            }
        }

        //合同信息分录复制
        DynamicObjectCollection entryCol = letterCredit.getDynamicObjectCollection("entrys");
        // The loop walks this form's entry columns, so a column is copied only when the source
        // entry has a property of the same name and the name is not excluded.
        propertyCol = getModel().getEntryEntity("entrys").getDynamicObjectType().getProperties();
        for (DynamicObject entry : entryCol) {
            int index = getModel().createNewEntryRow("entrys");
            for (IDataEntityProperty prop : propertyCol) {
                if (!NO_COPY_PROPERTYS.contains(prop.getName()) && entry.getDataEntityType().getProperties().containsKey(prop.getName())) {
                    getModel().setValue(prop.getName(), entry.get(prop.getName()), index);
                }
            }
            // The id is reset so the new row does not carry the source row's id, which it keeps
            // as its source entry id instead.
            getModel().setValue("entrys.id", null, index);
            getModel().setValue("entrys.sourceentryid", entry.getPkValue(), index);
        }

        // 复制附件
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("lc_lettercredit",
                letterCredit_f7.getLong("id"), "attachmentpanel");
        if(attachments.size() > 0){
            // 复制附件信息并缓存到页面
            List<Map<String, Object>> attaList = TmcAttachmentHelper.copyAttachment(attachments, "lc_bizapply");
            Map<String, Object> attacheMentInfo = new HashMap<>(16);
            attacheMentInfo.put("attachmentpanel", attaList);
            IPageCache pageCache = this.getView().getPageCache();
            pageCache.put("TampAttCache" + this.getView().getPageId(), SerializationUtils.toJsonString(attacheMentInfo));
            this.getView().updateView("attachmentpanel");
        }



        //业务类型为修改时，基础信息不可编辑
        String bizType = (String) getModel().getValue("biztype");
        // Edit-card locks the base fields and fills the guarantee data; repeal and close instead
        // load the fees still open on the letter.
        if(LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)){
            setInfoEnable(false);
            fillBackLetterOfGuaranteeData();
        } else if (LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType)
                || LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)) {
            loadFeeDetail(letterCredit.getLong("id")); // 获取残留的手续费明细
        }
        // 开证金额扣减已付款金额，最小为0
        if (EmptyUtil.isNoEmpty(getModel().getValue("lettercredit"))) {
            DynamicObjectCollection arrPayBills = QueryServiceHelper.query("lc_arrival", "doneamount",
                    new QFilter[]{new QFilter("lettercredit", "=", ((DynamicObject) getModel().getValue(
                            "lettercredit")).getPkValue()), new QFilter("doneamount", ">", BigDecimal.ZERO)});
            BigDecimal payedAmount = arrPayBills.parallelStream().map(o -> o.getBigDecimal("doneamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            BigDecimal creditAmount = (BigDecimal) getModel().getValue("creditamount");
            creditAmount = creditAmount.subtract(payedAmount);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "creditamount", Constants.ZERO.compareTo(creditAmount) > 0 ? Constants.ZERO : creditAmount);
        }
    }

    private void setInfoEnable(boolean flag){
        // These are the base fields that edit-card keeps fixed to the letter's values.
        getView().setEnable(flag, "bank", "credittype", "org", "currency", "benefitertype", "benefiter", "benefiterother");
    }

    /**
     * 获取残留的手续费明细
     *
     * @param pkId 开证单id
     */
    public void loadFeeDetail(Long pkId) {
        // The fee entry is cleared first, so repeated calls replace the rows, and a letter with no
        // matching fees leaves it empty.
        getModel().deleteEntryData("feedetail");
        // 查询手续费明细数据
        QFilter feeIdFilter = new QFilter("entry.srcbillid", "=", pkId);
        // 联动生成的，或手工、业务补录、批量录入且已审核的手续费
        QFilter feeSourceFilter = new QFilter("feesource", "=", FeeSourceEnum.LINKGEN.getValue())
                .or(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                        .and(new QFilter("feesource", "in", Arrays
                                .asList(FeeSourceEnum.HAND.getValue(), FeeSourceEnum.BIZPATCH.getValue(),
                                        FeeSourceEnum.BATCHINPUT.getValue()))));
        // A fee bill is taken when one of its entries points at this letter and it was generated
        // by linkage, or it is audited and came from manual, business patch or batch input. Rows
        // follow modify time, oldest first.
        DynamicObjectCollection feeBills = QueryServiceHelper
                .query("cfm_feebill", FEEBILL_FIELDS, new QFilter[]{feeIdFilter, feeSourceFilter},
                        "modifytime asc");
        if (EmptyUtil.isEmpty(feeBills)) {
            return;
        }

        // 界面添加分录
        TableValueSetter vs = new TableValueSetter();
        // The field order must match the value order in each addRow call below, because values are
        // matched by position.
        vs.addField("loanbillno")
                .addField("feeproducttype")
                .addField("feescheme")
                .addField("feetype")
                .addField("feepaydate")
                .addField("feecurrency")
                .addField("feeamt")
                .addField("feerate")
                .addField("feesettletype")
                .addField("feeacctbank")
                .addField("feeoppunittype")
                .addField("feeoppunit")
                .addField("feeoppunittext")
                .addField("feeoppacctbank")
                .addField("feeoppbebank")
                .addField("feeissettle")
                .addField("feesource")
                .addField("feeremark")
                .addField("feebillnum")
                .addField("feebillid")
                .addField("feebillentryid")
                .addField("feenumber")
                .addField("excrate");
        for (DynamicObject feeBill : feeBills) {
            vs.addRow(new Object[]{
                    null,
                    getFeeProductTypeNum(feeBill),
                    feeBill.get("feescheme"),
                    feeBill.get("feetype"),
                    feeBill.get("paydate"),
                    feeBill.get("currency"),
                    feeBill.get("entry.feedetailamt"),
                    feeBill.get("amountrate"),
                    feeBill.get("settlementtype"),
                    feeBill.get("feeacctbank"),
                    feeBill.get("oppunittype"),
                    feeBill.get("oppunit"),
                    feeBill.get("oppunittext"),
                    feeBill.get("oppacctbank"),
                    feeBill.get("oppbebank"),
                    feeBill.get("issettle"),
                    feeBill.get("feesource"),
                    feeBill.get("entry.remark"),
                    feeBill.get("billno"),
                    feeBill.get("id"),
                    feeBill.get("entry.id"),
                    EmptyUtil.isNoEmpty(feeBill.get("entry.srcstatus"))
                            || BillStatusEnum.AUDIT.getValue().equals(feeBill.get("billstatus")) ?
                            feeBill.get("billno") : null,
                    feeBill.getBigDecimal("entry.excrate")
            });
        }

        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        model.beginInit();
        // The value of isDataLoaded is read before the batch insert and written back as the
        // data-changed flag afterwards, so this flag is set from isDataLoaded and not from the
        // insert.
        boolean isDataChange = model.isDataLoaded();
        model.batchCreateNewEntryRow("feedetail", vs);
        model.setDataChanged(isDataChange);
        model.endInit();
        // The grid is refreshed explicitly, because rows added between beginInit and endInit do
        // not update the view.
        getView().updateView("feedetail");
    }

    /**
     * 获取手续费明细单的产品类型编码
     *
     * @param feeBill 手续费明细单
     * @return 匹配到的产品类型编码，未匹配时返回空串
     */
    private String getFeeProductTypeNum(DynamicObject feeBill) {
        // String.valueOf turns a missing product type into "null", which matches no enum id, so
        // the method returns an empty string.
        String productTypeId = String.valueOf(feeBill.get("entry.producttype"));
        for (ProductTypeEnum productType : ProductTypeEnum.values()) {
            if (productTypeId.equals(productType.getId())) {
                return productType.getValue();
            }
        }
        return "";
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        super.hyperLinkClick(evt);
        String fieldName = evt.getFieldName();
        switch (fieldName){
            case "suretybill" :
                int rowIndex = evt.getRowIndex();
                // A negative row index means no grid row was clicked, so nothing opens.
                if (rowIndex <= -1){
                    break;
                }
                DynamicObject entry = getModel().getEntryRowEntity("entry_surety", rowIndex);
                DynamicObject suretyBill = entry.getDynamicObject("suretybill");
                // A row whose contract is empty shows a not-found tip instead of opening an empty
                // form.
                if(EmptyUtil.isEmpty(suretyBill)){
                    getView().showTipNotification(
                            ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作。","BizApplyEdit_0","tmc-lc-formplugin"));
                    break;
                }

                // The linked surety contract opens read-only in a new main tab.
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId("fbd_suretybill");
                parameter.setPkId(suretyBill.getLong("id"));
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setStatus(OperationStatus.VIEW);
                getView().showForm(parameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey){
            case "addsuretyentry" :
                // Adding a surety row is cancelled with a tip when entry_surety already has any
                // row, so the entry holds at most one contract.
                if(EmptyUtil.isNoEmpty(getModel().getEntryEntity("entry_surety"))){
                    getView().showTipNotification(
                            ResManager.loadKDString("只能添加一条记录。","BizApplyEdit_1","tmc-lc-formplugin"));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }
}
