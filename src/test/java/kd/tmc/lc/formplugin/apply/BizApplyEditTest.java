/*
 * Drives the lc_bizapply edit form through the host and checks what its plug-ins show, lock and
 * compute. Before each test the store is cleared and refilled with one current org, CNY and USD
 * currencies and letter LC1: amount 900, margin guarantee at rate 20 with 200 CNY of surety, and
 * the org as beneficiary. Small helpers open new applications, read and set values, compare
 * decimals by value, and turn an F7 lookup into the primary keys its filters select. Tests cover
 * business-type items and switches, picking a letter per business type, margin arithmetic, lookup
 * filters, the surety entry and audit.
 */
package kd.tmc.lc.formplugin.apply;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.lc.formplugin.Seed;

class BizApplyEditTest {
    /**
     * Reassigned by seed before every test, so each test sees fresh records.
     */
    static DynamicObject org, cny, usd, lc;

    @BeforeEach
    void seed() {
        Seed.reset();
        org = Seed.org("华东公司", "中国", "上海");
        cny = Seed.save("bd_currency", "name", "CNY", "amtprecision", 2);
        usd = Seed.save("bd_currency", "name", "USD", "amtprecision", 2);
        lc = Seed.save("lc_lettercredit", "billno", "LC1", "org", org, "currency", cny, "amount", d("900"),
                "creditamount", d("900"), "guarantee", ",ensuamt,", "promisrate", d("20"), "suretycur", cny,
                "suretymoney", d("200"), "totalsuretymoney", d("200"), "benefitertype", "bos_org", "benefiter", org);
    }

    static BigDecimal d(String s) {
        return new BigDecimal(s);
    }

    /**
     * Arguments are custom-param key, value pairs; no pk is passed, so the form always opens as a
     * new bill.
     */
    static FormView open(Object... params) {
        return Host.openBill("lc_bizapply", OperationStatus.ADDNEW, null, Seed.params(params));
    }

    static Object v(FormView f, String key) {
        return f.getModel().getValue(key);
    }

    static void set(FormView f, String key, Object value) {
        f.getModel().setValue(key, value);
    }

    /**
     * compareTo ignores scale, so "200" matches 200.00; the failure message shows the actual
     * value.
     */
    static void eq(String expected, Object actual) {
        assertEquals(0, d(expected).compareTo((BigDecimal) actual), String.valueOf(actual));
    }

    /**
     * A missing reference maps to 0 so it can be compared like a pk.
     */
    static long pk(Object o) {
        return o == null ? 0 : ((DynamicObject) o).getLong("id");
    }

    /**
     * Adds one row to the named entry, re-saves the whole parent and returns the parent, not the
     * row.
     */
    static DynamicObject rows(DynamicObject o, String entry, Object... fieldsAndValues) {
        DynamicObject row = o.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        Store.save(o);
        return o;
    }

    /**
     * Runs the F7's list filters against the entity, giving the pks the lookup would offer.
     */
    static List<Object> shown(ListShowParameter p, String entity) {
        return QueryServiceHelper.queryPrimaryKeys(entity, p.getListFilterParameter().getQFilters().toArray(new QFilter[0]), "", -1);
    }

    /** A new open-card application with currency, margin way, amount 1000 and promisrate 20. */
    static FormView margin() {
        FormView f = open();
        set(f, "currency", cny);
        set(f, "guarantee", ",ensuamt,");
        set(f, "amount", d("1000"));
        set(f, "promisrate", d("20"));
        return f;
    }

    static FormView editCard() {
        FormView f = open();
        set(f, "biztype", "edit");
        // The letter is picked only after biztype is edit, since an open card hides the letter
        // field.
        f.pick("lettercredit", lc.getPkValue());
        return f;
    }

    @Test
    void newOpenCard_andOpenedForALetter() {
        FormView f = open();
        assertFalse(f.getVisible("lettercredit"));
        assertFalse(f.getMustInput("lettercredit"));
        // A new application defaults to an open card, whose reason text matches the open-card name
        // 开证.
        assertEquals("开证", v(f, "applyreason"));
        // Passing lettercredit and biztype as custom params fills amount from the letter and locks
        // both fields.
        f = open("lettercredit", lc.getPkValue(), "biztype", "edit");
        assertEquals("edit", v(f, "biztype"));
        eq("900", v(f, "amount"));
        assertFalse(f.getEnable("lettercredit"));
        assertFalse(f.getEnable("biztype"));
        assertTrue(f.getVisible("bar_submit"));
    }

