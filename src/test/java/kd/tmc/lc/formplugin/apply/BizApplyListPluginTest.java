/*
 * Drives the lc_bizapply list through Host with seeded records and checks what its list plugin
 * does: the common filter panel, the trackdown, copy and viewsurety operations, and the refresh
 * after confirm. Each test starts from reset() and one org, saves applies through apply(), then
 * opens a list view with list() and selects rows before invoking an operation. A null result from
 * invokeOperation marks an operation that did not go on. Shown forms and tips record what the
 * plugin opened or reported.
 */
package kd.tmc.lc.formplugin.apply;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class BizApplyListPluginTest {
    /**
     * Org that every apply in these tests is saved under; the copy parameters below are also saved
     * per this org.
     */
    DynamicObject org;

    @BeforeEach
    void setUp() {
        reset();
        org = org("A", "中国", "上海");
    }

    /**
     * Saves an apply with only biztype, billstatus and org set; C is the status the trackdown and
     * copy tests treat as audited.
     */
    DynamicObject apply(String biztype, String status) {
        return save("lc_bizapply", "biztype", biztype, "billstatus", status, "org", org);
    }

    /**
     * Opens the list with no extra parameters and selects the given primary keys; with no
     * arguments nothing is selected.
     */
    static FormView list(Object... selected) {
        FormView v = Host.openList("lc_bizapply", null);
        v.select(selected);
        return v;
    }

    @Test
    void filterPanelTrimmedAndOrgDefaultCleared() {
        List<FilterColumn> common = list().getFilterEvent().getCommonFilterColumns();
        // Only one common filter column is left, org.name, and its default value is the empty
        // string rather than a preset org.
        assertEquals(1, common.size());
        assertEquals("org.name", common.get(0).getFieldName());
        assertEquals("", ((CommonFilterColumn) common.get(0)).getDefaultValue());
    }

    @Test
    void trackdownOpensHistoryOfAuditedEdit() {
        DynamicObject a = apply("edit", "C");
        DynamicObject h = save("lc_lettercredit_h", "applyid", a.getLong("id"));
        FormView v = list();
        // With nothing selected, trackdown returns null and opens no form.
        assertNull(v.invokeOperation("trackdown"));
        assertTrue(v.getShownForms().isEmpty());
        // Selecting one edit apply in status C that has a history row makes trackdown open that
        // lc_lettercredit_h bill by its primary key, while the call still returns null.
        v.select(a.getPkValue());
        assertNull(v.invokeOperation("trackdown"));
        BillShowParameter p = (BillShowParameter) v.getShownForms().get(0);
        assertEquals(List.of("lc_lettercredit_h", h.getPkValue()), List.of(p.getFormId(), p.getPkId()));
    }

    @Test
    void trackdownGoesOnWithoutHistoryAndCancelsForSeveral() {
        DynamicObject saved = apply("edit", "B"), open = apply("open", "C"), bare = apply("edit", "C");
        save("lc_lettercredit_h", "applyid", saved.getLong("id"));
        save("lc_lettercredit_h", "applyid", open.getLong("id"));
        // A single selection goes on (non-null) when the apply is in status B, is of type open, or
        // has no history row.
        for (DynamicObject a : List.of(saved, open, bare)) {
            assertNotNull(list(a.getPkValue()).invokeOperation("trackdown"));
        }
        // With two rows selected, trackdown returns null and shows nothing, even though one of
        // them has history.
        FormView v = list(saved.getPkValue(), bare.getPkValue());
        assertNull(v.invokeOperation("trackdown"));
        assertTrue(v.getShownForms().isEmpty());
    }

    @Test
    void copyOfCloseCancelledWhenParameterOff() {
        FormView v = list(apply("close", "C").getPkValue());
        assertNull(v.invokeOperation("copy"));
        // The close-type copy is blocked and exactly one tip, the close-specific message, is
        // shown.
        assertEquals(List.of("开证人未启用进口信用证闭卷业务申请!"), v.getTips());
    }

    @Test
    void copyFollowsEachOrgParameter() {
        // Turning on isapplyclose for this org lets close copies go on; edit copies go on without
        // any parameter.
        save("bos_appparam", "app", "lc", "org", org, "key", "isapplyclose", "value", "true");
        assertNotNull(list(apply("close", "C").getPkValue()).invokeOperation("copy"));
        assertNotNull(list(apply("edit", "C").getPkValue()).invokeOperation("copy"));
        FormView v = list(apply("repeal", "C").getPkValue());
        assertNull(v.invokeOperation("copy"));
        assertEquals(List.of("开证人未启用进口信用证撤证业务申请!"), v.getTips());
        // The same view is reused after isapplyrepeal is saved, so the parameter is read on each
        // copy rather than when the list opens.
        save("bos_appparam", "app", "lc", "org", org, "key", "isapplyrepeal", "value", "true");
        assertNotNull(v.invokeOperation("copy"));
    }

    @Test
    void viewsuretyListsSuretiesOfSelected() {
        DynamicObject s1 = save("fbd_suretybill"), s2 = save("fbd_suretybill"), s3 = save("fbd_suretybill");
        DynamicObject a = apply("open", "A"), b = apply("open", "A"), c = apply("open", "A");
        // Links a to s1 and s2, b to s3, and c to s1; the s1 shared through the unselected c shows
        // that only selected applies count.
        for (Object[] link : new Object[][]{{a, s1}, {a, s2}, {b, s3}, {c, s1}}) {
            ((DynamicObject) link[0]).getDynamicObjectCollection("entry_surety").addNew().set("suretybill", link[1]);
            Store.save((DynamicObject) link[0]);
        }
        FormView v = list(a.getPkValue(), b.getPkValue());
        v.invokeOperation("viewsurety");
        // Clearing the selection and invoking again still shows a surety list, but its filter
        // matches no surety bill.
        v.select();
        v.invokeOperation("viewsurety");
        // Runs each shown list's filter against fbd_suretybill to turn it into the primary keys
        // that list would show.
        List<Object> shown = v.getShownForms().stream().map(p -> (Object) QueryServiceHelper.queryPrimaryKeys("fbd_suretybill",
                new QFilter[]{((ListShowParameter) p).getListFilterParameter().getFilter()}, "", -1)).toList();
        assertEquals(List.of(List.of(s1.getPkValue(), s2.getPkValue(), s3.getPkValue()), List.of()), shown);
        assertEquals("fbd_suretybill", ((ListShowParameter) v.getShownForms().get(0)).getBillFormId());
    }

    @Test
    void confirmRefreshesList() {
        // The list is opened before the apply is saved, so its rows can contain the apply only
        // after a refresh.
        FormView v = list();
        DynamicObject a = apply("open", "A");
        v.select(a.getPkValue());
        assertTrue(v.invokeOperation("confirm").isSuccess());
        assertEquals(List.of(a.getPkValue()), ((BillList) v.getControl("billlistap")).getRows());
        // Once the apply is deleted, confirm fails and the rows still hold the deleted apply, so
        // the list is not refreshed after a failed confirm.
        Store.delete("lc_bizapply", a.getPkValue());
        assertFalse(v.invokeOperation("confirm").isSuccess());
        assertEquals(List.of(a.getPkValue()), ((BillList) v.getControl("billlistap")).getRows());
    }
}
