/*
 * Tests the confirm action of the online accept and online payment forms, each opened over a
 * freshly saved lc_arrival record. Each test saves an arrival and opens the form through open,
 * edits fields through set, and then invokes "confirm". It finishes with refused or committed.
 * refused expects a null result, an expected last tip and nothing in OperationServiceHelper.RUNS.
 * committed expects the operation type stored on the reloaded arrival, a last RUNS entry naming
 * the key, entity and id, and a closed view returning a successful OperationResult. reset runs
 * before each test, and refused relies on RUNS holding nothing from earlier tests.
 */
package kd.tmc.lc.formplugin.online;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OnlineCommitTest {
    /**
     * The tip expected when a trade code is rejected; the tests refuse "12345" (five characters)
     * and "12a456" (a letter) but commit an empty code.
     */
    static final String CODE = "交易编码应为6位数字。";
    /**
     * Set by open and read by every other helper, so any helper called before open fails on a null
     * view or id.
     */
    FormView v;
    Object id;

    @BeforeEach
    void setUp() {
        reset();
    }

    /**
     * Saves the arrival from the key/value pairs, keeps its primary key, and passes it as the form
     * parameter "id" so the form works on that same record.
     */
    void open(String form, Object... kv) {
        id = save("lc_arrival", kv).getPkValue();
        v = Host.openForm(form, params("id", id));
    }

    void set(Object... kv) {
        // kv alternates field name and value; an odd length throws ArrayIndexOutOfBoundsException
        // on the last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            v.getModel().setValue((String) kv[i], kv[i + 1]);
        }
    }

    DynamicObject arrival() {
        // Reloads from the store on each call, so assertions see what confirm saved rather than
        // the form model; it is null once the record is deleted, as the deleted-arrival test
        // expects.
        return Store.load("lc_arrival", id);
    }

    void refused(String tip) {
        assertNull(v.invokeOperation("confirm"));
        assertEquals(tip, v.getTips().get(v.getTips().size() - 1));
        assertTrue(OperationServiceHelper.RUNS.isEmpty());
    }

    void committed(String key, String opetype) {
        assertNotNull(v.invokeOperation("confirm"));
        assertEquals(opetype, arrival().getString("opetype"));
        OperationServiceHelper.Run run = OperationServiceHelper.RUNS.get(OperationServiceHelper.RUNS.size() - 1);
        // Only the last run is checked, and only its first primary key; List.of throws
        // NullPointerException if any of these values is null.
        assertEquals(List.of(key, "lc_arrival", id), List.of(run.key(), run.entity(), run.pks()[0]));
        assertTrue(v.isClosed() && ((OperationResult) v.getReturnData()).isSuccess());
    }

    @Test
    void acceptConfirmCommitsArrival() {
        open("lc_onlineaccept", "paynature", "1", "trancode", "111111");
        // Values saved on the arrival are shown in the form as soon as it opens.
        assertEquals(List.of("1", "111111"), List.of(v.getModel().getValue("paynature"), v.getModel().getValue("trancode")));
        set("trancode", "654321", "ibpisref", "0");
        committed("accept", "accept");
        // paynature is not edited but keeps its saved "1", so committing writes the edited fields
        // without clearing the others.
        assertEquals(List.of("654321", "0", "1"), List.of(arrival().get("trancode"), arrival().get("ibpisref"), arrival().get("paynature")));
    }

    @Test
    void acceptTrancodeSixDigitsOrEmpty() {
        open("lc_onlineaccept", "trancode", "111111");
        set("trancode", "12345");
        refused(CODE);
        set("trancode", "12a456");
        refused(CODE);
        // After two refusals the stored code is still "111111", so a refused confirm saves
        // nothing.
        assertEquals("111111", arrival().get("trancode"));
        set("trancode", "");
        committed("accept", "accept");
        assertEquals("", arrival().get("trancode"));
    }

    @Test
    void acceptOnDeletedArrivalCommitsNothing() {
        open("lc_onlineaccept");
        Store.delete("lc_arrival", id);
        // With the record gone, confirm still returns a result, but no accept run is made and the
        // view stays open.
        assertNotNull(v.invokeOperation("confirm"));
        assertNull(arrival());
        assertFalse(OperationServiceHelper.RUNS.stream().anyMatch(r -> r.key().equals("accept")));
        assertFalse(v.isClosed());
    }

    @Test
    void paymentConfirmCommitsArrival() {
        // Two orgs and two banks give three accounts, of which only acc matches both the arrival's
        // org and its bank, so each picker filter must yield exactly acc.
        DynamicObject org = org("O", "CN", "a"), org2 = org("P", "CN", "b");
        DynamicObject bank = save("bd_finorginfo", "name", "B"), bank2 = save("bd_finorginfo", "name", "C");
        DynamicObject acc = save("bd_accountbanks", "company", org, "bank", bank);
        save("bd_accountbanks", "company", org, "bank", bank2);
        save("bd_accountbanks", "company", org2, "bank", bank);
        DynamicObject cny = save("bd_currency", "name", "CNY");
        open("lc_onlinepayment", "org", org, "arrivalbank", bank, "arrivalamount", new BigDecimal("1000"), "arrivalcurrency", cny);
        assertEquals(cny.getPkValue(), ((DynamicObject) v.getModel().getValue("arrivalcurrency")).getPkValue());
        // Both payment-account pickers must carry the same filter.
        for (String k : List.of("payaccno", "payaccno2")) {
            List<QFilter> fs = v.f7(k).getListFilterParameter().getQFilters();
            assertEquals(List.of(acc.getPkValue()), QueryServiceHelper.queryPrimaryKeys("bd_accountbanks", fs.toArray(new QFilter[0]), "", -1));
        }
        set("paynature", "1", "ibpisref", "0", "ibppaytype", "2", "trancode", "123456",
                "payaccno", acc.getPkValue(), "payamt", new BigDecimal("600"), "payaccno2", acc.getPkValue(), "payamt2", new BigDecimal("400"));
        // payamt 600 plus payamt2 400 equals the arrival amount 1000, so the amount check passes.
        committed("payment", "payment");
        DynamicObject a = arrival();
        assertEquals(List.of("123456", acc.getPkValue(), acc.getPkValue(), "2"),
                List.of(a.get("trancode"), a.getLong("payaccno"), a.getLong("payaccno2"), a.get("ibppaytype")));
        // compareTo ignores scale, which BigDecimal.equals does not.
        assertEquals(0, a.getBigDecimal("payamt2").compareTo(new BigDecimal("400")));
    }

    @Test
    void paymentChecksInOrder() {
        open("lc_onlinepayment", "arrivalamount", new BigDecimal("1000"));
        DynamicObject acc = save("bd_accountbanks", "name", "A");
        assertNull(v.invokeOperation("confirm"));
        // The first check gathers every empty required field into one tip, read here as the first
        // tip.
        assertEquals("请填写：付款性质、是否退款、付款类型、交易编码、付款账号、付款金额", v.getTips().get(0));
        set("paynature", "1", "ibpisref", "0", "ibppaytype", "2", "trancode", "12345", "payaccno", acc.getPkValue(),
                "payamt", new BigDecimal("600"));
        // The payment amount 600 also falls short of 1000 here, so the trade code is checked
        // before the amounts.
        refused(CODE);
        set("trancode", "123456", "payamt2", new BigDecimal("300"));
        // 600 + 300 = 900, which differs from the arrival amount 1000.
        refused("支付金额与到单金额不符。");
        Store.delete("lc_arrival", id);
        // With every field valid, only the missing arrival is left, so the existence check runs
        // after the field checks.
        refused("对应的到单处理单据已不存在，请检查。");
        assertFalse(v.isClosed());
    }
}
