/*
 * Loads the base data the letter forms fill from: users, beneficiaries, banks and accounts.
 */
package kd.tmc.lc.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BaseDataHelper {

    public static DynamicObject getUserInfo(Long userId) {
        return BusinessDataServiceHelper.loadSingle(userId, "bos_user");
    }

    /**
     * 受益人类型即受益人的基础资料实体
     */
    public static DynamicObject getInfoByBenefiterType(String entity, Long pk) {
        // The benefitertype value itself is the entity to load from, for example bos_org on the
        // seeded letters.
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    public static DynamicObject getBeBankInfo(Long bankId) {
        // Loaded from bd_bebank, the entity the business application's basenoticebank picks from
        // in the tests.
        return BusinessDataServiceHelper.loadSingle(bankId, "bd_bebank");
    }

    /**
     * 组织的默认收款账户，没有时为 null
     */
    public static DynamicObject getDefaultRecAccount(Long orgId) {
        // Matches accounts whose company is the org and that are flagged as the default receiving
        // account.
        QFilter filter = new QFilter("company", QCP.equals, orgId);
        filter.and("isdefaultrec", QCP.equals, Boolean.TRUE);
        return TmcDataServiceHelper.loadSingle("bd_accountbanks", filter.toArray());
    }
}