    @Test
    void bindingSavedEditCard() {
        // With isapplyrepeal true for the org, repeal joins open and edit in the business-type
        // list.
        Seed.save("bos_appparam", "app", "lc", "org", org, "key", "isapplyrepeal", "value", "true");
        Seed.save("lc_arrival", "lettercredit", lc, "doneamount", d("300"));
        DynamicObject app = Seed.save("lc_bizapply", "biztype", "edit", "org", org, "lettercredit", lc,
                "currency", cny, "amount", d("900"), "benefitertype", "bos_org");
        // A saved edit-card application reopened with TrackUp gets its locks and must-input bank
        // without being marked as changed.
        FormView f = Host.openBill("lc_bizapply", OperationStatus.EDIT, app.getPkValue(), Seed.params("TrackUp", true));
        assertEquals(List.of("open", "edit", "repeal"),
                ((ComboEdit) f.getControl("biztype")).getComboItems().stream().map(i -> i.getValue()).toList());
        assertFalse(f.getEnable("biztype"));
        assertFalse(f.getEnable("org"));
        assertFalse(f.getVisible("bar_audit"));
        assertEquals(List.of(false, false, false), List.of(f.getEnable("creditlimit"), f.getEnable("creditamount"), f.getEnable("currency")));
        assertTrue(f.getMustInput("basenoticebank"));
        // With 300 of 900 paid, the amount's enable state is never set, unlike the fully paid case
        // at the end.
        assertNull(f.getEnable("amount"));
        assertFalse(f.getModel().isDataChanged());
        // An application saved without a business type keeps biztype editable.
        app = Seed.save("lc_bizapply", "org", org);
        assertTrue(Host.openBill("lc_bizapply", OperationStatus.EDIT, app.getPkValue(), null).getEnable("biztype"));
    }

    @Test
    void biztypeItemsFollowOrgParameters() {
        Seed.save("bos_appparam", "app", "lc", "org", org, "key", "isapplyclose", "value", "true");
        DynamicObject other = Seed.save("bos_org", "name", "B");
        FormView f = open();
        assertEquals(List.of("open", "edit", "close"),
                ((ComboEdit) f.getControl("biztype")).getComboItems().stream().map(i -> i.getValue()).toList());
        set(f, "biztype", "close");
        set(f, "org", other);
        // Moving to an org without isapplyclose resets close to open and leaves two items.
        assertEquals("open", v(f, "biztype"));
        assertEquals(2, ((ComboEdit) f.getControl("biztype")).getComboItems().size());
        DynamicObject app = Seed.save("lc_bizapply", "biztype", "close", "org", other, "lettercredit", lc);
        f = Host.openBill("lc_bizapply", OperationStatus.EDIT, app.getPkValue(), null);
        // A saved close application of such an org opens as an open card with its letter cleared.
        assertEquals("open", v(f, "biztype"));
        assertNull(v(f, "lettercredit"));
    }

    @Test
    void changeBiztype() {
        FormView f = open();
        set(f, "biztype", "edit");
        // Edit shows and requires the letter, blanks the reason and locks the guarantee way.
        assertTrue(f.getVisible("lettercredit"));
        assertTrue(f.getMustInput("lettercredit"));
        assertEquals("", v(f, "applyreason"));
        assertFalse(f.getEnable("guarantee"));
        f.pick("lettercredit", lc.getPkValue());
        set(f, "biztype", "open");
        // Going back to open drops the picked letter and zeroes the amount.
        assertFalse(f.getVisible("lettercredit"));
        assertNull(v(f, "lettercredit"));
        eq("0", v(f, "amount"));
        assertTrue(f.getEnable("guarantee"));
    }

    @Test
    void pickLetterForEditCard() {
        // The letter gets an entry row, an attachment, a guarantee use of contract GC1 and a 300
        // arrival before it is picked.
        rows(lc, "entrys", "modelnum", "M1");
        Seed.save("bos_attachment", "formid", "lc_lettercredit", "interid", lc.getPkValue().toString(),
                "panel", "attachmentpanel", "name", "a.pdf");
        DynamicObject gc = Seed.save("gm_contract", "billno", "GC1");
        Seed.save("gm_guaranteeuse", "gsrcbillid", lc.getPkValue(), "gcontract", gc, "gstatus", "ok");
        Seed.save("lc_arrival", "lettercredit", lc, "doneamount", d("300"));
        FormView f = editCard();
        eq("900", v(f, "amount"));
        assertEquals(pk(org), pk(v(f, "benefiter")));
        // Copied content arrives as a new bill: billno is blank and entry rows get id 0.
        assertEquals("", v(f, "billno"));
        assertEquals("M1", f.getModel().getValue("modelnum", 0));
        assertEquals(0L, f.getModel().getValue("entrys.id", 0));
        // Attachments are staged in the page cache under TampAttCache plus the page id.
        assertTrue(f.getPageCache().get("TampAttCache" + f.getPageId()).contains("a.pdf"));
        assertFalse(f.getEnable("org"));
        assertEquals(pk(gc), pk(f.getModel().getValue("gcontract", 0)));
        // With 300 of the 900 already arrived as done, the credit amount left is 600.
        eq("600", v(f, "creditamount"));
        // Picking a letter without guarantee uses clears the copied contract rows.
        f.pick("lettercredit", Seed.save("lc_lettercredit", "org", org, "amount", d("5")).getPkValue());
        assertEquals(0, f.getModel().getEntryRowCount("entry_gcontract"));
    }

