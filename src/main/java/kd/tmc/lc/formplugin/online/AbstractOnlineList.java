/*
 * Loads online-channel bills into a dynamic list grid, "entryentity", and drives the operations
 * run on them. Filter-panel events turn column defaults or submitted values into serialized
 * QFilter strings kept in the page cache under "qfilters". fillPageData combines those with fixed
 * bank-status, channel and authorized-main-org filters, runs the query and bulk-fills the grid.
 * Each operation runs in two phases: beforeDoOperation validates the selection and may store ids
 * as operation variables, and afterDoOperation reads them to reload the grid, open the modify form
 * or open the record list. Subclasses supply the caption, query fields, modify form id, show type
 * and filter column names.
 */
package kd.tmc.lc.formplugin.online;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.dync.AbstractTmcDyncListPlugin;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

public abstract class AbstractOnlineList extends AbstractTmcDyncListPlugin implements HyperLinkClickListener {

    /**
     * Replaced on every filterContainerInit; initFilterItem, removeSpareFilter and
     * removeFastFilterColumns dereference it, so they need a container init to have happened
     * first.
     */
    protected FilterContainerInitArgs initArgs;

    /**
     * Key under which the JSON id set travels from validateBeforeModifyStatus, through the
     * operation variables, into showModifyPage and then to the modify form as a custom param.
     */
    private static final String FILTERED_DATA = "filterdData";
    private static final String BILL_TYPE = "billtype";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        EntryGrid entrysGrid = this.getControl("entryentity");
        // Without this registration hyperLinkClick never fires for the grid.
        entrysGrid.addHyperClickListener(this);
    }

    public void filterContainerInit(final FilterContainerInitEvent evt) {
        this.initArgs = new FilterContainerInitArgs(evt);

        // The "isFirstInit" page-cache flag makes the default filter build and the first load run
        // once per page; later container inits only replace initArgs.
        if (EmptyUtil.isEmpty(getPageCache().get("isFirstInit"))) {
            this.getPageCache().put("isFirstInit", "true");
            this.initFilterItem();
            this.fillPageData();
        }
    }

    @Override
    public void filterSearchClickEvent(final SearchClickEvent evt) {
        super.filterSearchClickEvent(evt);
        // Column defaults are rebuilt first, but the cache entry is then dropped, so only the
        // submitted values count; when they yield no filters, no "qfilters" entry remains and
        // fillPageData applies just its fixed filters.
        initFilterItem();
        this.getPageCache().remove("qfilters");
        Map<String, List<Map<String, List<Object>>>> filterMap = evt.getFilterValues();
        List<String> commonFilterColumns = getCommonFilterMainPart();
        List<String> filterJsonList = OnlineServiceHelper.getDynamicListFilters(filterMap, commonFilterColumns);
        if (EmptyUtil.isNoEmpty(filterJsonList)) {
            this.getPageCache().put("qfilters", SerializationUtils.toJsonString(filterJsonList));
        }
        fillPageData();
    }

    @Override
    public void hyperLinkClick(final HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        // Only the billno column opens a form; links in other columns are ignored.
        if (StringUtils.equals(fieldName, "billno")) {
            DynamicObject entryRowEntity = getModel().getEntryRowEntity("entryentity", evt.getRowIndex());
            BillShowParameter parameter = new BillShowParameter();
            parameter.setStatus(OperationStatus.VIEW);
            parameter.setFormId(this.getEntityName());
            // Opens the clicked row's bill by its id, read-only, in a new main tab, with the
            // custom param FROM_CHGONLINE set to "true".
            parameter.setPkId(entryRowEntity.getLong("id"));
            parameter.setCaption(getEntityCaption());
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setCustomParam("FROM_CHGONLINE", "true");
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void filterContainerBeforeF7Select(final BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        switch (fieldName) {
            case "bank.id": {
                // Limits the bank selector to enabled bd_finorginfo records; with a limit of -1
                // all matching keys are fetched and become an "id in" filter.
                QFilter qFilter = new QFilter("enable", "=", "1");
                List<Object> list = QueryServiceHelper.queryPrimaryKeys("bd_finorginfo", new QFilter[]{qFilter}, "", -1);
                args.getQfilters().add(new QFilter("id", "in", list));
                break;
            }
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Each key maps to a check that may cancel the operation; afterDoOperation continues the
        // same keys only after a successful result.
        switch (operate.getOperateKey()) {
            case "syncstatus":
                setSelectRow(args, operate);
                break;
            case "modifystatus":
                validateBeforeModifyStatus(args);
                break;
            case "modifyrecord":
                validateBeforeViewRecord(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        OperationResult operationResult = eventArgs.getOperationResult();
        // Cancelled or failed operations stop here, so nothing is reloaded or opened.
        if (EmptyUtil.isEmpty(operationResult) || !operationResult.isSuccess()) {
            return;
        }
        switch (eventArgs.getOperateKey()) {
            case "syncstatus":
                refreshData();
                break;
            case "modifystatus":
                // Depends on the FILTERED_DATA variable written by validateBeforeModifyStatus in
                // the before-phase.
                showModifyPage(eventArgs);
                break;
            case "modifyrecord":
                // Uses the first selected id; validateBeforeViewRecord has already cancelled
                // unless exactly one row was selected.
                showModifyRecord();
                break;
            case "refresh":
                this.fillPageData();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "synctrans":
                this.fillPageData();
                break;
            // "modifystatus" is the callback id set in showModifyPage; invoking "refresh" reaches
            // fillPageData through afterDoOperation.
            case "modifystatus": {
                this.getView().invokeOperation("refresh");
                break;
            }
            default:
                break;
        }
    }

    protected abstract String getEntityCaption();

    protected abstract String[] getQueryAttributes();

    protected abstract String getModifyFormId();

    protected abstract ShowType getShowType();

    protected abstract List<String> getCommonFilterColumns();

    protected abstract List<String> getCommonFilterMainPart();

    /**
     * 填充界面数据
     */
    protected void fillPageData() {
        // Fixed filters keep bank statuses OS, BP, TS, TF and NC on the online channel; cached
        // panel filters are appended, and the authorized main-org filter is added only when the
        // helper returns one.
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(new QFilter("bebankstatus", "in", new String[]{BeBillStatusEnum.OS.getValue(), BeBillStatusEnum.BP.getValue(), BeBillStatusEnum.TS.getValue(), BeBillStatusEnum.TF.getValue(), BeBillStatusEnum.NC.getValue()}));
        qFilters.add(new QFilter("tradechannel", "=", TradeChannelEnum.ONLINE.getValue()));
        if (!CollectionUtils.isEmpty(getQFilterFromPagCache())) {
            qFilters.addAll(getQFilterFromPagCache());
        }
        QFilter mainOrgFilter = TmcOrgDataHelper.getAuthMainOrgFilter(this.getView().getFormShowParameter().getAppId(), this.getEntityName());
        if (mainOrgFilter != null) {
            qFilters.add(mainOrgFilter);
        }
        DataSet dataSet = QueryServiceHelper.queryDataSet(
                "queryLcOnlineData",
                this.getEntityName(),
                String.join(",", getQueryAttributes()),
                qFilters.toArray(new QFilter[0]), "billno desc");
        // Re-sorts by getOrderField, whose default matches the query's "billno desc" but which
        // subclasses may override.
        try (dataSet; DataSet ordered = dataSet.orderBy(getOrderField())) {
            batchInsertListData(ordered);
        }
    }

    protected void refreshData() {
        EntryGrid entry = this.getControl("entryentity");
        // With nothing selected the grid is not reloaded at all.
        int[] rows = entry.getSelectRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        // Ids are captured before the reload because fillPageData replaces the grid rows, and old
        // row indexes may then point at other bills.
        List<Long> selectedIdList = new ArrayList<>(rows.length);
        for (int index : rows) {
            selectedIdList.add((Long) this.getModel().getValue("id", index));
        }
        fillPageData();
        reSelectData(selectedIdList);
    }

    /**
     * 通过数据ID集合，重新选中数据行
     */
    private void reSelectData(final List<Long> selectDataIds) {
        if (EmptyUtil.isEmpty(selectDataIds)) {
            return;
        }
        EntryGrid entry = this.getControl("entryentity");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        List<Integer> selectIndexs = new ArrayList<>();
        // Matching by id keeps a bill selected even if its position changed; bills the new query
        // no longer returns stay unselected. Example: selected ids [7, 9] and reloaded row ids [9,
        // 3, 7] give indexes [0, 2].
        for (int i = 0; i < entryEntity.size(); i ++) {
            if (selectDataIds.contains(entryEntity.get(i).getLong("id"))){
                selectIndexs.add(i);
            }
        }
        int[] selectIndexArr = selectIndexs.stream().mapToInt(Integer::intValue).toArray();
        entry.selectRows(selectIndexArr, 0);
    }

    /**
     * 初始化高级过滤字段
     */
    protected void initFilterItem() {
        // Trims the panel to the configured columns first, so only those columns' defaults can
        // become filters.
        this.removeSpareFilter();
        removeFastFilterColumns();
        IPageCache pageCache = this.getPageCache();
        List<String> filterJsonList = new ArrayList<>();
        this.initArgs.getFilterContainerInitEvent().getSchemeFilterColumns().clear();
        List<FilterColumn> commonFilterColumns = this.initArgs.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            List<Object> defaultValues = commonFilterColumn.getDefaultValues();
            // Columns without default values contribute nothing.
            if (EmptyUtil.isEmpty(defaultValues)) {
                continue;
            }
            // The main-org column is matched by its name path but filtered by id: blank defaults
            // are dropped and the rest parsed as Long, so defaults ["101", ""] give "org.id in
            // [101]"; a non-numeric default throws NumberFormatException.
            if (StringUtils.equals(this.getBillMainBizOrg() + ".name", fieldName)) {
                Object[] orgList = defaultValues.stream().filter(v -> StringUtils.isNotEmpty(v.toString())).map(v -> Long.valueOf(v.toString())).toArray();
                filterJsonList.add(new QFilter(this.getBillMainBizOrg() + ".id", "in", orgList).toSerializedString());
            } else if (StringUtils.equals(fieldName, "bebankstatus")) {
                filterJsonList.add(new QFilter("bebankstatus", "in", defaultValues).toSerializedString());
            } else if (StringUtils.equals(fieldName, "bizdate")) {
                // Date-range conversion is left to the helper; a null result adds no filter.
                QFilter bizDateFilter = OnlineServiceHelper.getDateQfilter(fieldName, defaultValues);
                if (EmptyUtil.isNoEmpty(bizDateFilter)) {
                    filterJsonList.add(bizDateFilter.toSerializedString());
                }
            }
        }
        // Always writes the entry, as an empty JSON list when no default applies.
        pageCache.put("qfilters", SerializationUtils.toJsonString(filterJsonList));
    }

    protected void removeFastFilterColumns() {
        List<FilterColumn> fastFilterColumns = this.initArgs.getFastFilterColumns();
        List<String> columns = getFastFilterColumns();
        // The default getFastFilterColumns returns an empty list, which leaves fast filters
        // untouched; a non-empty list keeps only the named fields.
        if (EmptyUtil.isEmpty(columns)) {
            return;
        }
        fastFilterColumns.removeIf(v -> !columns.contains(v.getFieldName()));
    }

    /**
     * 返回快速过滤字段列表
     */
    protected List<String> getFastFilterColumns() {
        return new ArrayList<>(8);
    }

    /**
     * 设置列表选中行数据
     */
    private void setSelectRow(final BeforeDoOperationEventArgs args, final AbstractOperate operate) {
        // No selection cancels silently; more than one row cancels with a tip; exactly one id is
        // written as a one-element JSON array to the "selectRowId" operation variable.
        List<Long> selectedIdList = this.getSelectedIdList();
        if (EmptyUtil.isEmpty(selectedIdList)) {
            args.setCancel(true);
            return;
        }
        if (selectedIdList.size() > 1) {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据进行处理。",
                    "AbstractOnlineList_3", "tmc-lc-formplugin"));
            return;
        }
        operate.getOption().setVariableValue("selectRowId", SerializationUtils.toJsonString(selectedIdList.toArray(new Long[0])));
    }

    private void showModifyPage(final AfterDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        Map<String, String> opMap = formOperate.getOption().getVariables();
        String filteredData = opMap.get(FILTERED_DATA);
        // An empty or missing variable means the before-phase produced no ids, so no form opens.
        if (EmptyUtil.isEmpty(filteredData)) {
            return;
        }
        // Opens the modify form in ADDNEW status with the id JSON and this list's entity name as
        // "billtype"; closing it fires closedCallBack with "modifystatus".
        FormShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(getModifyFormId());
        showParameter.getOpenStyle().setShowType(this.getShowType());
        showParameter.getCustomParams().put(FILTERED_DATA, filteredData);
        showParameter.getCustomParams().put(BILL_TYPE, this.getEntityName());
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setCloseCallBack(new CloseCallBack(this, "modifystatus"));
        this.getView().showForm(showParameter);
    }

    private void showModifyRecord() {
        ListShowParameter showParameter = new ListShowParameter();
        // Shows the modify form's bills in the generic bos_list, limited to those whose entry
        // srcid is the selected bill's id.
        showParameter.setBillFormId(getModifyFormId());
        showParameter.setFormId("bos_list");
        showParameter.getOpenStyle().setShowType(this.getShowType());
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        qFilters.add(new QFilter("entryentity.srcid", "=", getSelectedIdList().get(0)));
        this.getView().showForm(showParameter);
    }

    private void validateBeforeModifyStatus(final BeforeDoOperationEventArgs args) {
        List<Long> selectedIdList = this.getSelectedIdList();
        if (EmptyUtil.isEmpty(selectedIdList)) {
            args.setCancel(true);
            return;
        }
        String entityName = this.getEntityName();
        // For lc_arrival the acceptance status and operation type are also loaded, because
        // accept-type arrivals are judged by acceptbebankstatus instead of bebankstatus.
        String selectProp = "lc_arrival".equals(entityName) ? "id,bebankstatus,acceptbebankstatus,opetype" : "id,bebankstatus";
        DynamicObjectCollection billCols = QueryServiceHelper.query(entityName, selectProp, new QFilter[]{new QFilter("id", "in", selectedIdList)});
        // If none of the selected ids still exist, the operation is cancelled with a tip.
        if (EmptyUtil.isEmpty(billCols)) {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请检查。",
                    "AbstractOnlineList_0", "tmc-lc-formplugin"));
            return;
        }
        Set<Long> needIdSet = new HashSet<>(billCols.size());
        for (DynamicObject bizBill : billCols) {
            // Only bills whose relevant status is NC are kept; selecting three bills with one at
            // NC lets the operation continue with just that id.
            if ("lc_arrival".equals(entityName) && ArrivalWayEnum.ACCEPT.getValue().equals(bizBill.getString("opetype"))) {
                if (StringUtils.equals(BeBillStatusEnum.NC.getValue(), bizBill.getString("acceptbebankstatus"))) {
                    needIdSet.add(bizBill.getLong("id"));
                }
            } else {
                if (StringUtils.equals(BeBillStatusEnum.NC.getValue(), bizBill.getString("bebankstatus"))) {
                    needIdSet.add(bizBill.getLong("id"));
                }
            }
        }
        if (EmptyUtil.isEmpty(needIdSet)) {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager.loadKDString("请选择操作状态为交易未确认的单据。",
                    "AbstractOnlineList_1", "tmc-lc-formplugin"));
            return;
        }
        ((FormOperate) args.getSource()).getOption().setVariableValue(FILTERED_DATA, SerializationUtils.toJsonString(needIdSet));
    }

    private void validateBeforeViewRecord(final BeforeDoOperationEventArgs args) {
        // No selection cancels silently; more than one row shows a tip and cancels, so
        // showModifyRecord always sees exactly one id.
        List<Long> selectedIdList = this.getSelectedIdList();
        if (EmptyUtil.isEmpty(selectedIdList)) {
            args.setCancel(true);
            return;
        }
        if (selectedIdList.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据操作。",
                    "AbstractOnlineList_2", "tmc-lc-formplugin"));
            args.setCancel(true);
        }
    }

    protected void batchInsertListData(final DataSet dataSet) {
        String[] queryAttributes = getQueryAttributes();
        List<Map<String, Object>> dataList = new ArrayList<>(queryAttributes.length);
        Iterator<Row> iterator = dataSet.iterator();
        // Copies every row into a map keyed by the same attribute strings passed to the query,
        // then fills the grid from the whole list in one call.
        while (iterator.hasNext()) {
            Map<String, Object> rowMap = new HashMap<>(queryAttributes.length);
            Row row = iterator.next();
            for (int i = 0; i < queryAttributes.length; i++) {
                rowMap.put(queryAttributes[i], row.get(queryAttributes[i]));
            }
            dataList.add(rowMap);
        }
        TmcViewInputHelper.batchFillEntity("entryentity", (AbstractFormDataModel) this.getModel(), dataList, true);
        // Pushes the refilled entries to the client; the model change alone does not redraw the
        // grid.
        this.getView().updateView("entryentity");
    }

    protected void removeSpareFilter() {
        List<FilterColumn> commonFilterColumns = this.initArgs.getFilterContainerInitEvent().getCommonFilterColumns();
        List<String> commonFilterNames = this.getCommonFilterColumns();
        // Drops every common filter column not named by getCommonFilterColumns.
        commonFilterColumns.removeIf(v -> !commonFilterNames.contains(v.getFieldName()));
    }

    /**
     * Main-org field used by initFilterItem: "org.name" is matched on the panel and "org.id" is
     * filtered.
     */
    protected String getBillMainBizOrg(){
        return "org";
    }

    protected String[] getOrderField() {
        return new String[]{"billno desc"};
    }
}
