// Stand-in for the treasury library's view helper: must-input, visible and enabled flags and quiet value setting.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {
    public static void registerMustInput(IFormView view, boolean mustInput, String... keys) {
        view.setMustInput(mustInput, keys);
    }

    public static void registerVisibleStatus(IFormView view, String[] keys, boolean visible) {
        view.setVisible(visible, keys);
    }

    /** Disables the keys when the field's value is one of the values, enables them otherwise. */
    public static void registerDisableStatus(IFormView view, IDataModel model, String[] keys, String field, String[] values) {
        view.setEnable(!Arrays.asList(values).contains(String.valueOf(model.getValue(field))), keys);
    }

    /** setValue with its events, the data-changed flag kept as it was. */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        boolean changed = model.isDataChanged();
        model.setValue(key, value);
        model.setDataChanged(changed);
    }

    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String key, Object value) {
        model.beginInit();
        model.setValue(key, value);
        model.endInit();
        view.updateView(key);
    }

    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, String... keys) {
        for (String key : keys) {
            setValWithoutPropChgEvt(view, model, key, null);
        }
    }

    public static void clearValWithoutPropChgEvt(IFormView view, IDataModel model, int row, String... keys) {
        model.beginInit();
        for (String key : keys) {
            model.setValue(key, null, row);
        }
        model.endInit();
        for (String key : keys) {
            view.updateView(key);
        }
    }

    /** False with a tip naming the empty keys by their display names. */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean showTip, String... keys) {
        List<String> empty = new ArrayList<>();
        for (String key : keys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                empty.add(model.getProperty(key).getDisplayName().toString());
            }
        }
        if (showTip && !empty.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请填写：%s", "TmcViewInputHelper_0", "tmc-fbp-common", String.join("、", empty)));
        }
        return empty.isEmpty();
    }

    /** Rows of maps into the entry, the values keyed by field name; clear empties the entry first. */
    public static void batchFillEntity(String entry, AbstractFormDataModel model, List<Map<String, Object>> rows, boolean clear) {
        if (clear) {
            model.deleteEntryData(entry);
        }
        for (Map<String, Object> values : rows) {
            DynamicObject row = model.getEntryEntity(entry).addNew();
            values.forEach((field, value) -> {
                DynamicProperty prop = row.getDataEntityType().getProperty(field);
                if (prop != null) {
                    row.set(field, prop.convert(value));
                }
            });
        }
    }
}
