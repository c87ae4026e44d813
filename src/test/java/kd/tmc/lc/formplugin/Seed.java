package kd.tmc.lc.formplugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Seeds the stand-in store for the tests: records, dates and custom parameters. */
public final class Seed {
    private Seed() {
    }

    /** An empty store, no recorded operations, no current user or org. */
    public static void reset() {
        Store.clear();
        OperationServiceHelper.RUNS.clear();
        RequestContext.get().setOrgId(0);
        RequestContext.get().setCurrUserId(0);
    }

    /** Saves a new record of the entity with the given field, value pairs (references as objects or pks). */
    public static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            o.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    /** A stored org in a stored country, made the current org. */
    public static DynamicObject org(String name, String country, String address) {
        DynamicObject org = save("bos_org", "name", name, "country", save("bd_country", "name", country),
                "contactaddress", address, "fisbankroll", true);
        RequestContext.get().setOrgId(org.getLong("id"));
        return org;
    }

    public static Date date(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets field, value pairs on the form as a user types them; "yyyy-MM-dd" text becomes a date. */
    public static void set(FormView view, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            view.getModel().setValue((String) keysAndValues[i],
                    value instanceof String s && s.matches("\\d{4}-\\d{2}-\\d{2}") ? date(s) : value);
        }
    }

    /** A form value, references as their pk. */
    public static Object val(FormView view, String key) {
        Object value = view.getModel().getValue(key);
        return value instanceof DynamicObject d ? d.getPkValue() : value;
    }

    public static Map<String, Object> params(Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }
}
