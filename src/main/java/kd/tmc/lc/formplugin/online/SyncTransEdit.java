/*
 * Drives a form that collects a date range, an issuing org and a bank type, then runs the
 * "synctrans" sync. The org picker only offers orgs the current user is authorized for. Before
 * "synctrans" runs, validateBeforeSync checks the inputs in a fixed order and cancels the
 * operation on the first failure. After a successful run, the model and "lc_synctrans" are handed
 * to SyncStatusHelper.syncStatus.
 */
package kd.tmc.lc.formplugin.online;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
import kd.tmc.lc.formplugin.helper.SyncStatusHelper;

/**
 * @Description: 线上到单同步编辑页面
 */
public class SyncTransEdit extends AbstractFormPlugin implements BeforeF7SelectListener{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //添加开证人选择事件监听
        BasedataEdit org = this.getControl("org");
        // The plugin itself handles the F7 event for "org", so beforeF7Select below receives it.
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The cast assumes the picker opens as a list; filters added to this list narrow the
        // picker's query.
        List<QFilter> qFilters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
        String field = event.getProperty().getName();

        switch (field) {
            case "org":
                //授权的机构字段，选择的机构范围，设置权限
                String appId = this.getView().getFormShowParameter().getAppId();
                // These are the orgs authorized for the current user on "lc_onlineresult" within
                // this app.
                List<Long> authOrgList = TmcOrgDataHelper.getNewAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, "lc_onlineresult", "47150e89000000ac");
                // A null list adds no filter, so every org is offered; an empty list still adds an
                // "in" filter.
                if (authOrgList != null)
                    qFilters.add(new QFilter("id", "in", authOrgList));
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 获取操作的标识
        String operateKey  = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey){
            case "synctrans":
                // Only "synctrans" is validated; other operations pass through unchecked.
                this.validateBeforeSync(args);
                break;
                default:
                    break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result stops here, so statuses are only synced after the operation
        // succeeded.
        if (EmptyUtil.isEmpty(operationResult) || !operationResult.isSuccess()) {
            return;
        }
        switch (args.getOperateKey()) {
            case "synctrans":
                SyncStatusHelper.syncStatus(this.getModel(),"lc_synctrans");
                break;
            default:
                break;
        }

    }

    // 同步到单服务前，数据校验
    private void validateBeforeSync(BeforeDoOperationEventArgs args) {
        //开始日期
        Date startDate = (Date) this.getModel().getValue("startdate");
        // Each check shows one tip, cancels the operation and returns at once, so the user sees
        // only the first problem found.
        if (EmptyUtil.isEmpty(startDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("开始日期不能为空。","SyncTransEdit_0", "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
        //结束日期
        Date endDate = (Date) this.getModel().getValue("enddate");
        if (EmptyUtil.isEmpty(endDate)) {
            this.getView().showTipNotification(ResManager.loadKDString("结束日期不能为空。","SyncTransEdit_1", "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
        //开始日期先于或等于结束日期
        if (startDate.compareTo(endDate) > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("开始日期应早于或等于结束日期。","SyncTransEdit_2", "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }

        //开证人
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        // The org check runs only after both dates are valid, so its tip never appears together
        // with a date tip.
        if (EmptyUtil.isEmpty(org)) {
            this.getView().showTipNotification(ResManager.loadKDString("开证人不能为空。","SyncTransEdit_3", "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
        //银行类别
        DynamicObject bankType = (DynamicObject) this.getModel().getValue("banktype");
        // The bank type is checked last; when it is present the method returns without cancelling
        // and the operation continues.
        if (EmptyUtil.isEmpty(bankType)) {
            this.getView().showTipNotification(ResManager.loadKDString("银行类别不能为空。","SyncTransEdit_4", "tmc-lc-formplugin"));
            args.setCancel(true);
            return;
        }
    }
}
