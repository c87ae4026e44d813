// The stand-in host's view: one open form or list, its controls, plug-ins and state, and the user's actions on it.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterContainer;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterChangeMainOrgEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.MainOrgChangeListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Imitates an open form or list in memory: user actions are method calls, and shown forms,
 * notifications, confirms, closing and returned data are only recorded for reading back rather
 * than shown.
 */
public class FormView implements IFormView {
    private static int pages;
    private final Metadata meta;
    private final FormShowParameter parameter;
    private final boolean list;
    private final String pageId = "page" + (++pages);
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Boolean> mustInput = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> confirms = new ArrayList<>();
    private ConfirmCallBackListener confirmListener;
    private boolean closed;
    private Object returnData;
    private FilterContainerInitEvent filterEvent;

    FormView(Metadata meta, FormShowParameter parameter, boolean list) {
        this.meta = meta;
        this.parameter = parameter;
        this.list = list;
        this.model = new AbstractFormDataModel(meta.getType(), this::firePropertyChanged) {
        };
        DynamicObjectType type = meta.getType();
        for (IDataEntityProperty prop : type.getProperties()) {
            addControl((DynamicProperty) prop, type.getMainOrg());
        }
        for (EntryProp entry : type.getEntries()) {
            for (IDataEntityProperty prop : entry.getItemType().getProperties()) {
                addControl((DynamicProperty) prop, null);
            }
        }
        meta.getControls().forEach((key, kind) -> controls.put(key, "daterange".equals(kind) ? new DateRangeEdit(key, this)
                : "tab".equals(kind) ? new Tab(key, this) : new Control(key, this)));
        controls.put("filtercontainerap", new FilterContainer("filtercontainerap", this));
        controls.put("billlistap", new BillList("billlistap", this));
        for (String name : list ? meta.getListPlugins() : meta.getPlugins()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + name, e);
            }
        }
    }

    private void addControl(DynamicProperty prop, String mainOrg) {
        String key = prop.getName();
        String kind = prop.getKind();
        controls.putIfAbsent(key, "text".equals(kind) ? new TextEdit(key, this)
                : "ref".equals(kind) ? (key.equals(mainOrg) ? new MainOrgEdit(key, this) : new BasedataEdit(key, this))
                : "date".equals(kind) ? new DateEdit(key, this)
                : "combo".equals(kind) || "mulcombo".equals(kind) ? new ComboEdit(key, this)
                : "entry".equals(kind) ? new EntryGrid(key, this) : new Control(key, this));
    }

    /**
     * Raises registerListener, then new-data or bind events, then filter init; the platform raises
     * more events on opening, such as preOpenForm.
     */
    void start() {
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.registerListener(e));
        if (list) {
            model.createNewData();
            loadRows();
            FilterContainerInitArgs args = new FilterContainerInitArgs(filterEvent());
            plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                    .forEach(p -> ((AbstractListPlugin) p).filterContainerInit(args));
            return;
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        newOrLoad(pk);
        if (!meta.getCommonFilters().isEmpty() || !meta.getFastFilters().isEmpty()) {
            FilterContainerInitEvent event = filterEvent();
            getControl("filtercontainerap").getListeners("filter").forEach(l -> ((FilterListener) l).filterContainerInit(event));
        }
    }

    private void newOrLoad(Object pk) {
        EventObject e = new EventObject(this);
        if (pk == null || Store.load(meta.getType().getName(), pk) == null) {
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(e));
        } else {
            // Loading an existing record raises no afterLoadData here, unlike the platform.
            model.load(pk);
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        model.setDataChanged(false);
    }

    private void loadRows() {
        BillList billList = getControl("billlistap");
        billList.getRows().clear();
        Store.loadAll(meta.getType().getName()).forEach(o -> billList.getRows().add(o.getPkValue()));
    }

    private FilterContainerInitEvent filterEvent() {
        List<FilterColumn> common = new ArrayList<>();
        for (String field : meta.getCommonFilters()) {
            CommonFilterColumn column = new CommonFilterColumn(field);
            if (("org.name".equals(field) || "org.id".equals(field)) && RequestContext.get().getOrgId() != 0) {
                column.setDefaultValue(String.valueOf(RequestContext.get().getOrgId()));
            }
            common.add(column);
        }
        List<FilterColumn> fast = new ArrayList<>();
        meta.getFastFilters().forEach(field -> fast.add(new FilterColumn(field)));
        return filterEvent = new FilterContainerInitEvent(common, fast);
    }

    private void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        // Each call wraps the same map, so values last only as long as this view object, not in
        // the platform's server-side page cache.
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void remove(String key) {
                cache.remove(key);
            }

            public Map<String, String> getAll() {
                return cache;
            }
        };
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return meta.getType().getName();
    }

    /**
     * States are only recorded; a row state, such as row 2 of qty, is stored under qty#2.
     */
    private static void put(Map<String, Boolean> states, Boolean value, String suffix, String... keys) {
        for (String key : keys) {
            states.put(key + suffix, value);
        }
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        put(visible, value, "", keys);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        put(enable, value, "", keys);
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        put(enable, value, "#" + row, keys);
    }

    @Override
    public void setMustInput(boolean value, String... keys) {
        put(mustInput, value, "", keys);
    }

    @Override
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    @Override
    public Boolean getEnable(String key, int row) {
        return enable.get(key + "#" + row);
    }

    @Override
    public Boolean getMustInput(String key) {
        return mustInput.get(key);
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        // Errors land in the same list as tips, so a reader cannot tell them apart.
        tips.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        confirms.add(message);
        // Only the latest listener is kept, so answerConfirm answers the most recent confirm.
        confirmListener = listener;
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    /** Runs an operation as the platform does: null when a plug-in cancelled it before it ran. */
    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        FormOperate operate = new FormOperate(key, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = runOperation(key, option);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    /**
     * Operations run against the in-memory store, not the platform's operation pipeline. The key
     * maps through the metadata's operations, else stands for itself; refresh and newentry:
     * operations are handled here, so an operation newentry:entryentity adds a row to entryentity.
     * Save, submit and audit store the bill first, and a bill's primary key is passed only when
     * opened by a BillShowParameter and its id is nonzero.
     */
    private OperationResult runOperation(String key, OperateOption option) {
        String operation = meta.getOperations().getOrDefault(key, key);
        if ("refresh".equals(key) || operation.startsWith("newentry:")) {
            if (list) {
                loadRows();
            } else if ("refresh".equals(key)) {
                newOrLoad(model.getDataEntity().getPkValue());
            } else {
                model.createNewEntryRow(operation.substring("newentry:".length()));
            }
            OperationResult result = new OperationResult();
            result.setSuccess(true);
            return result;
        }
        List<Object> pks = new ArrayList<>();
        if (list) {
            ((BillList) getControl("billlistap")).getSelectedRows().forEach(r -> pks.add(r.getPrimaryKeyValue()));
        } else {
            DynamicObject data = model.getDataEntity();
            if ("save".equals(key) || "submit".equals(key) || "audit".equals(key)) {
                Store.save(data);
            }
            if (parameter instanceof BillShowParameter && data.getLong("id") != 0) {
                pks.add(data.getPkValue());
            }
        }
        OperationResult result = OperationServiceHelper.executeOperate(key, meta.getType().getName(), pks.toArray(), option);
        if (!list && !pks.isEmpty() && ("submit".equals(key) || "audit".equals(key))) {
            // Copies billstatus from the stored record into the open data, so the form shows the
            // status the operation left in the store.
            model.getDataEntity().set("billstatus", Store.load(meta.getType().getName(), pks.get(0)).get("billstatus"));
        }
        return result;
    }

    /** A list redraws its rows from the store. */
    @Override
    public void updateView() {
        // A form view is not redrawn here, unlike on the platform.
        if (list) {
            loadRows();
        }
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        // Only marks the view closed.
        closed = true;
    }

    // ---- what the user does on this view ----

    public void click(String key) {
        Control control = getControl(key);
        control.getListeners("click").forEach(l -> ((ClickListener) l).click(new EventObject(control)));
    }

    /** Opens the F7 list of a reference field (multi-select on an entry column): the shown list parameter, or null when a plug-in cancelled it. */
    public ListShowParameter f7(String key) {
        DynamicProperty prop = (DynamicProperty) model.getProperty(key);
        String ref = prop.getRefEntity();
        // A reference starting with @ names the field whose value is the entity to list.
        ListShowParameter shown = ShowFormHelper.createShowListForm(
                ref.startsWith("@") ? (String) model.getValue(ref.substring(1)) : ref, !meta.getType().getProperties().containsKey(key));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(getControl(key), prop, shown);
        getControl(key).getListeners("f7").forEach(l -> ((BeforeF7SelectListener) l).beforeF7Select(event));
        if (event.isCancel()) {
            return null;
        }
        shownForms.add(shown);
        return shown;
    }

    public void pick(String key, Object pk) {
        model.setValue(key, pk);
    }

    public void changeMainOrg(Object pk) {
        String mainOrg = meta.getType().getMainOrg();
        model.setValue(mainOrg, pk);
        Control control = getControl(mainOrg);
        control.getListeners("mainorg").forEach(l -> ((MainOrgChangeListener) l)
                .afterChangeMainOrg(new AfterChangeMainOrgEventArgs(control)));
    }

    public void hyperLinkClick(String grid, String field, int row) {
        Control control = getControl(grid);
        control.getListeners("hyperlink").forEach(l -> ((HyperLinkClickListener) l)
                .hyperLinkClick(new HyperLinkClickEvent(control, field, row)));
    }

    public HyperLinkClickArgs listHyperLinkClick(String field, Object pk) {
        BillList billList = getControl("billlistap");
        billList.setFocusRowPkId(pk);
        // A pk not among the loaded rows gives row index -1.
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(billList, field, billList.getRows().indexOf(pk)));
        plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                .forEach(p -> ((AbstractListPlugin) p).billListHyperLinkClick(args));
        return args;
    }

    public void select(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk, null));
        }
        ((BillList) getControl("billlistap")).setSelectedRows(rows);
    }

    public void selectRows(int... rows) {
        ((EntryGrid) getControl("entryentity")).selectRows(rows, 0);
    }

    public void search(Map<String, List<Map<String, List<Object>>>> filterValues) {
        SearchClickEvent event = new SearchClickEvent(filterValues);
        getControl("filtercontainerap").getListeners("filter").forEach(l -> ((FilterListener) l).filterSearchClickEvent(event));
    }

    public BeforeFilterF7SelectEvent filterF7(String fieldName) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(fieldName);
        getControl("filtercontainerap").getListeners("filter").forEach(l -> ((FilterListener) l).filterContainerBeforeF7Select(event));
        return event;
    }

    public void closeChild(FormShowParameter shown, Object data) {
        CloseCallBack callBack = shown.getCloseCallBack();
        ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), data));
    }

    public void answerConfirm(MessageBoxResult result) {
        ((AbstractFormPlugin) confirmListener.getPlugin())
                .confirmCallBack(new MessageBoxClosedEvent(this, confirmListener.getCallBackId(), result));
    }

    // ---- what a reader of this view sees ----

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getConfirms() {
        return confirms;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** The filter panel's columns as the plug-ins left them after its init. */
    public FilterContainerInitEvent getFilterEvent() {
        return filterEvent;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }
}
