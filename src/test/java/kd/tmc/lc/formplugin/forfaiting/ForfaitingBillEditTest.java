/*
 * Checks the forfaiting bill edit plugin: new-bill defaults, how picking a presentation or receipt
 * bill copies fields and locks them, how term and dates derive each other, how interest, net
 * amount and cost are computed, and how F7 lists are filtered. setUp seeds an org, a CNY currency
 * and a bank. present() saves a forward presentation under a new receipt, and each test opens
 * bills through Host and reads values with Seed's val and set helpers. The helpers here turn combo
 * items and F7 filters into plain lists so that results compare with List.of.
 */
package kd.tmc.lc.formplugin.forfaiting;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ForfaitingBillEditTest {
    DynamicObject org, cny, bank;

    @BeforeEach
    void setUp() {
        reset();
        org = org("O", "CN", "a");
        cny = save("bd_currency", "name", "CNY");
        bank = save("bd_finorginfo", "name", "B");
    }

    static FormView open() {
        return Host.openBill("lc_forfaiting", OperationStatus.ADDNEW, null, params());
    }



    static List<Object> vals(FormView v, String... keys) {
        return List.of(keys).stream().map(k -> val(v, k)).toList();
    }

    /**
     * Compares with compareTo so scale is ignored, and names the key in the failure message.
     */
    static void num(FormView v, String k, String n) {
        assertEquals(0, new BigDecimal(n).compareTo((BigDecimal) val(v, k)), k);
    }

    static List<String> items(FormView v) {
        return ((ComboEdit) v.getControl("arrivalway")).getComboItems().stream().map(ComboItem::getValue).toList();
    }

    /**
     * Opens field k's F7 and runs its filters against its form, returning the primary keys that F7
     * would list.
     */
    static List<Object> f7(FormView v, String k) {
        ListShowParameter s = v.f7(k);
        return QueryServiceHelper.queryPrimaryKeys(s.getBillFormId(), s.getListFilterParameter().getQFilters().toArray(new QFilter[0]), "", -1);
    }

    Object present() {
        return present("accept");
    }

    /**
     * Each call saves a new lc_receipt as the letter of credit, so two calls get two different
     * receipts.
     */
    Object present(String way) {
        return save("lc_present", "org", org, "lettercredit", save("lc_receipt", "org", org), "isforward", true, "arrivalway",
                way, "invoiceno", "INV", "arrivalcurrency", cny, "arrivalamount", new BigDecimal("700"), "presendbank", bank,
                "benefiter", org).getPkValue();
    }

    @Test
    void newBillTakesDefaultAccountAndSubject() {
        // A receiving account not marked isdefaultrec is ignored; subject defaults to the org.
        save("bd_accountbanks", "company", org, "isdefaultrec", false);
        assertEquals(List.of(org.getPkValue()), vals(open(), "subject"));
        assertNull(val(open(), "recaccount"));
        // Once a default account exists for the org, new bills take it as recaccount.
        Object a = save("bd_accountbanks", "company", org, "isdefaultrec", true).getPkValue();
        assertEquals(List.of(a, org.getPkValue()), vals(open(), "recaccount", "subject"));
    }

    @Test
    void binding() {
        Object f = save("lc_forfaiting", "org", org, "arrivalno", present(), "isforward", true, "arrivalway", "payment",
                "recbillno", "RB", "validdate", date("2024-01-01")).getPkValue();
        FormView v = Host.openBill("lc_forfaiting", OperationStatus.EDIT, f, params());
        // A saved bill linked to a presentation and to receipt bill RB locks arrivalno, org,
        // presendbank and recaccount.
        assertEquals(List.of(false, false, false, false), List.of(v.getEnable("arrivalno"), v.getEnable("org"), v.getEnable("presendbank"),
                v.getEnable("recaccount")));
        // The saved bill's combo offers accept and protest yet keeps its saved payment value; a
        // new bill offers payment and protest and defaults to payment.
        assertEquals(List.of("accept", "protest"), items(v));
        assertEquals("payment", val(v, "arrivalway"));
        // enddate may start one day after validdate: 2024-01-01 gives 2024-01-02.
        assertEquals(date("2024-01-02"), ((DateEdit) v.getControl("enddate")).getMinDate());
        FormView n = open();
        assertEquals(List.of("payment", "protest"), items(n));
        assertEquals("payment", val(n, "arrivalway"));
        assertEquals(List.of(true, false, true), List.of(n.getMustInput("benefiter"), n.getMustInput("benefiterother"), n.getEnable("recaccount")));
        // org on a new bill is left untouched, so its enable state reads null.
        assertNull(n.getEnable("org"));
    }

    @Test
    void pickArrivalNoCopiesPresentation() {
        FormView v = open();
        v.pick("arrivalno", present());
        // Picking a presentation copies invoice, way, currency and bank, sets isrelatedtrd, and
        // reuses the currency and the arrival amount 700 for the buyout.
        assertEquals(List.of("INV", "accept", true, cny.getPkValue(), bank.getPkValue(), cny.getPkValue()),
                vals(v, "invoiceno", "arrivalway", "isrelatedtrd", "arrivalcurrency", "presendbank", "buyoutcurrency"));
        num(v, "buyoutamount", "700");
        assertEquals(List.of(false, false), List.of(v.getEnable("arrivalamount"), v.getEnable("lettercredit")));
        // Clearing the pick clears invoiceno to the empty string and unlocks arrivalamount.
        v.pick("arrivalno", null);
        assertEquals(List.of("", true), List.of(val(v, "invoiceno"), v.getEnable("arrivalamount")));
        v = open();
        v.pick("arrivalno", present("protest"));
        assertEquals("protest", val(v, "arrivalway"));
    }

    @Test
    void termAndDatesFollowEachOther() {
        FormView v = open();
        set(v, "validdate", "2024-01-01", "term", "1y2m3d");
        // 2024-01-01 plus 1y2m3d: one year gives 2025-01-01, two months give 2025-03-01 and three
        // days give 2025-03-04.
        assertEquals(date("2025-03-04"), val(v, "enddate"));
        set(v, "enddate", "2024-02-01");
        // Setting enddate derives the term instead, 2024-01-01 to 2024-02-01 being 1m.
        assertEquals("1m", val(v, "term"));
        set(v, "enddate", "2025-03-04");
        assertEquals("1y2m3d", val(v, "term"));
        set(v, "validdate", "2024-01-02");
        // Moving validdate one day keeps the term and shifts both enddate and its minimum by one
        // day.
        assertEquals(date("2025-03-05"), val(v, "enddate"));
        assertEquals(date("2024-01-03"), ((DateEdit) v.getControl("enddate")).getMinDate());
    }

    @Test
    void wrongTermOrNoValidDate() {
        FormView v = open();
        set(v, "term", "1y");
        // A term without a validdate yields no enddate.
        assertNull(val(v, "enddate"));
        set(v, "validdate", "2024-01-01", "term", "abc");
        assertNull(val(v, "enddate"));
        // An unparseable term leaves enddate empty and shows one tip.
        assertEquals(1, v.getTips().size());
        set(v, "term", "2m", "validdate", null);
        // Clearing validdate after setting a term clears the term to an empty string and also
        // clears enddate.
        assertEquals(List.of(""), vals(v, "term"));
        assertNull(val(v, "enddate"));
    }

    @Test
    void interestNetAmountAndCost() {
        FormView v = open();
        set(v, "buyoutamount", new BigDecimal("100000"), "validdate", "2024-01-01", "enddate", "2024-03-31", "interestdeferreddays", 5,
                "rate", new BigDecimal("3.6"), "ratedays", "360");
        // Interest is 100000 × 3.6% × (90 days from 2024-01-01 to 2024-03-31 plus 5 deferred days)
        // / 360 = 950.
        num(v, "withholdinterestamount", "950");
        set(v, "totalfeeamount", new BigDecimal("500"));
        // Net amount is 100000 − 950 − 500 = 98550, and cost is 950 + 500 = 1450.
        num(v, "recnetamount", "98550");
        num(v, "comprehensivecost", "1450");
        num(v, "comprehensivecostrate", "5.7999996");
        set(v, "buyoutamount", BigDecimal.ZERO);
        // With a zero buyout amount, net amount and cost both come out as 0, even though the 500
        // fee is still set.
        num(v, "recnetamount", "0");
        num(v, "comprehensivecost", "0");
    }

    @Test
    void arrivalFieldsCarryOver() {
        FormView v = open();
        set(v, "arrivalcurrency", cny.getPkValue(), "arrivalamount", new BigDecimal("700"), "presendbank", bank.getPkValue(),
                "benefiter", org.getPkValue());
        // Arrival currency, amount and presenting bank carry into buyoutcurrency, buyoutamount and
        // acceptancebank, and an org beneficiary's name carries into benefiterother.
        assertEquals(List.of(cny.getPkValue(), bank.getPkValue(), "O"), vals(v, "buyoutcurrency", "acceptancebank", "benefiterother"));
        num(v, "buyoutamount", "700");
        set(v, "arrivalcurrency", null);
        // Clearing the arrival currency clears the buyout currency too.
        assertNull(val(v, "buyoutcurrency"));
        set(v, "benefitertype", "fbd_other");
        // Of the three types tried, only bos_org sets isrelatedtrd true; fbd_other also swaps
        // which beneficiary field is mandatory.
        assertEquals(List.of(false, true, false), List.of(val(v, "isrelatedtrd"), v.getMustInput("benefiterother"), v.getMustInput("benefiter")));
        set(v, "benefitertype", "bos_org");
        assertEquals(List.of(true, true), List.of(val(v, "isrelatedtrd"), v.getMustInput("benefiter")));
        set(v, "benefitertype", "bd_supplier");
        assertEquals(List.of(false, true), List.of(val(v, "isrelatedtrd"), v.getMustInput("benefiter")));
    }

    @Test
    void receiptListFillsAndClearsAccount() {
        DynamicObject a = save("bd_accountbanks", "company", org);
        // Of the three receipt bills, only the audited one (C) of this org is listed; the
        // unaudited one and the one under another org id are filtered out.
        Object rb = save("cas_recbill", "billno", "RB1", "billstatus", "C", "org", org, "accountbank", a).getPkValue();
        save("cas_recbill", "billstatus", "A", "org", org);
        save("cas_recbill", "billstatus", "C", "org", 999L);
        FormView v = open();
        v.click("recbillno");
        ListShowParameter s = (ListShowParameter) v.getShownForms().get(0);
        assertEquals(List.of(rb), QueryServiceHelper.queryPrimaryKeys(s.getBillFormId(), s.getListFilterParameter().getFilter().toArray(), "", -1));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(rb, null));
        // Choosing it fills recbillno with its billno and recaccount with its accountbank, then
        // locks recaccount.
        v.closeChild(s, rows);
        assertEquals(List.of("RB1", a.getPkValue(), false), List.of(val(v, "recbillno"), val(v, "recaccount"), v.getEnable("recaccount")));
        set(v, "recbillno", "");
        // Clearing recbillno unlocks recaccount and clears it.
        assertEquals(List.of(true), List.of(v.getEnable("recaccount")));
        assertNull(val(v, "recaccount"));
    }

    @Test
    void noOrgNoReceiptList() {
        FormView v = open();
        set(v, "org", null);
        // Without an org, the receipt bill list does not open.
        v.click("recbillno");
        assertEquals(List.of(), v.getShownForms());
    }

    @Test
    void saveAndSubmitLock() {
        FormView v = open();
        assertTrue(v.invokeOperation("save").isSuccess());
        // Save locks org but leaves arrivalno untouched (null); submitting after a presentation
        // has been picked locks arrivalno.
        assertEquals(false, v.getEnable("org"));
        assertNull(v.getEnable("arrivalno"));
        v.pick("arrivalno", present());
        assertTrue(v.invokeOperation("submit").isSuccess());
        assertEquals(false, v.getEnable("arrivalno"));
    }

    @Test
    void f7sAuthorizedOrgs() {
        // A receipt and a presentation under another org id must not appear in either F7.
        save("lc_receipt", "org", 999L);
        save("lc_present", "org", 999L);
        // The presentation is reopened to read its receipt, because present() returns only its
        // key.
        DynamicObject p = Host.openBill("lc_present", OperationStatus.EDIT, present(), params()).getModel().getDataEntity();
        FormView v = open();
        assertEquals(List.of(p.getDynamicObject("lettercredit").getPkValue()), f7(v, "lettercredit"));
        assertEquals(List.of(p.getPkValue()), f7(v, "arrivalno"));
    }
}
