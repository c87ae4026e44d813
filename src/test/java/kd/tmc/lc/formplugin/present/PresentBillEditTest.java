/*
 * Exercises the lc_present bill form through the Host stub, one new unsaved bill per test, using
 * the static helpers from Seed to store records and read form values. setUp calls reset first and
 * then stores an org, a currency and a bank; the fields hold these for each test. receipt stores a
 * letter-of-credit receipt carrying the values the pick test expects on the form. audit opens a
 * fresh bill, picks a new receipt, sets the arrival number and runs the audit operation, which
 * must succeed. It then returns the tips shown, and the audit tests compare those tips.
 */
package kd.tmc.lc.formplugin.present;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PresentBillEditTest {
    /**
     * Assigned again by setUp before every test, so no test sees records another test created
     * through them.
     */
    DynamicObject org, cny, bank;

    @BeforeEach
    void setUp() {
        reset();
        org = org("O", "CN", "a");
        cny = save("bd_currency", "name", "CNY");
        bank = save("bd_finorginfo", "name", "B");
    }

    static FormView open() {
        // ADDNEW with a null primary key gives a fresh, unsaved bill on each call, so helpers that
        // call open never share form state.
        return Host.openBill("lc_present", OperationStatus.ADDNEW, null, params());
    }


    DynamicObject receipt(String no) {
        // Each call stores a new lc_receipt, so calling audit twice with the same number still
        // picks two separate receipts.
        return save("lc_receipt", "org", org, "number", no, "currency", cny, "amount", new BigDecimal("800"), "isforward", true,
                "forwarddays", 30, "benefiter", org, "benefiterother", "O", "bank", bank, "validdate", date("2024-06-30"));
    }

    List<String> audit(String no, String arrivalNo) {
        FormView v = open();
        v.pick("lettercredit", receipt(no).getPkValue());
        v.getModel().setValue("arrivalno", arrivalNo);
        // The audit has to succeed whether or not an arrival bill is generated, so the returned
        // tips are the only thing that tells the cases apart.
        assertTrue(v.invokeOperation("audit").isSuccess());
        return v.getTips();
    }

    @Test
    void pickLetterCopiesLocksAndNumbersLot() {
        DynamicObject r = receipt("LC1");
        // Two arrivals reference this receipt and a third references pk 1; with these three
        // stored, the arrivallot asserted below is 3.
        save("lc_arrival", "lettercredit", r);
        save("lc_arrival", "lettercredit", r);
        save("lc_arrival", "lettercredit", 1L);
        FormView v = open();
        v.pick("lettercredit", r.getPkValue());
        // Each expected value lines up with the key at the same position. The currency pk is
        // expected in both currency and arrivalcurrency, and the bank pk lands in presendbank.
        assertEquals(List.of(cny.getPkValue(), 30, true, org.getPkValue(), "O", date("2024-06-30"), cny.getPkValue(), bank.getPkValue(), 3),
                List.of("currency", "forwarddays", "isforward", "benefiter", "benefiterother", "validdate", "arrivalcurrency", "presendbank",
                        "arrivallot").stream().map(k -> val(v, k)).toList());
        // assertEquals on BigDecimal uses equals, so the copied amount must keep scale 0 as well
        // as the value 800.
        assertEquals(new BigDecimal("800"), val(v, "amount"));
        // Once a letter is picked, arrivalcurrency and benefiter are both disabled.
        assertEquals(List.of(false, false), List.of(v.getEnable("arrivalcurrency"), v.getEnable("benefiter")));
        // Clearing the letter puts forwarddays back to 0 and enables arrivalcurrency again.
        v.pick("lettercredit", null);
        assertEquals(List.of(0, true), List.of(val(v, "forwarddays"), v.getEnable("arrivalcurrency")));
    }

    @Test
    void arrivalTypeClearsPresendBank() {
        FormView v = open();
        v.pick("presendbank", bank.getPkValue());
        // The value "x" matters only as a change of arrivaltype, and that change alone must empty
        // presendbank.
        v.getModel().setValue("arrivaltype", "x");
        assertNull(val(v, "presendbank"));
    }

    @Test
    void auditTellsArrivalGenerated() {
        // This is the positive case: the lc parameter reccomppresent is true for the org, and
        // letter LC1 has billstatus C and benefitertype bos_org. With all of these in place, the
        // audit gives the single generated-arrival tip.
        save("bos_appparam", "app", "lc", "org", org, "key", "reccomppresent", "value", "true");
        save("lc_lettercredit", "number", "LC1", "billstatus", "C", "benefitertype", "bos_org");
        assertEquals(List.of("已同时生成到单单据。"), audit("LC1", "A1"));
    }

    @Test
    void auditWithoutParamOrgLetterOrWithSameArrivalNo() {
        save("lc_lettercredit", "number", "LC1", "billstatus", "C", "benefitertype", "bos_org");
        // LC2 differs from LC1 only in benefitertype (bd_supplier), and LC3 only in billstatus
        // (B). Each should block arrival generation.
        save("lc_lettercredit", "number", "LC2", "billstatus", "C", "benefitertype", "bd_supplier");
        save("lc_lettercredit", "number", "LC3", "billstatus", "B", "benefitertype", "bos_org");
        // The parameter is not stored yet, so even the qualifying LC1 gives no tip.
        assertEquals(List.of(), audit("LC1", "A1"));
        save("bos_appparam", "app", "lc", "org", org, "key", "reccomppresent", "value", "true");
        assertEquals(List.of(), audit("LC2", "A1"));
        assertEquals(List.of(), audit("LC3", "A1"));
        // An arrival that already uses arrival number A1 turns the otherwise qualifying LC1 audit
        // into the duplicate-number tip.
        save("lc_arrival", "arrivalno", "A1");
        assertEquals(List.of("已有相同编号的到单单据，自动生成失败。"), audit("LC1", "A1"));
    }

    @Test
    void receiptLinkOpensRecBill() {
        FormView v = open();
        v.getModel().createNewEntryRow("entrys");
        // Two rows are created so that row index 1 is the second row. The link click must then
        // read that row's receiptid 555.
        v.getModel().createNewEntryRow("entrys");
        v.getModel().setValue("receiptid", 555L, 1);
        v.hyperLinkClick("entrys", "receiptid", 1);
        BillShowParameter s = (BillShowParameter) v.getShownForms().get(0);
        // The receipt link opens cas_recbill by the clicked row's id (555) in EDIT status.
        assertEquals(List.of("cas_recbill", 555L, OperationStatus.EDIT), List.of(s.getFormId(), s.getPkId(), s.getStatus()));
    }

    @Test
    void letterF7AuthorizedOrgs() {
        Object r = receipt("LC1").getPkValue();
        // A receipt under org pk 999 is stored so the F7 filters must exclude it. Running the list
        // filters as a query then yields only the first receipt's pk.
        save("lc_receipt", "org", 999L);
        ListShowParameter s = open().f7("lettercredit");
        assertEquals(List.of(r), QueryServiceHelper.queryPrimaryKeys(s.getBillFormId(),
                s.getListFilterParameter().getQFilters().toArray(new QFilter[0]), "", -1));
    }
}
