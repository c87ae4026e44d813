// Stand-in for the platform's form data model: holds the form's data object, resolves field keys and fires changes.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Store;

public abstract class AbstractFormDataModel implements IDataModel {
    private final DynamicObjectType type;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private String lastEntry;
    private int initDepth;
    private boolean dataChanged;
    private boolean dataLoaded;

    protected AbstractFormDataModel(DynamicObjectType type, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.listener = listener;
    }

    public void createNewData() {
        data = type.newObject();
        String mainOrg = type.getMainOrg();
        if (mainOrg != null && RequestContext.get().getOrgId() != 0) {
            data.set(mainOrg, RequestContext.get().getOrgId());
        }
        loaded();
    }

    public void load(Object pk) {
        data = Store.load(type.getName(), pk);
        if (data == null) {
            throw new IllegalArgumentException(type.getName() + " " + pk + " is not stored");
        }
        loaded();
    }

    private void loaded() {
        currentRows.clear();
        lastEntry = null;
        dataChanged = false;
        dataLoaded = true;
    }

    /** The entry that holds a key ("entry.field", or a field found in the entries), null for a header field. */
    private String entryOf(String key, boolean rowGiven) {
        int dot = key.indexOf('.');
        if (dot > 0) {
            return key.substring(0, dot);
        }
        if (!rowGiven && type.getProperty(key) != null) {
            return null;
        }
        String found = null;
        for (EntryProp entry : type.getEntries()) {
            if (entry.getItemType().getProperty(key) != null && (found == null || entry.getName().equals(lastEntry))) {
                found = entry.getName();
            }
        }
        if (found == null && type.getProperty(key) == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + key);
        }
        return found;
    }

    private static String fieldOf(String key) {
        return key.substring(key.indexOf('.') + 1);
    }

    private DynamicObject target(String entry, int row) {
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject target = target(entryOf(key, row >= 0), row);
        return target == null ? null : target.get(fieldOf(key));
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key, row >= 0);
        DynamicObject target = target(entry, row);
        if (target == null) {
            return;
        }
        String field = fieldOf(key);
        DynamicProperty prop = target.getDataEntityType().getProperty(field);
        if (value instanceof String && "ref".equals(prop.getKind()) && !((String) value).isEmpty()) {
            value = Long.valueOf((String) value);
        }
        Object oldValue = target.get(field);
        target.set(field, prop.convert(value));
        Object newValue = target.get(field);
        int index = row;
        if (entry != null) {
            index = getEntryEntity(entry).indexOf(target);
            currentRows.put(entry, index);
            lastEntry = entry;
        }
        if (initDepth == 0 && !same(oldValue, newValue)) {
            dataChanged = true;
            listener.accept(new PropertyChangedArgs(prop,
                    new ChangeData[]{new ChangeData(Math.max(index, 0), newValue)}));
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.addNew();
        currentRows.put(entry, rows.size() - 1);
        lastEntry = entry;
        if (initDepth == 0) {
            dataChanged = true;
        }
        return rows.size() - 1;
    }

    public void batchCreateNewEntryRow(String entry, TableValueSetter vs) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        List<String> fields = vs.getFields();
        for (Object[] values : vs.getRows()) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < fields.size(); i++) {
                row.set(fields.get(i), row.getDataEntityType().getProperty(fields.get(i)).convert(values[i]));
            }
        }
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        currentRows.put(entry, -1);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return target(entry, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, getEntryRowCount(entry) > 0 ? 0 : -1);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        if (type.getProperty(key) != null) {
            return type.getProperty(key);
        }
        for (EntryProp entry : type.getEntries()) {
            boolean named = !key.contains(".") || key.startsWith(entry.getName() + ".");
            if (named && entry.getItemType().getProperty(fieldOf(key)) != null) {
                return entry.getItemType().getProperty(fieldOf(key));
            }
        }
        return null;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }
}
