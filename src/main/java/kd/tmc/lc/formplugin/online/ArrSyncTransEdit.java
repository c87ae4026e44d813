/*
 * Validates and runs a "synctrans" request whose issuer, bank type and date range are entered on
 * the form. The org selector is limited to bank orgs the current user is authorized for, and
 * changing org or bank type clears creditno. Before the operation the inputs are checked in a
 * fixed order, and the first failure cancels it with a tip. After a successful run
 * SyncStatusHelper.syncStatus is called with the form model and "lc_arrsynctrans".
 */
package kd.tmc.lc.formplugin.online;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.helper.OnlineServiceHelper;
import kd.tmc.lc.formplugin.helper.SyncStatusHelper;

public class ArrSyncTransEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(final EventObject e) {
        BasedataEdit org = this.getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // The selector's list filters are edited in place, so added QFilters apply to the org list
        // that opens.
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
        String field = beforeF7SelectEvent.getProperty().getName();
        switch (field) {
            case "org": {
                String appId = this.getView().getFormShowParameter().getAppId();
                // Authorized bank org ids for the current user, this app and lc_arronlineresult; a
                // null result leaves the selector unfiltered.
                List<Long> authOrgList = TmcOrgDataHelper.getNewAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, "lc_arronlineresult", "47150e89000000ac");
                if (authOrgList != null){
                    qFilters.add(new QFilter("id", "in", authOrgList));
                }
                break;
            }
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        String field = e.getProperty().getName();
        switch (field) {
            case "org":
            case "banktype":
                // Clears creditno whenever org or bank type changes, so a credit number picked
                // under the old values is not kept.
                getModel().setValue("creditno", null);
                break;
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate)args.getSource()).getOperateKey();
        switch (operateKey) {
            case "synctrans":
                validateBeforeSync(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        // Cancelled or failed syncs skip the status sync.
        if (EmptyUtil.isEmpty(operationResult) || !operationResult.isSuccess()) {
            return;
        }

        switch (args.getOperateKey()) {
            case "synctrans":
                SyncStatusHelper.syncStatus(this.getModel(), "lc_arrsynctrans");
                break;
            default:
                break;
        }
    }

    private void validateBeforeSync(final BeforeDoOperationEventArgs args) {
        // Checks run in order: start date, end date, start not after end, bank type, single-day
        // range for CCB_BANKTYPE, then org; each failure returns right after cancelling.
        Date startDate = (Date)this.getModel().getValue("startdate");
        if (EmptyUtil.isEmpty(startDate)) {
            getView().showTipNotification(ResManager.loadKDString("开始日期不能为空。", "SyncTransEdit_0",
                    "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
        Date endDate = (Date)this.getModel().getValue("enddate");
        if (EmptyUtil.isEmpty(endDate)) {
            getView().showTipNotification(ResManager.loadKDString("结束日期不能为空。", "SyncTransEdit_1",
                    "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
        // Equal dates pass, so a one-day range is allowed.
        if (startDate.compareTo(endDate) > 0) {
            getView().showTipNotification(ResManager.loadKDString("开始日期应早于或等于结束日期。", "SyncTransEdit_2",
                    "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
        DynamicObject bankType = (DynamicObject)this.getModel().getValue("banktype");
        if (EmptyUtil.isEmpty(bankType)) {
            getView().showTipNotification(ResManager.loadKDString("银行类别不能为空。", "SyncTransEdit_4",
                    "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
        // For the bank type whose id equals OnlineServiceHelper.CCB_BANKTYPE, compareTo must be 0,
        // so the two Date values must be the same instant; start 1st and end 3rd passes the
        // previous check but fails here.
        if (OnlineServiceHelper.CCB_BANKTYPE.longValue() == bankType.getLong("id")) {
            if (startDate.compareTo(endDate) != 0) {
                getView().showTipNotification(ResManager.loadKDString("银行类别为建设银行时，开始日期与截止日期应相等。", "SyncTransEdit_5",
                        "tmc-lc-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        DynamicObject org = (DynamicObject)this.getModel().getValue("org");
        if (EmptyUtil.isEmpty(org)) {
            getView().showTipNotification(ResManager.loadKDString("开证人不能为空。", "SyncTransEdit_3",
                    "tmc-lc-formplugin"));
            // Last check, so no return is needed after cancelling.
            args.setCancel(true);
        }
    }
}
