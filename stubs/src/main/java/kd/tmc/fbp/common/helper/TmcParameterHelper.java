// Stand-in for the treasury library's app parameters: a stored bos_appparam row (app, org, key, value), false when absent.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcParameterHelper {
    public static boolean getAppBoolParameter(String appId, Long orgId, String key) {
        QFilter filter = new QFilter("app", QCP.equals, appId).and("org", QCP.equals, orgId).and("key", QCP.equals, key);
        DynamicObject param = QueryServiceHelper.queryOne("bos_appparam", "value", filter.toArray());
        return param != null && Boolean.parseBoolean(param.getString("value"));
    }
}
