/*
 * Tests the online list forms: the lc_onlinearrival and lc_onlinemodify entry lists, the
 * lc_arronlineresult bill list, and the lc_onlineupdatestat bill that those lists open. Helpers
 * save online bills for org a, read one column of the entry grid in row order, build the
 * "customfilter" map that search takes, and read the rows of the billlistap list. The tests check
 * which bills appear and in what order, the filter panel columns, F7 filters, hyperlinks that open
 * other forms, and the list operations, along with the rows the update bill fills from the
 * selected bills. Tips and shown forms accumulate on a view, so many assertions depend on the
 * order of earlier calls.
 */
package kd.tmc.lc.formplugin.online;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class OnlineListTest {
    /**
     * a is built by org and is the default org of every bill made by on; b is a plain bos_org used
     * as the other org.
     */
    DynamicObject b, a;

    @BeforeEach
    void setUp() {
        reset();
        b = save("bos_org", "name", "B");
        a = org("A", "中国", "上海");
    }

    /**
     * Saves a bill with defaults billno, tradechannel "online" and org a, followed by kv. Callers
     * repeat org or tradechannel in kv to change a default, as A4 and A5 do, and those bills are
     * then left out of the online list.
     */
    DynamicObject on(String entity, String no, Object... kv) {
        // copyOf pads the six defaults with nulls up to 6 + kv.length, and arraycopy fills the
        // tail; for example, four extra values give an array of ten.
        Object[] all = Arrays.copyOf(new Object[]{"billno", no, "tradechannel", "online", "org", a}, 6 + kv.length);
        System.arraycopy(kv, 0, all, 6, kv.length);
        return save(entity, all);
    }

    DynamicObject arr(String no, String ope, String bs, String abs) {
        return on("lc_arrival", no, "opetype", ope, "bebankstatus", bs, "acceptbebankstatus", abs);
    }

    static List<Object> col(FormView v, String f) {
        // Values of field f from each entryentity row in display order, so comparing the lists
        // also checks the sort order.
        return v.getModel().getEntryEntity("entryentity").stream().map(r -> r.get(f)).toList();
    }

    static List<String> names(List<FilterColumn> cols) {
        return cols.stream().map(FilterColumn::getFieldName).toList();
    }

    /**
     * Builds {"customfilter": [{FieldName: [name], Value: [...]}, ...]} from name/value pairs. A
     * List value is copied whole, which is how a date range passes two values, and any other value
     * is wrapped in a one-element list. Map.of and List.of reject null values.
     */
    static Map<String, List<Map<String, List<Object>>>> f(Object... kv) {
        List<Map<String, List<Object>>> l = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) {
            l.add(Map.of("FieldName", List.of(kv[i]), "Value", kv[i + 1] instanceof List<?> x ? List.copyOf(x) : List.of(kv[i + 1])));
        }
        return Map.of("customfilter", l);
    }

    static List<Object> rows(FormView v) {
        // The tests compare these rows with primary keys of saved results.
        return ((BillList) v.getControl("billlistap")).getRows();
    }

    @Test
    void onlineListsShowOpenOnlineBillsOfOrg() {
        arr("A1", "payment", "OS", "");
        arr("A2", "accept", "", "NC");
        arr("A3", "payment", "", "");
        on("lc_arrival", "A4", "org", b, "bebankstatus", "OS");
        on("lc_arrival", "A5", "bebankstatus", "OS", "tradechannel", "offline");
        FormView v = Host.openForm("lc_onlinearrival", null);
        // A3 has both statuses empty, A4 belongs to org b and A5 is offline, so only A2 and A1
        // show, in the reverse of their save order.
        assertEquals(List.of("A2", "A1"), col(v, "billno"));
        assertEquals(List.of("org.name"), names(v.getFilterEvent().getCommonFilterColumns()));
        assertEquals(List.of("lettercredit.number", "arrivalno", "billno"), names(v.getFilterEvent().getFastFilterColumns()));
        on("lc_bizapply", "M1", "bebankstatus", "TF", "submittime", date("2024-01-02"));
        on("lc_bizapply", "M2", "bebankstatus", "NC", "submittime", date("2024-01-01"));
        on("lc_bizapply", "M3", "bebankstatus", "", "submittime", date("2024-01-03"));
        v = Host.openForm("lc_onlinemodify", null);
        // M3 has an empty status and is dropped; M1 is listed before M2 although it was saved
        // first, which matches the later submittime coming first.
        assertEquals(List.of("M1", "M2"), col(v, "billno"));
        assertEquals(List.of("org.name", "lettercredit.number"), names(v.getFilterEvent().getFastFilterColumns()));
    }

    @Test
    void searchFiltersByPanelValues() {
        arr("A1", "payment", "OS", "");
        on("lc_arrival", "B1", "org", b, "bebankstatus", "BP");
        // N1 has no org, and it stays hidden in every search below.
        on("lc_arrival", "N1", "org", null, "bebankstatus", "OS");
        FormView v = Host.openForm("lc_onlinearrival", null);
        // The org filter takes the org primary key as a string.
        v.search(f("org.name", b.getPkValue().toString()));
        assertEquals(List.of("B1"), col(v, "billno"));
        v.search(f());
        // An empty custom filter brings back B1 of the other org, but N1 without an org is still
        // left out.
        assertEquals(List.of("B1", "A1"), col(v, "billno"));
        on("lc_arrival", "L2", "bebankstatus", "OS", "lettercredit", save("lc_lettercredit", "number", "LC-02"));
        // One fast-filter value is matched across all three fields; LC-02 matches only L2, through
        // lettercredit.number.
        v.search(Map.of("fastfilter", List.of(Map.of("FieldName", List.of("lettercredit.number", "arrivalno", "billno"), "Value", List.of("LC-02")))));
        assertEquals(List.of("L2"), col(v, "billno"));
        v.search(Map.of("fastfilter", List.of(Map.of("FieldName", List.of("lettercredit.number", "arrivalno", "billno"), "Value", List.of("")))));
        // An empty fast-filter value filters nothing: A1, B1 and L2 show, and N1 is still left
        // out.
        assertEquals(3, col(v, "billno").size());
    }

    @Test
    void searchOnModifyListByDateStatusAndBank() {
        DynamicObject k = save("bd_finorginfo", "name", "K");
        on("lc_bizapply", "M1", "bebankstatus", "NC", "bizdate", date("2024-01-31"), "bank", k);
        on("lc_bizapply", "M2", "bebankstatus", "NC", "bizdate", date("2024-02-01"));
        on("lc_bizapply", "M3", "bebankstatus", "OS", "bizdate", date("2024-01-05"));
        FormView v = Host.openForm("lc_onlinemodify", null);
        // The date range includes its end day: M1 on Jan 31 matches, M2 on Feb 1 is out, and M3
        // fails on status.
        v.search(f("bizdate", List.of("2024-01-01", "2024-01-31"), "bebankstatus", "NC"));
        assertEquals(List.of("M1"), col(v, "billno"));
        v.search(f("bank.name", k.getPkValue().toString()));
        // The bank filter takes the bank primary key as a string, and only M1 has bank K.
        assertEquals(List.of("M1"), col(v, "billno"));
    }

    @Test
    void billnoOpensBillReadOnly() {
        DynamicObject l = save("lc_lettercredit", "org", a, "amount", 1);
        DynamicObject m = on("lc_bizapply", "M1", "bebankstatus", "OS", "biztype", "edit", "lettercredit", l, "amount", 5);
        // Opened directly, the bill shows modifytab; opened through the list link (with its custom
        // params), it hides it.
        assertEquals(true, Host.openBill("lc_bizapply", OperationStatus.VIEW, m.getPkValue(), null).getVisible("modifytab"));
        FormView v = Host.openForm("lc_onlinemodify", null);
        // A link on the amount column opens nothing; only billno opens the bill.
        v.hyperLinkClick("entryentity", "amount", 0);
        assertTrue(v.getShownForms().isEmpty());
        v.hyperLinkClick("entryentity", "billno", 0);
        BillShowParameter p = (BillShowParameter) v.getShownForms().get(0);
        assertEquals(m.getPkValue(), p.getPkId());
        assertEquals(OperationStatus.VIEW, p.getStatus());
        assertEquals(false, Host.openBill(p.getFormId(), p.getStatus(), p.getPkId(), p.getCustomParams()).getVisible("modifytab"));
    }

    @Test
    void bankFilterF7OnlyEnabled() {
        DynamicObject k = save("bd_finorginfo", "name", "K", "enable", true);
        save("bd_finorginfo", "name", "X", "enable", false);
        FormView v = Host.openForm("lc_onlinemodify", null);
        List<QFilter> fs = v.filterF7("bank.id").getQfilters();
        // The bank picker filter keeps enabled banks only, so X is excluded; the org picker gets
        // no filter.
        assertEquals(List.of(k.getPkValue()), QueryServiceHelper.queryPrimaryKeys("bd_finorginfo", fs.toArray(new QFilter[0]), "", -1));
        assertTrue(v.filterF7("org.id").getQfilters().isEmpty());
    }

    @Test
    void syncstatusRunsOneRowAndKeepsSelection() {
        arr("A1", "payment", "OS", "");
        DynamicObject a2 = arr("A2", "payment", "BP", "");
        FormView v = Host.openForm("lc_onlinearrival", null);
        // With nothing selected the operation returns null and adds no tip, because the only tip
        // recorded is the two-row one.
        assertNull(v.invokeOperation("syncstatus"));
        v.selectRows(0, 1);
        assertNull(v.invokeOperation("syncstatus"));
        assertEquals(List.of("请选择单条数据进行处理。"), v.getTips());
        // Row 0 is A2, because the list shows A2 before A1.
        v.selectRows(0);
        // A3 is saved after the selection, so the reload after the operation moves A2 to row 1,
        // and the selection follows it there.
        arr("A3", "payment", "TS", "");
        assertTrue(v.invokeOperation("syncstatus").isSuccess());
        // The selected id is passed as the run option "selectRowId", written as "[id]".
        assertEquals("[" + a2.getPkValue() + "]", OperationServiceHelper.RUNS.get(0).option().getVariableValue("selectRowId", null));
        assertEquals(List.of("A3", "A2", "A1"), col(v, "billno"));
        assertArrayEquals(new int[]{1}, v.<kd.bos.form.control.EntryGrid>getControl("entryentity").getSelectRows());
    }

    @Test
    void modifystatusOpensUpdateBillOfNcBills() {
        DynamicObject x = arr("A1", "accept", "OS", "NC");
        DynamicObject y = arr("A2", "payment", "NC", "");
        arr("A3", "accept", "NC", "OS");
        FormView v = Host.openForm("lc_onlinearrival", null);
        // A3 has bank status NC but is an accept whose accept status is OS, so it is skipped. For
        // accept bills the accept status decides, and for payment bills the bank status decides,
        // which keeps x (accept, NC) and y (payment, NC).
        v.selectRows(0, 1, 2);
        v.invokeOperation("modifystatus");
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals("lc_onlineupdatestat", p.getFormId());
        assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
        // Opening the update bill with the passed params gives one row for x and one for y.
        FormView u = Host.openBill(p.getFormId(), p.getStatus(), null, p.getCustomParams());
        assertEquals("lc_arrival", u.getModel().getValue("billtype"));
        assertEquals(List.of(x.getPkValue(), y.getPkValue()), col(u, "srcid"));
        arr("A4", "payment", "NC", "");
        // Closing the child reloads the list, so A4, saved meanwhile, now shows.
        v.closeChild(p, null);
        assertEquals(List.of("A4", "A3", "A2", "A1"), col(v, "billno"));
    }

    @Test
    void modifystatusNeedsExistingNcBills() {
        DynamicObject x = arr("A1", "payment", "OS", "");
        arr("A2", "accept", "NC", "TF");
        FormView v = Host.openForm("lc_onlinearrival", null);
        // Nothing selected gives null and no tip; the two tips checked below come from the next
        // two calls.
        assertNull(v.invokeOperation("modifystatus"));
        v.selectRows(0, 1);
        // A1 is a payment with status OS, and A2 is an accept with accept status TF, so neither
        // counts as NC.
        assertNull(v.invokeOperation("modifystatus"));
        // Both selected bills are deleted while still selected, so the next call reports that the
        // data no longer exists.
        Store.delete("lc_arrival", col(v, "id").get(0));
        Store.delete("lc_arrival", x.getPkValue());
        assertNull(v.invokeOperation("modifystatus"));
        assertEquals(List.of("请选择操作状态为交易未确认的单据。", "数据已不存在，请检查。"), v.getTips());
        assertTrue(v.getShownForms().isEmpty());
    }

    @Test
    void modifyrecordListsUpdatesOfOneBill() {
        DynamicObject m = on("lc_bizapply", "M1", "bebankstatus", "NC");
        on("lc_bizapply", "M2", "bebankstatus", "NC");
        // Only u carries a row pointing to m; the second update bill has no rows.
        DynamicObject u = save("lc_onlineupdatestat");
        u.getDynamicObjectCollection("entryentity").addNew().set("srcid", m.getPkValue());
        Store.save(u);
        save("lc_onlineupdatestat");
        FormView v = Host.openForm("lc_onlinemodify", null);
        v.selectRows(0, 1);
        // Two selected rows are refused with a one-row tip.
        assertNull(v.invokeOperation("modifyrecord"));
        assertEquals(List.of("请选择一条数据操作。"), v.getTips());
        v.selectRows(1);
        v.invokeOperation("modifyrecord");
        ListShowParameter p = (ListShowParameter) v.getShownForms().get(0);
        assertEquals("lc_onlineupdatestat", p.getBillFormId());
        List<QFilter> fs = p.getListFilterParameter().getQFilters();
        // Row 1 is M1, and the list filter opened for it yields only u, the update bill whose row
        // points to m.
        assertEquals(List.of(u.getPkValue()), QueryServiceHelper.queryPrimaryKeys("lc_onlineupdatestat", fs.toArray(new QFilter[0]), "", -1));
    }

    @Test
    void resultListPanel() {
        FormView v = Host.openList("lc_arronlineresult", null);
        List<FilterColumn> common = v.getFilterEvent().getCommonFilterColumns();
        assertEquals(List.of("org.id"), names(common));
        // The org filter column has an empty default value, and the result list has no fast
        // filter.
        assertEquals("", ((kd.bos.filter.CommonFilterColumn) common.get(0)).getDefaultValue());
        assertTrue(v.getFilterEvent().getFastFilterColumns().isEmpty());
    }

    @Test
    void lcbillnoOpensArrival() {
        DynamicObject x = on("lc_arrival", "A1");
        DynamicObject r = save("lc_arronlineresult", "lcbillno", "A1");
        DynamicObject gone = save("lc_arronlineresult", "lcbillno", "A9");
        FormView v = Host.openList("lc_arronlineresult", null);
        // The link event is cancelled and the arrival whose billno equals lcbillno A1 opens
        // read-only instead.
        assertTrue(v.listHyperLinkClick("lcbillno", r.getPkValue()).isCancel());
        BillShowParameter p = (BillShowParameter) v.getShownForms().get(0);
        assertEquals(List.of("lc_arrival", x.getPkValue(), OperationStatus.VIEW), List.of(p.getFormId(), p.getPkId(), p.getStatus()));
        v.listHyperLinkClick("lcbillno", gone.getPkValue());
        Store.delete("lc_arronlineresult", gone.getPkValue());
        // A9 has no arrival, which gives the first tip; the deleted result gives the second; no
        // further form is shown.
        v.listHyperLinkClick("lcbillno", gone.getPkValue());
        assertEquals(List.of("到单处理单数据不存在，请检查。", "到单记录查询单中数据已不存在，请检查。"), v.getTips());
        assertEquals(1, v.getShownForms().size());
    }

    @Test
    void arrqueryOpensSyncFormAndRefreshes() {
        FormView v = Host.openList("lc_arronlineresult", null);
        v.invokeOperation("arrquery");
        FormShowParameter p = v.getShownForms().get(0);
        assertEquals("lc_arrsynctrans", p.getFormId());
        // Sync opens as a modal form, and closing it reloads the list, so r, saved while it was
        // open, appears.
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        DynamicObject r = save("lc_arronlineresult");
        v.closeChild(p, null);
        assertEquals(List.of(r.getPkValue()), rows(v));
    }

    @Test
    void downloadfileAsksWhenAllDownloaded() {
        // Every entry in filelistres_tag is marked downloaded, so a confirmation is asked first.
        DynamicObject r = save("lc_arronlineresult", "filelist_tag", "[{}]", "filelistres_tag", "[{\"downLoad\":true}]");
        FormView v = Host.openList("lc_arronlineresult", null);
        v.select(r.getPkValue());
        assertNull(v.invokeOperation("downloadfile"));
        assertEquals(List.of("文件已全部下载成功，是否继续下载？"), v.getConfirms());
        v.answerConfirm(MessageBoxResult.No);
        // Answering No runs nothing; only Yes runs downloadfile on the selected result.
        assertTrue(OperationServiceHelper.RUNS.isEmpty());
        v.answerConfirm(MessageBoxResult.Yes);
        OperationServiceHelper.Run run = OperationServiceHelper.RUNS.get(0);
        assertEquals(List.of("downloadfile", "lc_arronlineresult", r.getPkValue()), List.of(run.key(), run.entity(), run.pks()[0]));
    }

    @Test
    void downloadfileChecksFilesAndStatus() {
        Object empty = save("lc_arronlineresult").getPkValue();
        Object busy = save("lc_arronlineresult", "filelist_tag", "[{}]", "filestatus", "downloading").getPkValue();
        Object failed = save("lc_arronlineresult", "filelist_tag", "[{}]", "filelistres_tag", "[{\"downLoad\":true},{\"downLoad\":false}]").getPkValue();
        Object fresh = save("lc_arronlineresult", "filelist_tag", "[{}]").getPkValue();
        FormView v = Host.openList("lc_arronlineresult", null);
        // No selection, and then two selected rows, both return null without a tip, since only two
        // tips follow for empty and busy.
        assertNull(v.invokeOperation("downloadfile"));
        v.select(empty, busy);
        assertNull(v.invokeOperation("downloadfile"));
        v.select(empty);
        assertNull(v.invokeOperation("downloadfile"));
        v.select(busy);
        assertNull(v.invokeOperation("downloadfile"));
        assertEquals(List.of("文件列表为空，无需下载。", "文件正在下载中，请稍后再试。"), v.getTips());
        Store.delete("lc_arronlineresult", empty);
        v.select(empty);
        assertNull(v.invokeOperation("downloadfile"));
        // A deleted selection gives the third tip.
        assertEquals("到单记录查询单中数据已不存在，请检查。", v.getTips().get(2));
        v.select(failed);
        // One file not yet downloaded is enough to run without asking, and a result with no
        // download records runs directly as well, giving two runs and no confirmation.
        assertNotNull(v.invokeOperation("downloadfile"));
        v.select(fresh);
        assertNotNull(v.invokeOperation("downloadfile"));
        assertTrue(v.getConfirms().isEmpty());
        assertEquals(2, OperationServiceHelper.RUNS.size());
    }

    @Test
    void arrregisterUpdatesView() {
        FormView v = Host.openList("lc_arronlineresult", null);
        // Saved after the list opened, so it shows in the rows only after the successful
        // arrregister reloads them.
        DynamicObject r = save("lc_arronlineresult");
        v.select(r.getPkValue());
        assertTrue(v.invokeOperation("arrregister").isSuccess());
        assertEquals(List.of(r.getPkValue()), rows(v));
        Store.delete("lc_arronlineresult", r.getPkValue());
        // After the record is deleted the operation fails and the rows are not reloaded, so the
        // deleted id still shows.
        assertFalse(v.invokeOperation("arrregister").isSuccess());
        assertEquals(List.of(r.getPkValue()), rows(v));
    }

    @Test
    void updateBillFillsRowsOfSelectedBills() {
        DynamicObject l = save("lc_lettercredit", "number", "LC1", "creditno", "C1", "billno", "L1", "bebankstatus", "NC", "returnmsg", "r", "auditdate", date("2024-03-01"));
        DynamicObject x = on("lc_arrival", "A1", "lettercredit", l, "opetype", "accept", "bebankstatus", "OS", "returnmsg", "p", "acceptbebankstatus", "NC", "acceptreturnmsg", "q", "auditdate", date("2024-03-02"));
        // For the accept bill x the row takes acceptreturnmsg q and acceptbebankstatus NC; for the
        // payment bill y it takes returnmsg p and bebankstatus NC. A3 is not passed and gets no
        // row.
        DynamicObject y = on("lc_arrival", "A2", "lettercredit", l, "opetype", "payment", "bebankstatus", "NC", "returnmsg", "p", "acceptbebankstatus", "OS", "acceptreturnmsg", "q");
        on("lc_arrival", "A3");
        FormView u = Host.openBill("lc_onlineupdatestat", OperationStatus.ADDNEW, null,
                params("billtype", "lc_arrival", "filterdData", "[" + x.getPkValue() + "," + y.getPkValue() + "]"));
        // The bill's org comes from the source bills, all of which belong to org a.
        assertEquals(a.getPkValue(), ((DynamicObject) u.getModel().getValue("org")).getPkValue());
        assertEquals("lc_arrival", u.getModel().getValue("billtype"));
        assertEquals(List.of(x.getPkValue(), y.getPkValue()), col(u, "srcid"));
        assertEquals(List.of("A1", "A2"), col(u, "srcbillno"));
        assertEquals(List.of("q", "p"), col(u, "returnmsg"));
        assertEquals(List.of("NC", "NC"), col(u, "bebankstatus"));
        assertEquals(List.of("accept", "payment"), col(u, "opetype"));
        // For arrivals, creditno comes from the letter's number LC1, not from its creditno C1.
        assertEquals(List.of("LC1", "LC1"), col(u, "creditno"));
        // x's auditdate becomes the completion date.
        assertEquals(date("2024-03-02"), col(u, "completedate").get(0));
        u = Host.openBill("lc_onlineupdatestat", OperationStatus.ADDNEW, null, params("billtype", "lc_lettercredit", "filterdData", "[" + l.getPkValue() + "]"));
        // For a letter of credit, the row takes the letter's own creditno C1, its billno, message,
        // status and auditdate.
        assertEquals(List.of(l.getPkValue(), "L1", "r", "NC", date("2024-03-01"), "online", "C1"),
                List.of(u.getModel().getEntryRowEntity("entryentity", 0).get("srcid"), col(u, "srcbillno").get(0), col(u, "returnmsg").get(0),
                        col(u, "bebankstatus").get(0), col(u, "completedate").get(0), col(u, "opetype").get(0), col(u, "creditno").get(0)));
        DynamicObject m = on("lc_bizapply", "M1", "lettercredit", l);
        u = Host.openBill("lc_onlineupdatestat", OperationStatus.ADDNEW, null, params("billtype", "lc_bizapply", "filterdData", "[" + m.getPkValue() + "]"));
        // Business applications get the operation type "modify" and the letter number LC1.
        assertEquals(List.of("M1", "modify", "LC1"), List.of(col(u, "srcbillno").get(0), col(u, "opetype").get(0), col(u, "creditno").get(0)));
        // Without filterdData, no rows are added.
        assertEquals(0, Host.openBill("lc_onlineupdatestat", OperationStatus.ADDNEW, null, params("billtype", "lc_arrival")).getModel().getEntryRowCount("entryentity"));
    }
}
