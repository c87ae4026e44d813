/*
 * Letter-of-credit lookups shared by the edit plug-ins: default bill type, arrivals of a letter,
 * the letter's amount raised by its upper scale, and the letter or its history record.
 */
package kd.tmc.lc.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class LetterCreditHelper {

    /**
     * 设置默认单据类型
     */
    public static void setDefaultBillType(IDataModel model) {
        // The bill's own entity name is the form id, so lc_bizapply finds the bos_billtype seeded
        // with billformid lc_bizapply and isdefault true.
        QFilter filter = new QFilter("billformid", QCP.equals, model.getDataEntityType().getName());
        filter.and("isdefault", QCP.equals, Boolean.TRUE);
        DynamicObject billType = QueryServiceHelper.queryOne("bos_billtype", "id", filter.toArray());
        // Without a default bill type the field keeps whatever value it had.
        if (billType != null) {
            model.setValue("billtype", billType.getLong("id"));
        }
    }

    public static boolean isHaveArrival(DynamicObject letter) {
        // Any arrival referencing the letter counts, whatever its status or amounts.
        return QueryServiceHelper.exists("lc_arrival", new QFilter("lettercredit", QCP.equals, letter.getPkValue()).toArray());
    }

    /**
     * 开证金额按上浮比例(%)上浮后的金额
     */
    public static BigDecimal getAmount(DynamicObject bill) {
        BigDecimal amount = bill.getBigDecimal("amount");
        // Example: amount 1000 with amountscaleupper 10 gives 1000 × 10 = 10000, moved two places
        // left to 100, so 1100.
        return amount.add(amount.multiply(bill.getBigDecimal("amountscaleupper")).movePointLeft(2));
    }

    /**
     * 已付款到单金额加上 amount 是否达到上浮后的开证金额
     */
    public static boolean checkPayamount(DynamicObject letter, BigDecimal amount) {
        // The reduce starts from the given amount and adds each arrival's doneamount: 500 plus
        // arrivals of 300 and 200 gives 1000.
        BigDecimal paid = QueryServiceHelper.query("lc_arrival", "doneamount",
                new QFilter("lettercredit", QCP.equals, letter.getPkValue()).toArray())
                .stream().map(a -> a.getBigDecimal("doneamount")).reduce(amount, BigDecimal::add);
        // Reaching the raised amount exactly also returns true.
        return paid.compareTo(getAmount(letter)) >= 0;
    }

    public static DynamicObject getLetterInfo(Long id, boolean history) {
        return BusinessDataServiceHelper.loadSingle(id, history ? "lc_lettercredit_h" : "lc_lettercredit");
    }
}
