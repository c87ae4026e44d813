/*
 * Drives the list of online arrival query records. It trims the filter panel, opens the matching
 * arrival bill when the lcbillno link is clicked, and opens a modal sync form for arrquery,
 * refreshing the list once that form closes. Before downloadfile runs, it checks the selected
 * record's file list, download status and per-file results. When every file has already
 * downloaded, it cancels the operation and asks the user. A Yes answer runs the download from
 * confirmCallBack. A successful arrregister redraws the view.
 */
package kd.tmc.lc.formplugin.online;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcListPlugin;
import kd.tmc.fbp.webapi.ebentity.biz.arrival.FileListResponseDetail;
import kd.tmc.lc.common.enums.FileDownloadStatusEnum;

public class ArriveOnlineQueryList extends AbstractTmcListPlugin {


    /**
     * 过滤面板初始化加载
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The parent runs first so its filter columns already exist when they are pruned and the
        // org default is cleared.
        super.filterContainerInit(args);
        //移除不必须要的过滤条件
        removeSpareFilter(args);
        setOrgDefValue(args);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        // Only lcbillno is handled; other hyperlinks are not cancelled and keep their default
        // behaviour.
        switch (fieldName) {
            case "lcbillno":
                showArrivalBill(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // arrquery only opens the dialog and does not cancel, so the operation itself still goes
        // ahead; downloadfile may be cancelled by the checks.
        switch (operate.getOperateKey()) {
            case "arrquery":
                showQueryForm();
                break;
            case "downloadfile":
                validateBeforeDownload(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        String callBackId = evt.getCallBackId();
        switch (callBackId) {
            case "CONFIRM_DOWNLOAD":
                // Only Yes continues. The download starts here through the service helper because
                // beforeDoOperation already cancelled the view's own downloadfile call before
                // showing this confirm.
                if (MessageBoxResult.Yes.equals(evt.getResult())) {
                    TmcOperateServiceHelper.execOperate("downloadfile", "lc_arronlineresult", new Object[]{getSelectedId()}, OperateOption.create());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result leaves the view as it is.
        if (EmptyUtil.isEmpty(operationResult) || !operationResult.isSuccess()) {
            return;
        }
        AbstractOperate operate = (AbstractOperate) args.getSource();
        switch (operate.getOperateKey()) {
            case "arrregister":
                getView().updateView();
                break;
            default:
                break;
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        // The action id matches the CloseCallBack set in showQueryForm, so only closing that
        // dialog triggers the refresh that shows newly synced records.
        if ("arrquery".equals(actionId)) {
            getView().invokeOperation("refresh");
        }
    }

    private void showQueryForm() {
        FormShowParameter showForm = new FormShowParameter();
        showForm.setFormId("lc_arrsynctrans");
        showForm.getOpenStyle().setShowType(ShowType.Modal);
        // The "arrquery" action id is what closedCallBack checks to refresh the list.
        showForm.setCloseCallBack(new CloseCallBack(this, "arrquery"));
        getView().showForm(showForm);
    }

    private void showArrivalBill(HyperLinkClickArgs event) {
        // Cancels the default link handling so that only the arrival bill form opens.
        event.setCancel(true);
        BillList source = (BillList) event.getHyperLinkClickEvent().getSource();
        Object rowPkId = source.getFocusRowPkId();

        // Reads the focused row again by primary key, because the record may have been deleted
        // since the list loaded; in that case a tip is shown instead.
        DynamicObject arrOnline = QueryServiceHelper.queryOne("lc_arronlineresult", "lcbillno", new QFilter[]{new QFilter("id", QCP.equals, rowPkId)});
        if (EmptyUtil.isEmpty(arrOnline)) {
            getView().showTipNotification(ResManager.loadKDString("到单记录查询单中数据已不存在，请检查。", "ArriveOnlineQueryList_1", "tmc-lc-formplugin"));
            return;
        }
        // Matches lc_arrival by billno equal to the record's lcbillno, with no row limit (-1). If
        // several bills match, the first key returned is opened.
        List<Object> arrivalIds = QueryServiceHelper.queryPrimaryKeys("lc_arrival", new QFilter[]{new QFilter("billno", QCP.equals, arrOnline.getString("lcbillno"))}, "", -1);
        if (EmptyUtil.isEmpty(arrivalIds)) {
            getView().showTipNotification(ResManager.loadKDString("到单处理单数据不存在，请检查。", "ArriveOnlineQueryList_2", "tmc-lc-formplugin"));
            return;
        }

        BillShowParameter showForm = new BillShowParameter();
        showForm.setFormId("lc_arrival");
        showForm.setPkId(arrivalIds.get(0));
        showForm.setStatus(OperationStatus.VIEW);
        showForm.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(showForm);

    }

    /**
     * 移除初始化常用过滤条件中，父单据自带的部分过滤条件
     */
    protected void removeSpareFilter(FilterContainerInitArgs args) {
        FilterContainerInitEvent initEvent = args.getFilterContainerInitEvent();
        List<FilterColumn> commonFilterColumns = initEvent.getCommonFilterColumns();
        // removeIf edits the event's own column lists in place, so the removed filters never reach
        // the panel.
        commonFilterColumns.removeIf(v -> "createtime".equals(v.getFieldName()));
        List<FilterColumn> fastFilterColumns = initEvent.getFastFilterColumns();
        fastFilterColumns.removeIf(v -> "billno".equals(v.getFieldName()));
    }

