/*
 * Checks the edit plugin that lc_lettercredit and lc_bizapply share: defaults on a new bill, how
 * picking the org, beneficiary, banks, contactor and material fills related fields, how dates
 * bound each other, and which fields become mandatory. setUp creates two orgs and opens a new
 * letter of credit into v. The small helpers read and write v's model and turn reference values
 * into primary keys. Several tests set a field by hand first to show which automatic fills keep
 * hand-entered values and which overwrite them.
 */
package kd.tmc.lc.formplugin.base;

import static kd.tmc.lc.formplugin.Seed.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.field.DateEdit;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LetterCreditBaseEditTest {
    /**
     * org is created after org2, and the new bills opened in these tests take their apply country
     * from org.
     */
    DynamicObject org, org2;
    FormView v;

    @BeforeEach
    void setUp() {
        reset();
        org2 = org("分公司", "美国", "纽约");
        org = org("总部", "中国", "上海");
        v = open("lc_lettercredit");
    }

    static FormView open(String f) {
        return Host.openBill(f, OperationStatus.ADDNEW, null, Map.of());
    }

    /**
     * Reads a header value, returning the primary key for a reference so that results compare
     * against saved keys.
     */
    Object val(String k) {
        Object o = v.getModel().getValue(k);
        return o instanceof DynamicObject d ? d.getPkValue() : o;
    }

    Object ctry(DynamicObject o) {
        return o.getDynamicObject("country").getPkValue();
    }

    Date max(String k) {
        return ((DateEdit) v.getControl(k)).getMaxDate();
    }

    void set(String k, Object o) {
        v.getModel().setValue(k, o);
    }

    @Test
    void newBillDefaults() {
        // Of the two lc_lettercredit bill types only the one marked default is taken, and each
        // form gets the default for its own form id.
        save("bos_billtype", "billformid", "lc_lettercredit", "isdefault", false);
        Object lc = save("bos_billtype", "billformid", "lc_lettercredit", "isdefault", true).getPkValue();
        Object ba = save("bos_billtype", "billformid", "lc_bizapply", "isdefault", true).getPkValue();
        v = open("lc_lettercredit");
        assertEquals(lc, val("billtype"));
        assertEquals(ctry(org), val("applycountry"));
        assertEquals("上海", val("applyaddress"));
        v = open("lc_bizapply");
        assertEquals(ba, val("billtype"));
        assertEquals(ctry(org), val("applycountry"));
    }

    @Test
    void binding() {
        Date vd = date("2024-06-30");
        Object pk = save("lc_lettercredit", "org", org, "validdate", vd, "isforward", true).getPkValue();
        v = Host.openBill("lc_lettercredit", OperationStatus.EDIT, pk, Map.of());
        // With no bizdate on the saved bill, the validdate minimum is 1970-01-01, and the saved
        // validdate 2024-06-30 caps both dealbillterm and lastdate.
        assertEquals(date("1970-01-01"), ((DateEdit) v.getControl("validdate")).getMinDate());
        assertEquals(vd, max("dealbillterm"));
        assertEquals(vd, max("lastdate"));
        // The default beneficiary type makes benefiter mandatory and benefiterother optional, and
        // the saved isforward flag makes forwarddays mandatory on open.
        assertEquals(true, v.getMustInput("benefiter"));
        assertEquals(false, v.getMustInput("benefiterother"));
        assertEquals(true, v.getMustInput("forwarddays"));
        assertEquals("下限", val("lowstr"));
        assertEquals("上限", val("upperstr"));
    }

    @Test
    void forwardDaysOnBizApplyByBizType() {
        for (String t : new String[]{"open", "edit"}) {
            Object pk = save("lc_bizapply", "org", org, "biztype", t, "isforward", true).getPkValue();
            v = Host.openBill("lc_bizapply", OperationStatus.EDIT, pk, Map.of());
            // On an apply of type open, the forward-days requirement is left unset (null), while
            // type edit sets it as a credit does.
            assertEquals("open".equals(t) ? null : true, v.getMustInput("forwarddays"));
        }
    }

    @Test
    void bizContactorPhone() {
        Object u = save("bos_user", "name", "张三", "phone", "138").getPkValue();
        v.pick("bizcontactor", u);
        assertEquals("138", val("bizcontactinfo"));
        // Clearing the contactor keeps the phone already filled in.
        v.pick("bizcontactor", null);
        assertEquals("138", val("bizcontactinfo"));
    }

    @Test
    void changeOrg() {
        set("org", org2);
        // Setting org fills the apply country and uses the org's city as the apply address.
        assertEquals(ctry(org2), val("applycountry"));
        assertEquals("纽约", val("applyaddress"));
        set("applyaddress", "x");
        // changeMainOrg overwrites the hand-entered address with the org's city, unlike the
        // beneficiary fills below.
        v.changeMainOrg(org2.getPkValue());
        assertEquals("纽约", val("applyaddress"));
    }

    @Test
    void pickOrgBenefiter() {
        v.pick("benefiter", org2.getPkValue());
        assertEquals(ctry(org2), val("benefitcountry"));
        assertEquals("纽约", val("benefitaddress"));
        // An org beneficiary also fills cargocountry and copies its name into benefiterother.
        assertEquals(ctry(org2), val("cargocountry"));
        assertEquals("分公司", val("benefiterother"));
    }

    @Test
    void supplier() {
        set("benefitertype", "bd_supplier");
        DynamicObject p = save("bd_supplier", "name", "P", "country", org2.get("country"), "bizpartner_address", "巴黎");
        v.pick("benefiter", p.getPkValue());
        assertEquals(ctry(org2), val("benefitcountry"));
        assertEquals("巴黎", val("benefitaddress"));
        // A supplier fills country and address from its own fields but leaves cargocountry empty.
        assertNull(val("cargocountry"));
        assertEquals("P", val("benefiterother"));
    }

    @Test
    void handEditedFieldsKept() {
        DynamicObject fr = save("bd_country", "name", "法国");
        set("benefitaddress", "手填");
        set("benefitcountry", org2.get("country"));
        // Setting benefitcountry copies it into an empty cargocountry.
        assertEquals(ctry(org2), val("cargocountry"));
        set("cargocountry", fr);
        set("benefitcountry", org.get("country"));
        // Once cargocountry has been set by hand, a later benefitcountry change leaves it alone.
        assertEquals(fr.getPkValue(), val("cargocountry"));
        // Picking a beneficiary now keeps the hand-set country, address and cargo country.
        v.pick("benefiter", org2.getPkValue());
        assertEquals(ctry(org), val("benefitcountry"));
        assertEquals("手填", val("benefitaddress"));
        assertEquals(fr.getPkValue(), val("cargocountry"));
    }

    @Test
    void changeBenefiterType() {
        v.pick("benefiter", org2.getPkValue());
        set("benefitertype", "fbd_other");
        // Switching to fbd_other swaps which of benefiter and benefiterother is mandatory, clears
        // the reference fields to null and clears the text fields to the empty string.
        assertEquals(true, v.getMustInput("benefiterother"));
        assertEquals(false, v.getMustInput("benefiter"));
        for (String k : new String[]{"benefiter", "benefitcountry", "cargocountry"}) {
            assertNull(val(k), k);
        }
        assertEquals("", val("benefitaddress"));
        assertEquals("", val("benefiterother"));
    }

    @Test
    void editedFieldsNotCleared() {
        v.pick("benefiter", org2.getPkValue());
        set("benefitaddress", "手填");
        set("benefitertype", "bd_customer");
        // A type change keeps the hand-entered address but still clears the country that was
        // filled.
        assertEquals(true, v.getMustInput("benefiter"));
        assertEquals("手填", val("benefitaddress"));
        assertNull(val("benefitcountry"));
    }

    @Test
    void bizdate() {
        set("validdate", date("2024-02-01"));
        set("bizdate", date("2024-01-01"));
        // A bizdate before validdate leaves validdate alone.
        assertEquals(date("2024-02-01"), val("validdate"));
        set("bizdate", date("2024-03-01"));
        // A bizdate after validdate becomes its minimum and clears both validdate and
        // dealbilltermend.
        assertEquals(date("2024-03-01"), ((DateEdit) v.getControl("validdate")).getMinDate());
        assertNull(val("validdate"));
        assertNull(val("dealbilltermend"));
    }

    @Test
    void validdate() {
        Date vd = date("2024-06-30");
        set("validdate", vd);
        // dealbilltermstart is validdate minus 21 days: 2024-06-30 gives 2024-06-09.
        assertEquals(date("2024-06-09"), val("dealbilltermstart"));
        assertEquals(vd, val("dealbilltermend"));
        assertEquals(vd, max("dealbillterm"));
        assertEquals(vd, max("lastdate"));
        set("validdate", null);
        // Clearing validdate clears both term dates and lifts the dealbillterm maximum to
        // 2099-12-31.
        assertNull(val("dealbilltermstart"));
        assertNull(val("dealbilltermend"));
        assertEquals(date("2099-12-31"), max("dealbillterm"));
    }

    @Test
    void materialModelNum() {
        Object m = save("bd_material", "name", "钢", "modelnum", "X1").getPkValue();
        v.getModel().createNewEntryRow("entrys");
        v.getModel().createNewEntryRow("entrys");
        v.getModel().setValue("material", m, 1);
        // Only the row whose material changed gets a modelnum, X1; row 0 keeps an empty string.
        assertEquals("X1", v.getModel().getValue("modelnum", 1));
        assertEquals("", v.getModel().getValue("modelnum", 0));
    }

    @Test
    void isforward() {
        set("isforward", true);
        // isforward toggles whether forwarddays is mandatory.
        assertEquals(true, v.getMustInput("forwarddays"));
        set("isforward", false);
        assertEquals(false, v.getMustInput("forwarddays"));
    }

    /**
     * Clicks a bank button, checks that the last shown form is a bd_bebank list, closes it with b
     * as the single selected row, and returns the shown parameter for filter checks.
     */
    ListShowParameter bank(String k, DynamicObject b) {
        v.click(k);
        ListShowParameter p = (ListShowParameter) v.getShownForms().get(v.getShownForms().size() - 1);
        assertEquals("bd_bebank", p.getBillFormId());
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(b.getPkValue(), b.getString("name")));
        v.closeChild(p, rows);
        return p;
    }

    @Test
    void bankButtons() {
        DynamicObject b = save("bd_bebank", "name", "中行", "country", org2.get("country"), "address", "伦敦");
        // Offline, the notice bank list has no filter; choosing a bank writes its name into
        // noticebank and fills bankcountry and bankaddress.
        assertTrue(bank("noticebank", b).getListFilterParameter().getQFilters().isEmpty());
        assertEquals("中行", val("noticebank"));
        assertEquals(ctry(org2), val("bankcountry"));
        assertEquals("伦敦", val("bankaddress"));
        // The other three bank buttons only write the bank's name into their own field.
        for (String k : new String[]{"reimbursingbank", "confirmingbank", "negotiatingbank"}) {
            bank(k, b);
            assertEquals("中行", val(k));
        }
    }

    @Test
    void onlineNoticeBankAndEditedFields() {
        DynamicObject b = save("bd_bebank", "name", "工行", "country", org2.get("country"), "address", "伦敦");
        set("tradechannel", "online");
        set("bankaddress", "手填");
        // An online trade channel limits notice banks to those with a swift_code, and the
        // hand-entered bankaddress is kept while bankcountry is still filled.
        assertEquals("[swift_code != '']", bank("noticebank", b).getListFilterParameter().getQFilters().toString());
        assertEquals("手填", val("bankaddress"));
        assertEquals(ctry(org2), val("bankcountry"));
        // Closing the list with no selection leaves the chosen bank as it was.
        v.closeChild(v.getShownForms().get(0), new ListSelectedRowCollection());
        assertEquals("工行", val("noticebank"));
    }

    @Test
    void benefiterF7() {
        save("bos_org", "name", "非资金组织", "fisbankroll", false);
        // For an org beneficiary, the F7 lists both orgs but not the one saved with fisbankroll
        // false, and it passes 08 as orgFuncId.
        ListShowParameter p = v.f7("benefiter");
        assertEquals(List.of(org2.getPkValue(), org.getPkValue()), QueryServiceHelper.queryPrimaryKeys(p.getBillFormId(),
                p.getListFilterParameter().getQFilters().toArray(new QFilter[0]), "", -1));
        assertEquals("08", p.getCustomParam("orgFuncId"));
        set("benefitertype", "bd_supplier");
        p = v.f7("benefiter");
        assertEquals("bd_supplier", p.getBillFormId());
        assertTrue(p.getListFilterParameter().getQFilters().isEmpty());
    }
}