    @Test
    void pickLetterForRepealLoadsFees() {
        Seed.save("tmc_producttype", "id", 900001L, "number", "lc_lettercredit");
        Seed.save("tmc_producttype", "id", 900003L, "number", "lc_present");
        // F1 is linked to the letter's product type, F2 is a hand-entered audited fee, F3 is
        // hand-entered and unaudited, and F4 points at another source bill.
        rows(Seed.save("cfm_feebill", "billno", "F1", "feesource", "linkgen", "modifytime", Seed.date("2024-02-01")),
                "entry", "producttype", 900001L, "srcbillid", lc.getPkValue(), "feedetailamt", d("10"));
        rows(Seed.save("cfm_feebill", "billno", "F2", "feesource", "hand", "billstatus", "C", "modifytime",
                Seed.date("2024-01-01")), "entry", "producttype", 900003L, "srcbillid", lc.getPkValue());
        rows(Seed.save("cfm_feebill", "billno", "F3", "feesource", "hand"), "entry", "srcbillid", lc.getPkValue());
        rows(Seed.save("cfm_feebill", "billno", "F4", "feesource", "linkgen"), "entry", "srcbillid", 1L);
        FormView f = open();
        set(f, "biztype", "repeal");
        f.pick("lettercredit", lc.getPkValue());
        var fees = f.getModel().getEntryEntity("feedetail");
        // Only F1 and F2 load, in the order F2 then F1; F3 and F4 are left out.
        assertEquals(List.of("F2", "F1"), fees.stream().map(r -> r.getString("feebillnum")).toList());
        // Product type ids are shown as their numbers.
        assertEquals(List.of("lc_present", "lc_lettercredit"), fees.stream().map(r -> r.getString("feeproducttype")).toList());
        eq("10", fees.get(1).get("feeamt"));
        Seed.save("gm_guaranteeuse", "gsrcbillid", lc.getPkValue(), "gcontract", Seed.save("gm_contract", "billno", "G"));
        f = open();
        set(f, "biztype", "close");
        // A close card loads the same two fees but no guarantee rows despite a guarantee use, and
        // leaves org editable.
        f.pick("lettercredit", lc.getPkValue());
        assertEquals(List.of(2, 0, true), List.of(f.getModel().getEntryRowCount("feedetail"),
                f.getModel().getEntryRowCount("entry_gcontract"), f.getEnable("org")));
    }

    @Test
    void clearLetter() {
        FormView f = editCard();
        // Clearing the letter keeps the business type but zeroes the amount and unlocks org.
        f.pick("lettercredit", null);
        assertEquals("edit", v(f, "biztype"));
        eq("0", v(f, "amount"));
        assertTrue(f.getEnable("org"));
    }

    @Test
    void openCardMargin() {
        FormView f = margin();
        assertTrue(f.getMustInput("suretymoney"));
        assertTrue(f.getVisible("promisrate"));
        assertEquals(pk(cny), pk(v(f, "suretycur")));
        // assertEquals here also checks scale: 20% of 1000 must come back as 200.00, at the
        // currency's two-place precision.
        assertEquals(d("200.00"), v(f, "suretymoney"));
        eq("200", v(f, "totalsuretymoney"));
        // Credit amount is the amount less the margin: 1000 − 200 = 800.
        eq("800", v(f, "creditamount"));
        set(f, "suretymoney", d("250"));
        // Editing the margin recomputes the rate, 250 / 1000 = 25%, and the credit amount, 1000 −
        // 250 = 750.
        eq("25", v(f, "promisrate"));
        eq("250", v(f, "totalsuretymoney"));
        eq("750", v(f, "creditamount"));
    }

