/*
 * Tests the two sync forms lc_synctrans and lc_arrsynctrans: the org picker filter, the order of
 * checks made by the synctrans operation, which online bills are sent to syncstatus, and the
 * clearing of creditno. bill saves online bills of a given org and business date, and synced
 * groups the recorded syncstatus runs by entity so each test can compare exactly which primary
 * keys were synced.
 */
package kd.tmc.lc.formplugin.online;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SyncTransTest {
    DynamicObject org, ccb, icbc;

    @BeforeEach
    void setUp() {
        reset();
        org = org("O", "CN", "a");
        // ccb is saved with a fixed id, and picking it triggers the same-day date rule that icbc
        // does not.
        ccb = save("bd_bankstype", "id", 800001L, "name", "CCB");
        icbc = save("bd_bankstype", "name", "ICBC");
    }


    /**
     * Expects synctrans to return null with tip as the newest tip.
     */
    static void refused(FormView v, String tip) {
        assertNull(v.invokeOperation("synctrans"));
        assertEquals(tip, v.getTips().get(v.getTips().size() - 1));
    }

    /**
     * kv is appended after the defaults org, tradechannel "online" and bizdate, so a later
     * tradechannel value such as "offline" overrides the default.
     */
    static Object bill(String e, Object org, String date, Object... kv) {
        List<Object> a = new ArrayList<>(List.of("org", org, "tradechannel", "online", "bizdate", date(date)));
        a.addAll(Arrays.asList(kv));
        return save(e, a.toArray()).getPkValue();
    }

    static Map<String, List<Object>> synced() {
        // toMap throws IllegalStateException if one entity is synced in two runs, so each entity
        // must be sent in a single run.
        return OperationServiceHelper.RUNS.stream().filter(r -> r.key().equals("syncstatus"))
                .collect(Collectors.toMap(r -> r.entity(), r -> List.of(r.pks())));
    }

    @Test
    void orgF7OffersAuthorizedBankOrgs() {
        // An org with fisbankroll false is left out, leaving only the org made in setUp.
        save("bos_org", "name", "N", "fisbankroll", false);
        for (String f : List.of("lc_synctrans", "lc_arrsynctrans")) {
            List<QFilter> fs = Host.openForm(f, params()).f7("org").getListFilterParameter().getQFilters();
            assertEquals(List.of(org.getPkValue()), QueryServiceHelper.queryPrimaryKeys("bos_org", fs.toArray(new QFilter[0]), "", -1));
        }
    }

    @Test
    void synctransChecksInOrder() {
        for (String f : List.of("lc_synctrans", "lc_arrsynctrans")) {
            FormView v = Host.openForm(f, params());
            refused(v, "开始日期不能为空。");
            set(v, "startdate", "2024-01-03");
            refused(v, "结束日期不能为空。");
            set(v, "enddate", "2024-01-01");
            // The start date 01-03 is later than the end date 01-01.
            refused(v, "开始日期应早于或等于结束日期。");
            set(v, "enddate", "2024-01-05");
            if (f.equals("lc_synctrans")) {
                refused(v, "开证人不能为空。");
                set(v, "org", org);
                refused(v, "银行类别不能为空。");
            } else {
                // On the arrival form the bank type is checked before the org, and CCB also
                // requires a single day, whereas 01-03 to 01-05 spans three.
                refused(v, "银行类别不能为空。");
                set(v, "banktype", ccb);
                refused(v, "银行类别为建设银行时，开始日期与截止日期应相等。");
                set(v, "banktype", icbc);
                refused(v, "开证人不能为空。");
            }
        }
        // No refusal on either form sends anything to sync.
        assertTrue(OperationServiceHelper.RUNS.isEmpty());
    }

    @Test
    void synctransSyncsOpenOnlineBillsOfOrgAndRange() {
        Object org2 = save("bos_org", "name", "P", "fisbankroll", true).getPkValue();
        Object l1 = bill("lc_lettercredit", org, "2024-01-01", "bebankstatus", "OS");
        Object l2 = bill("lc_lettercredit", org, "2024-01-05", "bebankstatus", "NC");
        bill("lc_lettercredit", org, "2024-01-02", "bebankstatus", "TS");
        bill("lc_lettercredit", org, "2024-01-02", "bebankstatus", "OS", "tradechannel", "offline");
        bill("lc_lettercredit", org, "2024-01-06", "bebankstatus", "OS");
        bill("lc_lettercredit", org2, "2024-01-02", "bebankstatus", "OS");
        Object b1 = bill("lc_bizapply", org, "2024-01-03", "bebankstatus", "BP");
        bill("lc_bizapply", org, "2024-01-03", "bebankstatus", "TF");
        FormView v = Host.openForm("lc_synctrans", params());
        set(v, "startdate", "2024-01-01", "enddate", "2024-01-05", "org", org, "banktype", icbc);
        assertNotNull(v.invokeOperation("synctrans"));
        // The inclusive range 01-01 to 01-05 keeps l1 (OS) and l2 (NC). The TS, offline, 01-06 and
        // other-org letters are dropped, and of the applications BP is kept and TF dropped.
        assertEquals(Map.of("lc_lettercredit", List.of(l1, l2), "lc_bizapply", List.of(b1)), synced());
    }

    @Test
    void arrSynctransSyncsArrivalsOfLetterOnCcbDay() {
        Object lc1 = save("lc_lettercredit", "number", "LC-1").getPkValue();
        Object lc2 = save("lc_lettercredit", "number", "LC-2").getPkValue();
        Object a1 = bill("lc_arrival", org, "2024-01-02", "bebankstatus", "TS", "acceptbebankstatus", "NC", "lettercredit", lc1);
        bill("lc_arrival", org, "2024-01-02", "bebankstatus", "OS", "lettercredit", lc2);
        bill("lc_arrival", org, "2024-01-03", "bebankstatus", "OS", "lettercredit", lc1);
        bill("lc_arrival", org, "2024-01-02", "bebankstatus", "TS", "acceptbebankstatus", "TF", "lettercredit", lc1);
        FormView v = Host.openForm("lc_arrsynctrans", params());
        set(v, "startdate", "2024-01-02", "enddate", "2024-01-02", "org", org, "banktype", ccb, "creditno", "LC-1");
        assertNotNull(v.invokeOperation("synctrans"));
        // a1 has status TS but accept status NC, so it is synced; the others fail on letter LC-2,
        // date 01-03 or accept status TF.
        assertEquals(Map.of("lc_arrival", List.of(a1)), synced());
    }

    @Test
    void orgOrBanktypeChangeClearsCreditno() {
        FormView v = Host.openForm("lc_arrsynctrans", params());
        // Changing either org or bank type resets creditno to the empty string.
        for (Object[] kv : List.of(new Object[]{"org", org}, new Object[]{"banktype", ccb})) {
            set(v, "creditno", "LC-1");
            set(v, kv);
            assertEquals("", v.getModel().getValue("creditno"));
        }
    }
}