    /**
     * 业务组织控件设置为无默认值
     */
    private void setOrgDefValue(FilterContainerInitArgs args) {
        //过滤条件面板设置默认过滤条件
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // Every common column is cast to CommonFilterColumn. The loop stops at the first org.id
        // column, and the empty default leaves the org filter unset.
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commonFilter = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilter.getFieldName();
            if ("org.id".equals(fieldName)) {
                commonFilter.setDefaultValue("");
                break;
            }
        }
    }

    private void validateBeforeDownload(BeforeDoOperationEventArgs args) {
        Long selectedId = getSelectedId();
        // With no selected row the operation is cancelled without a message.
        if (EmptyUtil.isEmpty(selectedId)) {
            args.setCancel(true);
            return;
        }
        DynamicObject arrOnline = QueryServiceHelper.queryOne("lc_arronlineresult", "filelist_tag,filestatus,filelistres_tag", new QFilter[]{new QFilter("id", QCP.equals, selectedId)});
        if (EmptyUtil.isEmpty(arrOnline)) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("到单记录查询单中数据已不存在，请检查。", "ArriveOnlineQueryList_1", "tmc-lc-formplugin"));
            return;
        }
        String fileListStr = arrOnline.getString("filelist_tag");
        if (EmptyUtil.isEmpty(fileListStr)) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("文件列表为空，无需下载。", "ArriveOnlineQueryList_3", "tmc-lc-formplugin"));
            return;
        }
        // A record still downloading is refused so that two downloads of the same record do not
        // overlap.
        if (FileDownloadStatusEnum.isDownloading(arrOnline.getString("filestatus"))) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("文件正在下载中，请稍后再试。", "ArriveOnlineQueryList_4", "tmc-lc-formplugin"));
            return;
        }
        String fileResStr = arrOnline.getString("filelistres_tag");
        // With no per-file results yet, nothing has been tried, so the download goes ahead
        // uncancelled.
        if (EmptyUtil.isEmpty(fileResStr)) {
            return;
        }
        List<FileListResponseDetail> fileResList = JSONArray.parseArray(fileResStr, FileListResponseDetail.class);
        // Counts files whose download flag is false. For example, 3 results all true give failNum
        // 0, so the download is cancelled and the user is asked. If one result is false, failNum
        // is 1 and the download proceeds without asking.
        long failNum = fileResList.stream().filter(r -> !r.getDownLoad()).count();
        if (failNum == 0) {
            args.setCancel(true);
            getView().showConfirm(ResManager.loadKDString("文件已全部下载成功，是否继续下载？", "ArriveOnlineQueryList_5", "tmc-lc-formplugin"), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("CONFIRM_DOWNLOAD", this));
        }
    }

}