    @Test
    void editCardMargin() {
        Seed.save("lc_arrival", "lettercredit", lc, "doneamount", d("300"));
        FormView f = editCard();
        set(f, "amount", d("1000"));
        // The expected 500 equals 1000 less the 300 done on arrivals less the 200 margin at rate
        // 20.
        eq("500", v(f, "creditamount"));
        eq("20", v(f, "promisrate"));
        set(f, "promisrate", d("50"));
        // Changing the rate on this edit card leaves the margin at 200.
        eq("200", v(f, "suretymoney"));
    }

    @Test
    void marginCurrencyDiffers() {
        // USD to CNY at 2 turns the 200 CNY margin into 100.00 USD, while credit stays 800.
        Seed.save("bd_exrate", "fromcur", usd, "tocur", cny, "excval", d("2"), "effectdate", Seed.date("2020-01-01"));
        FormView f = margin();
        set(f, "suretycur", usd);
        assertEquals(d("100.00"), v(f, "suretymoney"));
        eq("800", v(f, "creditamount"));
    }

    @Test
    void noMarginWay_and_creditFlooredAtZero() {
        FormView f = margin();
        set(f, "suretymoney", d("1200"));
        // A margin of 1200 above the 1000 amount floors credit at 0 and gives a rate of 120.
        eq("0", v(f, "creditamount"));
        eq("120", v(f, "promisrate"));
        set(f, "guarantee", ",credit,");
        // Switching to credit guarantee drops the margin: rate not required and reset to 0, money
        // hidden, currency cleared.
        assertFalse(f.getMustInput("promisrate"));
        assertFalse(f.getVisible("suretymoney"));
        eq("0", v(f, "promisrate"));
        assertNull(v(f, "suretycur"));
        set(f, "amount", d("700"));
        // Without a margin the whole amount is credit.
        eq("700", v(f, "creditamount"));
        // With no margin way the surety lookup offers nothing.
        assertEquals(List.of(), shown(f.f7("suretybill"), "fbd_suretybill"));
    }

    @Test
    void creditLimitCleared() {
        DynamicObject cl = Seed.save("cfc_creditlimit", "name", "CL");
        FormView f = open();
        // Each change starts from a filled credit limit so the assertion isolates that one field.
        for (Object[] change : new Object[][]{{"credittype", "x"}, {"bank", Seed.save("bd_finorginfo", "name", "B")},
                {"creditamount", d("5")}}) {
            set(f, "creditlimit", cl);
            set(f, (String) change[0], change[1]);
            assertNull(v(f, "creditlimit"), (String) change[0]);
        }
    }

    @Test
    void pickBaseNoticeBank() {
        FormView f = open();
        // Picking a bank copies its name into the noticebank text field.
        f.pick("basenoticebank", Seed.save("bd_bebank", "name", "中行上海").getPkValue());
        assertEquals("中行上海", v(f, "noticebank"));
    }

    @Test
    void pickSuretyContract() {
        DynamicObject sb = Seed.save("fbd_suretybill", "currency", usd, "amount", d("5000"), "surplusamount", d("3000"));
        FormView f = open();
        // The surety entry needs a row before a contract can be picked into it.
        f.invokeOperation("addsuretyentry");
        f.pick("suretybill", sb.getPkValue());
        assertEquals(pk(usd), pk(f.getModel().getValue("suretycurrency", 0)));
        eq("5000", f.getModel().getValue("suretyamount", 0));
        eq("3000", f.getModel().getValue("suretysurplusamount", 0));
        assertEquals(pk(usd), pk(v(f, "suretycur")));
        // Clearing the contract empties the row's currency and zeroes its surplus.
        f.pick("suretybill", null);
        assertNull(f.getModel().getValue("suretycurrency", 0));
        eq("0", f.getModel().getValue("suretysurplusamount", 0));
    }

    @Test
    void letterF7() {
        DynamicObject l2 = Seed.save("lc_lettercredit", "org", org), l3 = Seed.save("lc_lettercredit", "org", org);
        Seed.save("lc_lettercredit", "org", Seed.save("bos_org", "name", "B"));
        // l2 has an arrival in register status, l3 one with 5 still to do; the letter of another
        // org never shows.
        Seed.save("lc_arrival", "lettercredit", l2, "arrivalstatus", "register");
        Seed.save("lc_arrival", "lettercredit", l3, "todoamount", d("5"));
        FormView f = open();
        set(f, "biztype", "edit");
        assertEquals(List.of(lc.getPkValue(), l2.getPkValue(), l3.getPkValue()), shown(f.f7("lettercredit"), "lc_lettercredit"));
        set(f, "biztype", "repeal");
        // Repeal leaves out l2, the letter with a registered arrival.
        assertEquals(List.of(lc.getPkValue(), l3.getPkValue()), shown(f.f7("lettercredit"), "lc_lettercredit"));
        set(f, "biztype", "close");
        assertEquals(List.of(lc.getPkValue(), l2.getPkValue()), shown(f.f7("lettercredit"), "lc_lettercredit"));
        set(f, "org", null);
        // Without an org there is no lookup at all, only a tip asking for the applicant.
        assertNull(f.f7("lettercredit"));
        assertEquals(List.of("请先填写“开证人”。"), f.getTips());
    }

