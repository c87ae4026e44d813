/*
 * Edits a presentation bill linked to a letter of credit. Choosing a credit copies a fixed set of
 * its fields onto the bill, sets the presenting bank, locks those fields and numbers the arrival
 * lot from the arrival bills that already point at that credit. Clearing the credit refreshes the
 * bill and unlocks the fields. On audit, beforeDoOperation writes into the operate option whether
 * an arrival with the same arrival number already exists. afterDoOperation reads that flag back to
 * tell the user whether an arrival bill was generated, but only when the beneficiary's parameter
 * enables it and the credit's beneficiary is an org. Entry hyperlinks open the linked receipt
 * bill, and the credit picker is narrowed by the main-org authorization filter.
 */
package kd.tmc.lc.formplugin.present;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class PresentBillEdit extends AbstractBillPlugIn implements HyperLinkClickListener, BeforeF7SelectListener{
    @Override
    public void registerListener(EventObject e) {
        EntryGrid entryGrid = this.getView().getControl("entrys");
        // The grid may be missing from the layout, so the listener is only added when the control
        // exists.
        if (entryGrid != null) {
            entryGrid.addHyperClickListener(this);
        }
        BasedataEdit letterCredit = this.getControl("lettercredit");
        // The plugin handles F7 selection for "lettercredit" itself, which lets beforeF7Select add
        // the authorization filter.
        letterCredit.addBeforeF7SelectListener(this);
    }
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propName = args.getProperty().getName();
        switch(propName){
            case "lettercredit":
                LetterCreditChgEvt();
                break;
            case "arrivaltype":
                // Changing the arrival type clears the presenting bank without firing further
                // change events.
                TmcViewInputHelper.setValWithoutDataChanged(getModel(), "presendbank", null);
                break;
            default:
                break;
        }
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        if("audit".equals(op.getOperateKey()))
        {
            // The same option object is read again in afterDoOperation through op.getOption();
            // this is how the existence result reaches the post-audit step.
            checkExistArrivalNo(op.getOption());
        }
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate op = (AbstractOperate)args.getSource();
        if("audit".equals(args.getOperateKey())&&args.getOperationResult().isSuccess()){
            DynamicObject benefitDo = (DynamicObject) this.getModel().getValue("benefiter");
            // 判断是否生成到单
            Long orgId =  EmptyUtil.isNoEmpty(benefitDo) ? benefitDo.getLong("id") : 0L;
            // The "reccomppresent" parameter of the LC app, read for the beneficiary org, decides
            // whether the generation message applies at all.
            boolean recCompPresent = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.LC.getId(), orgId, "reccomppresent");
            DynamicObject relateLetterCreditDo = (DynamicObject)this.getModel().getValue("lettercredit");
            if(recCompPresent && EmptyUtil.isNoEmpty(relateLetterCreditDo)){
                // 受益人机构才执行生成到单单据
                String creditNo = relateLetterCreditDo.getString("number");
                QFilter qFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
                qFilter.and(new QFilter("number", "=", creditNo));
                // The audited credit with the same number is looked up again through
                // "lc_lettercredit_f7" to read its beneficiary type.
                DynamicObject letterCreditDo = TmcDataServiceHelper.loadSingle("lc_lettercredit_f7", qFilter.toArray());
                if(EmptyUtil.isNoEmpty(letterCreditDo)
                        && "bos_org".equals(letterCreditDo.getString("benefitertype"))){
                    // The flag reads as "false" when it was never set, which leads to the success
                    // message.
                    String exists = op.getOption().getVariableValue("existSameCreditNo", "false");
                    if(Boolean.parseBoolean(exists)){
                        this.getView().showTipNotification(ResManager.loadKDString("已有相同编号的到单单据，自动生成失败。","PresentBillEdit_2","tmc-lc-formplugin"));
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("已同时生成到单单据。","PresentBillEdit_3","tmc-lc-formplugin"));
                    }
                }
            }
        }
    }

    private boolean checkExistArrivalNo(OperateOption option) {
        String arrivalNo = (String) this.getModel().getValue("arrivalno");
        QFilter arrivalFilter = new QFilter("arrivalno", "=", arrivalNo);
        boolean exists = TmcDataServiceHelper.exists("lc_arrival", arrivalFilter.toArray());
        // The result is stored as the string "true" or "false", and afterDoOperation turns it back
        // with Boolean.parseBoolean.
        option.setVariableValue("existSameCreditNo", String.valueOf(exists));
        return true;
    }

    private void LetterCreditChgEvt(){
        DynamicObject letterCredit_f7 = (DynamicObject) this.getModel().getValue("lettercredit");
        if(EmptyUtil.isNoEmpty(letterCredit_f7)){
            // The full record is loaded from "lc_receipt" by the picked credit's id, because the
            // F7 value may not carry every field to copy.
            DynamicObject letterCredit = TmcDataServiceHelper.loadSingle(letterCredit_f7.getLong("id"),"lc_receipt");
            DataEntityPropertyCollection propertys = letterCredit.getDataEntityType().getProperties();
            DataEntityPropertyCollection props = this.getModel().getDataEntityType().getProperties();
            for (IDataEntityProperty prop : propertys) {
                // Only names that are both in copyPropertys and defined on this bill are copied,
                // so a field missing on either side is skipped.
                if(this.copyPropertys().contains(prop.getName())&&props.containsKey(prop.getName())){
                    this.getModel().setValue(prop.getName(), letterCredit.get(prop.getName()));
                    if("currency".equals(prop.getName())){
                        // 到单币种默认为开证币种
                        this.getModel().setValue("arrivalcurrency",letterCredit.get(prop.getName()));
                    }
                }
            }
            this.getModel().setValue("presendbank",letterCredit.getDynamicObject("bank"));
            // arrivalcurrency is locked along with the copied fields; bizcontactor,
            // bizcontactinfo, validdate and lastdate are copied but stay editable.
            this.setInfoEnable(false);
            // 设置到单批次
            QFilter qFilter = new QFilter("lettercredit","=",letterCredit.getLong("id"));
            int count = TmcDataServiceHelper.count("lc_arrival",qFilter.toArray());
            // The lot is the count of existing arrivals plus one; for example, two arrival bills
            // already pointing at this credit give lot 3.
            this.getModel().setValue("arrivallot", ++count);
        }
        else{
            // Clearing the credit refreshes the bill and unlocks the fields that were locked when
            // it was set.
            this.getView().invokeOperation("refresh");
            this.setInfoEnable(true);
        }
    }
    private void setInfoEnable(boolean flag){
        this.getView().setEnable(flag, new String[]{
                "org","currency","amount","credittype","isforward",
                "forwarddays","benefitertype","benefiter","benefiterother",
                "arrivalcurrency"});
    }
    //要copy的字段
    protected List copyPropertys(){
        // The method is protected so that a subclass can change which credit fields are copied.
        return Arrays.asList(new String[]{"currency","amount","credittype","isforward",
               "forwarddays","benefitertype","benefiter","benefiterother",
               "bizcontactor","bizcontactinfo","validdate","lastdate"});
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        // The clicked row index is used directly on the "entrys" entry, and its "receiptid" gives
        // the bill to open.
        DynamicObject rowData = this.getModel().getEntryEntity("entrys").get(rowIndex);
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("cas_recbill");//设置单据标识
        showParameter.setPkId(rowData.getLong("receiptid"));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The receipt bill opens in edit state in a new main tab.
        showParameter.setStatus(OperationStatus.EDIT);
        this.getView().showForm(showParameter);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String property = evt.getProperty().getName();
        if("lettercredit".equals(property)){
            QFilter authMainOrgFilter = TmcOrgDataHelper.getOtherBillAuthMainOrgFilter(this.getView().getFormShowParameter().getAppId(), "lc_present", "lc_lettercredit");
            // A null filter leaves the credit picker unrestricted.
            if (authMainOrgFilter != null) {
                ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                ListFilterParameter filterParam = showParameter.getListFilterParameter();
                List<QFilter> qFilters = filterParam.getQFilters();
                qFilters.add(authMainOrgFilter);
            }
        }

    }
}
