/*
 * Checks the modify tab of an lc_bizapply of type edit, which lists each field that differs from
 * the linked letter of credit. setUp saves a credit and an apply under one org whose amount,
 * guarantee and beneficiary differ. lines() flattens the entry_modifyinfo rows into a map from
 * field to a before>after string. The tests open the bill in EDIT status through Host, compare
 * those maps for header fields, entry rows and fee detail, and check when the tab is hidden.
 */
package kd.tmc.lc.formplugin.apply;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BizApplyModifyEditTest {
    /**
     * Primary key of the apply saved in setUp, reopened by each test.
     */
    Object pk;

    @BeforeEach
    void setUp() {
        reset();
        DynamicObject org = org("总部", "中国", "上海");
        DynamicObject sup = save("bd_supplier", "name", "供方");
        DynamicObject lc = save("lc_lettercredit", "org", org, "amount", new BigDecimal("100"), "guarantee", ",credit,",
                "benefitertype", "bos_org", "benefiter", org, "lowstr", "下限", "upperstr", "上限");
        DynamicObject a = save("lc_bizapply", "org", org, "biztype", "edit", "lettercredit", lc, "amount",
                new BigDecimal("200.00"), "guarantee", ",pledge,", "benefitertype", "bd_supplier", "benefiter", sup,
                "lowstr", "下限", "upperstr", "上限");
        pk = a.getPkValue();
    }

    Map<String, String> lines(FormView v) {
        // Rows with the same modifyfield overwrite each other in this map, so a duplicate would
        // show only its last row.
        Map<String, String> m = new HashMap<>();
        v.getModel().getEntryEntity("entry_modifyinfo").forEach(r -> m.put(r.getString("modifyfield"),
                r.getString("modifybefore") + ">" + r.getString("modifyafter")));
        return m;
    }

    @Test
    void modifyTab() {
        FormView v = Host.openBill("lc_bizapply", OperationStatus.EDIT, pk, Map.of());
        // The amount 200.00 against 100 shows as 100>200, so trailing zeros are dropped; guarantee
        // and beneficiary type show display names, and lowstr/upperstr, equal on both bills,
        // produce no row.
        assertEquals(Map.of("amount", "100>200", "guarantee", "信用>质押", "benefitertype", "公司>供应商",
                "benefiter", "总部>供方"), lines(v));
        assertEquals(true, v.getVisible("modifytab"));
        DynamicObject lc = (DynamicObject) v.getModel().getValue("lettercredit");
        for (String m : new String[]{"M1", "M2"}) {
            lc.getDynamicObjectCollection("entrys").addNew().set("modelnum", m);
        }
        Store.save(lc);
        // A new edit apply takes in the credit's two entry rows; setting material on row index 1
        // fills its modelnum with X, and a third row is then added.
        v = Host.openBill("lc_bizapply", OperationStatus.ADDNEW, null, Map.of());
        set(v, "biztype", "edit", "lettercredit", lc);
        v.getModel().setValue("material", save("bd_material", "name", "钢", "modelnum", "X"), 1);
        v.getModel().createNewEntryRow("entrys");
        assertTrue(v.invokeOperation("save").isSuccess());
        v = Host.openBill("lc_bizapply", OperationStatus.EDIT, v.getModel().getDataEntity().getPkValue(), Map.of());
        // Entry keys count rows from one, so index 1 becomes entrys[2], and the added row shows as
        // a single entrys(新增) line with empty before and after values.
        assertEquals(Map.of("entrys[2].material", ">钢", "entrys[2].modelnum", "M2>X", "entrys(新增)", ">"), lines(v));
    }

    @Test
    void feeDetailAndFromChgOnline() {
        DynamicObject a = Store.load("lc_bizapply", pk);
        // Two fee detail rows are added, one with an amount and one blank; together they yield one
        // 费用明细(有修改) line, making five lines with the four header ones.
        a.getDynamicObjectCollection("feedetail").addNew().set("feeamt", BigDecimal.TEN);
        a.getDynamicObjectCollection("feedetail").addNew();
        Store.save(a);
        FormView v = Host.openBill("lc_bizapply", OperationStatus.EDIT, pk, Map.of());
        assertEquals(">", lines(v).get("费用明细(有修改)"));
        assertEquals(5, lines(v).size());
        // Opening with FROM_CHGONLINE set to 1 hides the modify tab.
        v = Host.openBill("lc_bizapply", OperationStatus.EDIT, pk, params("FROM_CHGONLINE", "1"));
        assertEquals(false, v.getVisible("modifytab"));
    }
}