    @Test
    void suretyF7() {
        DynamicObject free = Seed.save("fbd_investvarieties", "islimitsurety", false);
        DynamicObject limited = Seed.save("fbd_investvarieties", "islimitsurety", true);
        DynamicObject s1 = Seed.save("fbd_suretybill", "org", org, "currency", cny, "surplusamount", d("200"), "investvarieties", free);
        Seed.save("fbd_suretybill", "org", org, "currency", cny, "surplusamount", d("199"), "investvarieties", free);
        Seed.save("fbd_suretybill", "org", org, "currency", usd, "surplusamount", d("300"), "investvarieties", free);
        Seed.save("fbd_suretybill", "org", org, "currency", cny, "surplusamount", d("300"), "investvarieties", limited);
        Seed.save("fbd_suretybill", "currency", cny, "surplusamount", d("300"), "investvarieties", free);
        FormView f = margin();
        ListShowParameter p = f.f7("suretybill");
        // Only s1 fits: same org and currency, surplus 200 covering the 200 margin, and a variety
        // not limited; the 199, USD, limited and org-less bills are left out.
        assertEquals(List.of(s1.getPkValue()), shown(p, "fbd_suretybill"));
        assertFalse(p.isMultiSelect());
        set(f, "promisrate", d("0"));
        // With rate 0 no surety bill is offered.
        assertEquals(List.of(), shown(f.f7("suretybill"), "fbd_suretybill"));
    }

    @Test
    void suretyLink() {
        DynamicObject sb = Seed.save("fbd_suretybill", "billno", "S1");
        FormView f = open();
        f.invokeOperation("addsuretyentry");
        f.hyperLinkClick("entry_surety", "suretybill", 0);
        // A link on a row with no contract only gives a not-found tip.
        assertEquals(List.of("您所查询的数据不存在，请检查后再进行操作。"), f.getTips());
        f.pick("suretybill", sb.getPkValue());
        f.hyperLinkClick("entry_surety", "suretybill", 0);
        // After the pick the link opens the contract in view mode on a new main tab.
        BillShowParameter p = (BillShowParameter) f.getShownForms().get(0);
        assertEquals("fbd_suretybill", p.getFormId());
        assertEquals(sb.getPkValue(), p.getPkId());
        assertEquals(OperationStatus.VIEW, p.getStatus());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
    }

    @Test
    void addSuretyEntryOnlyOnce() {
        FormView f = open();
        assertNotNull(f.invokeOperation("addsuretyentry"));
        // A second add returns null, warns and leaves one row.
        assertNull(f.invokeOperation("addsuretyentry"));
        assertEquals(List.of("只能添加一条记录。"), f.getTips());
        assertEquals(1, f.getModel().getEntryRowCount("entry_surety"));
    }

    @Test
    void audit() {
        FormView f = open();
        Tab tab = f.getControl("tabap");
        // Starting on the modify tab shows that auditing switches back to the base tab.
        tab.activeTab("modifytab");
        assertTrue(f.invokeOperation("audit").isSuccess());
        // The audit run carries op_from_edit_form set to this form's id.
        assertEquals("lc_bizapply", OperationServiceHelper.RUNS.get(0).option().getVariableValue("op_from_edit_form", null));
        assertEquals("basetab", tab.getCurrentTab());
    }

    @Test
    void fullyPaidEditCardLocksAmounts() {
        // 900 done against the 900 letter makes it fully paid.
        Seed.save("lc_arrival", "lettercredit", lc, "doneamount", d("900"));
        DynamicObject app = rows(Seed.save("lc_bizapply", "biztype", "edit", "org", org, "lettercredit", lc),
                "entry_gcontract", "gstatus", "ok");
        FormView f = Host.openBill("lc_bizapply", OperationStatus.EDIT, app.getPkValue(), null);
        // A fully paid letter locks the amount, its lower scale and the guarantee status of
        // existing rows.
        assertFalse(f.getEnable("amount"));
        assertFalse(f.getEnable("amountscalelow"));
        assertFalse(f.getEnable("gstatus", 0));
    }
}
