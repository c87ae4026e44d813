/*
 * Checks the fee tab that presentation and receipt bills fill from cfm_feebill rows, and the
 * business panel shown with it. setUp saves one org, a CNY currency and four tmc_producttype ids.
 * fee() saves a fee bill whose single entry row points at a source bill and a product type, and
 * fees() reads the feebillnum of each feedetail row in an opened bill. The tests open bills in
 * EDIT status, compare which fee bills appear and in what order, and check the panel; both history
 * forms tried list no fees.
 */
package kd.tmc.lc.formplugin.bill;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FeeTabTest {
    DynamicObject cny;

    @BeforeEach
    void setUp() {
        reset();
        org("O", "CN", "a");
        cny = save("bd_currency", "name", "CNY");
        // Saves product type ids 900001 to 900004 so that fee entries can point at them.
        for (long id = 900001; id <= 900004; id++) {
            save("tmc_producttype", "id", id);
        }
    }

    static void fee(String no, Object src, long type) {
        DynamicObject f = BusinessDataServiceHelper.newDynamicObject("cfm_feebill");
        f.set("billno", no);
        DynamicObject row = f.getDynamicObjectCollection("entry").addNew();
        row.set("srcbillid", src);
        row.set("producttype", type);
        Store.save(f);
    }

    static FormView open(String form, Object pk) {
        return Host.openBill(form, OperationStatus.EDIT, pk, params());
    }

    static List<Object> fees(FormView v) {
        return v.getModel().getEntryEntity("feedetail").stream().map(r -> r.get("feebillnum")).toList();
    }

    /**
     * Checks the panel title and its two labels, compares the amount by BigDecimal equality so
     * scale matters, and checks that the currency is CNY.
     */
    void panel(FormView v, String amt, String cur, String amount) {
        IDataModel m = v.getModel();
        assertEquals(List.of("业务信息", amt, cur), List.of(m.getValue("bizbillname"), m.getValue("bizbillamtlabel"), m.getValue("bizbillcurlabel")));
        assertEquals(new BigDecimal(amount), m.getValue("bizbillamt"));
        assertEquals(cny.getPkValue(), ((DynamicObject) m.getValue("bizbillcur")).getPkValue());
    }

    @Test
    void presentFeeTab() {
        Object p = save("lc_present", "arrivalamount", new BigDecimal("300"), "arrivalcurrency", cny).getPkValue();
        fee("P", p, 900003);
        // Fee X points at another source id and is left out.
        fee("X", 1L, 900003);
        FormView v = open("lc_present", p);
        assertEquals(List.of("P"), fees(v));
        panel(v, "交单金额", "交单币种", "300");
        Object h = save("lc_present_h").getPkValue();
        fee("H", h, 900003);
        // A history presentation shows no fees, even with a fee linked to it.
        assertEquals(List.of(), fees(open("lc_present_h", h)));
    }

    @Test
    void receiptFeeTabAddsAuditedPresentationFees() {
        Object r = save("lc_receipt", "amount", new BigDecimal("500"), "currency", cny).getPkValue();
        Object p = save("lc_present", "lettercredit", r, "billstatus", "C").getPkValue();
        Object q = save("lc_present", "lettercredit", r).getPkValue();
        fee("R", r, 900002);
        fee("P", p, 900003);
        fee("PA", p, 900004);
        fee("Q", q, 900003);
        FormView v = open("lc_receipt", r);
        // The receipt lists its own fee R first and then P from its audited presentation (status
        // C); PA on that presentation, with product type 900004, and Q on the unaudited
        // presentation are left out.
        assertEquals(List.of("R", "P"), fees(v));
        panel(v, "金额", "币种", "500");
        Object h = save("lc_receipt_h").getPkValue();
        fee("H", h, 900002);
        assertEquals(List.of(), fees(open("lc_receipt_h", h)));
    }
}
