// Stand-in for the treasury library's data service: loads, existence checks and counts over the store.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    /** Loads the whole object, which carries the listed fields too. */
    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return loadSingle(pk, entity);
    }

    /** The first object that matches the filters, or null. */
    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entity, filters, "", 1);
        return pks.isEmpty() ? null : loadSingle(pks.get(0), entity);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        return loadSingle(entity, filters);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return QueryServiceHelper.exists(entity, filters);
    }

    public static int count(String entity, QFilter[] filters) {
        return QueryServiceHelper.queryPrimaryKeys(entity, filters, "", -1).size();
    }
}
