/*
 * Supplies the present bill's fee-entry tab with key and label pairs for its amount and currency
 * fields, and loads fee details only when the form's entity is not lc_present_h. In each pair, the
 * left side is the model field key and the right side is a localized label from the
 * tmc-lc-formplugin resource.
 */
package kd.tmc.lc.formplugin.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.formplugin.common.feedetail.AbstractBizBillFeeTabEdit;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 交单处理费用录入插件类
 */
public class PresentBizBillFeeTabEdit  extends AbstractBizBillFeeTabEdit {
    private static Log logger = LogFactory.getLog(PresentBizBillFeeTabEdit.class);

    @Override
    @SuppressWarnings("unchecked")
    public Pair<String, String> getBizBillFeeAmtFieldProp() {
        // 业务金额标识,业务金额
        return Pair.of("arrivalamount", ResManager.loadKDString("交单金额", "PresentBizBillFeeTabEdit_01", "tmc-lc-formplugin"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Pair<String, String> getBizBillCurrencyFieldProp() {
        // 业务币种标识,业务币种
        return Pair.of("arrivalcurrency", ResManager.loadKDString("交单币种", "PresentBizBillFeeTabEdit_02", "tmc-lc-formplugin"));
    }

    /**
     * 加载费用明细数据
     */
    @Override
    public void loadFeeDetail() {
        String entityName = this.getModel().getDataEntityType().getName();
        // For lc_present_h, only a log line is written and no fee detail is loaded. Any other
        // entity name, including null, which the literal-first equals tolerates, falls through to
        // the inherited loading.
        if("lc_present_h".equals(entityName)) {
            logger.info("交单处理历史已经存数据库,不从费用明细单据中加载(覆盖此方法,空实现)");
        }else {
           super.loadFeeDetail();
        }

    }
}
