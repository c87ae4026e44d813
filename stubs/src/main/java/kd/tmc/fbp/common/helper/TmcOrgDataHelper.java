// Stand-in for the treasury library's org permissions: the current user is authorized for every stored org; bank orgs have fisbankroll.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOrgDataHelper {
    public static DynamicObject getOrgById(Long orgId) {
        return TmcDataServiceHelper.loadSingle(orgId, "bos_org");
    }

    /** {@code <entity's main org> in <authorized org ids>}, null when the entity has no main org. */
    public static QFilter getAuthMainOrgFilter(String appId, String entity) {
        String mainOrg = Metadata.get(entity).getType().getMainOrg();
        return mainOrg == null ? null : new QFilter(mainOrg, QCP.in, QueryServiceHelper.queryPrimaryKeys("bos_org", null, "", -1));
    }

    public static QFilter getOtherBillAuthMainOrgFilter(String appId, String srcEntity, String targetEntity) {
        return getAuthMainOrgFilter(appId, targetEntity);
    }

    public static List<Long> getNewAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        return QueryServiceHelper.queryPrimaryKeys("bos_org", new QFilter("fisbankroll", QCP.equals, true).toArray(), "", -1)
                .stream().map(pk -> (Long) pk).collect(Collectors.toList());
    }

    /** The org when the user is authorized for it (it is stored), else null. */
    public static DynamicObject getCurrentAuthPermOrg(String appId, String entity, String permItem, long orgId) {
        return getOrgById(orgId);
    }
}
