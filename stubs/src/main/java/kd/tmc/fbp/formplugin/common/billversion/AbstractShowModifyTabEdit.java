// Stand-in for the treasury library's modify-tab plug-in: lists how the bill differs from the record it changes.
package kd.tmc.fbp.formplugin.common.billversion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractShowModifyTabEdit extends AbstractBillPlugIn {
    private static final List<String> NOT_COMPARED = Arrays.asList("id", "seq", "billno", "billstatus");

    protected abstract String getModifyTabProp();

    protected abstract String getModifyEntryProp();

    protected abstract String getModifyEntryFieldProp();

    protected abstract String getModifyEntryBeforeProp();

    protected abstract String getModifyEntryAfterProp();

    /** Entry name to the field that matches its rows with those of the compared record. */
    protected abstract Map<String, String> getEntryPropAndEntryKey();

    /** The record the bill changes; null when there is nothing to compare. */
    protected abstract DynamicObject getCommPareInfo();

    protected void setLoadEntryLists(List<Map<String, Object>> entryLists) {
    }

    /** The display text of a combo value, null to show the raw value. */
    protected Object getComboEditValue(String key, String value) {
        return null;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        List<Map<String, Object>> lines = new ArrayList<>();
        DynamicObject old = getCommPareInfo();
        if (old != null) {
            DynamicObject bill = getModel().getDataEntity();
            compare(bill, old, "", null, lines);
            getEntryPropAndEntryKey().forEach((entry, key) -> compareEntry(bill, old, entry, key, lines));
            setLoadEntryLists(lines);
        }
        IDataModel model = getModel();
        String entry = getModifyEntryProp();
        model.beginInit();
        model.deleteEntryData(entry);
        for (Map<String, Object> line : lines) {
            int row = model.createNewEntryRow(entry);
            line.forEach((field, value) -> model.setValue(entry + "." + field, value, row));
        }
        model.endInit();
        getView().updateView(entry);
        getView().setVisible(!lines.isEmpty(), getModifyTabProp());
    }

    private void compare(DynamicObject now, DynamicObject old, String prefix, String skip, List<Map<String, Object>> lines) {
        for (IDataEntityProperty p : now.getDataEntityType().getProperties()) {
            String name = p.getName();
            String kind = ((DynamicProperty) p).getKind();
            if (NOT_COMPARED.contains(name) || name.equals(skip) || "entry".equals(kind)
                    || !old.getDataEntityType().getProperties().containsKey(name) || key(old.get(name)).equals(key(now.get(name)))) {
                continue;
            }
            boolean combo = kind.endsWith("combo");
            lines.add(line(prefix + p.getDisplayName(), show(name, old.get(name), combo), show(name, now.get(name), combo)));
        }
    }

    /** Rows matched by the key field (or the key naming the old row's id): changed fields, added and removed rows. */
    private void compareEntry(DynamicObject bill, DynamicObject old, String entry, String keyField, List<Map<String, Object>> lines) {
        if (!bill.getDataEntityType().getProperties().containsKey(entry) || !old.getDataEntityType().getProperties().containsKey(entry)) {
            return;
        }
        String caption = bill.getDataEntityType().getProperty(entry).getDisplayName().toString();
        List<DynamicObject> oldRows = new ArrayList<>(old.getDynamicObjectCollection(entry));
        List<DynamicObject> rows = bill.getDynamicObjectCollection(entry);
        for (int i = 0; i < rows.size(); i++) {
            Object k = rows.get(i).get(keyField);
            DynamicObject match = EmptyUtil.isEmpty(k) ? null : oldRows.stream()
                    .filter(o -> key(k).equals(key(o.get(keyField))) || key(k).equals(key(o.getPkValue()))).findFirst().orElse(null);
            if (match == null) {
                lines.add(line(ResManager.loadKDString("%s(新增)", "AbstractShowModifyTabEdit_0", "tmc-fbp-formplugin", caption), null, null));
            } else {
                oldRows.remove(match);
                compare(rows.get(i), match, caption + "[" + (i + 1) + "].", keyField, lines);
            }
        }
        oldRows.forEach(o -> lines.add(line(ResManager.loadKDString("%s(删除)", "AbstractShowModifyTabEdit_1", "tmc-fbp-formplugin", caption), null, null)));
    }

    private Map<String, Object> line(String field, String before, String after) {
        Map<String, Object> line = new HashMap<>();
        line.put(getModifyEntryFieldProp(), field);
        line.put(getModifyEntryBeforeProp(), before);
        line.put(getModifyEntryAfterProp(), after);
        return line;
    }

    private String show(String name, Object value, boolean combo) {
        Object text = combo ? getComboEditValue(name, (String) value) : null;
        if (text != null) {
            return text.toString();
        }
        if (value instanceof DynamicObject o && o.getDataEntityType().getProperty("name") != null) {
            return o.getString("name");
        }
        return key(value);
    }

    /** A comparable text: a reference by its pk, a decimal without trailing zeros, a date by its day. */
    private static String key(Object value) {
        if (value instanceof DynamicObject o) {
            return key(o.getPkValue());
        }
        if (value instanceof BigDecimal b) {
            return b.stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date d) {
            return String.format("%tF", d);
        }
        return value == null ? "" : value.toString();
    }
}
