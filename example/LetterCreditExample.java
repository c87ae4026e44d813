/*
 * Seeds a country, an org, a user, a currency, a default bill type for lc_bizapply, an issued
 * letter of credit and an online arrival against it, then makes that org and user current. It
 * opens each listed bill in add-new status, each plain form, the two online commit forms on the
 * arrival and two lists, and prints each one's plug-in classes, data and any messages. Last it
 * opens a new business application, turns it into an edit, picks the letter, raises the amount and
 * prints the resulting fields and whether org is locked.
 */
import java.math.BigDecimal;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Does the host user's part: seeds a few records, opens every form of the app, and edits a business application. */
public class LetterCreditExample {

    /**
     * Takes field name, value pairs; an odd count throws ArrayIndexOutOfBoundsException when it
     * reads the missing last value.
     */
    static DynamicObject save(String entity, Object... fieldsAndValues) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            o.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{o});
        return o;
    }

    public static void main(String[] args) {
        DynamicObject china = save("bd_country", "name", "中国", "number", "CN");
        DynamicObject org = save("bos_org", "name", "华东公司", "country", china, "contactaddress", "上海市浦东新区", "fisbankroll", true);
        DynamicObject user = save("bos_user", "name", "张三", "phone", "13800000000");
        DynamicObject cny = save("bd_currency", "name", "人民币", "number", "CNY", "amtprecision", 2);
        save("bos_billtype", "name", "开证申请", "billformid", "lc_bizapply", "isdefault", true);
        DynamicObject letter = save("lc_lettercredit", "billno", "LC-001", "number", "LC-001", "billstatus", "C",
                "org", org, "currency", cny, "amount", new BigDecimal("1000"), "creditamount", new BigDecimal("1000"),
                "benefitertype", "bos_org", "benefiter", org, "benefiterother", "华东公司", "bizcontactor", user);
        // Bank status OS on the online channel is one of the open statuses the sync helper selects
        // for a status sync.
        DynamicObject arrival = save("lc_arrival", "billno", "ARR-001", "org", org, "lettercredit", letter,
                "arrivalamount", new BigDecimal("300"), "doneamount", new BigDecimal("300"), "tradechannel", "online", "bebankstatus", "OS");
        // Set after seeding and before any form opens, so the forms below run under this org and
        // user.
        RequestContext.get().setOrgId(org.getLong("id"));
        RequestContext.get().setCurrUserId(user.getLong("id"));

        for (String form : new String[]{"lc_lettercredit", "lc_bizapply", "lc_present", "lc_present_h", "lc_receipt",
                "lc_receipt_h", "lc_forfaiting", "lc_arrival", "lc_onlineupdatestat", "lc_lettercredit_h", "lc_lettercredit_f7"}) {
            show(form, Host.openBill(form, OperationStatus.ADDNEW, null, Map.of()));
        }
        for (String form : new String[]{"lc_synctrans", "lc_arrsynctrans", "lc_onlinearrival", "lc_onlinemodify"}) {
            show(form, Host.openForm(form, Map.of()));
        }
        // The online commit forms read the custom param id to load this arrival into their fields.
        for (String form : new String[]{"lc_onlineaccept", "lc_onlinepayment"}) {
            show(form, Host.openForm(form, Map.of("id", arrival.getPkValue())));
        }
        for (String list : new String[]{"lc_bizapply", "lc_arronlineresult"}) {
            show(list + " list", Host.openList(list, Map.of()));
        }

        FormView apply = Host.openBill("lc_bizapply", OperationStatus.ADDNEW, null, Map.of());
        // Edit is chosen before the pick so the letter field is in use; the pick fills amount from
        // the letter (1000), so the raise to 1200 has to follow it.
        apply.getModel().setValue("biztype", "edit");
        apply.pick("lettercredit", letter.getPkValue());
        apply.getModel().setValue("amount", new BigDecimal("1200"));
        System.out.println("business application after picking " + letter.getString("billno") + " for an edit and raising the amount:");
        for (String field : new String[]{"biztype", "org", "currency", "amount", "creditamount", "benefiterother", "applyreason"}) {
            System.out.println("  " + field + " = " + apply.getModel().getValue(field));
        }
        // getEnable can return null when the state was never set, so only an explicit false counts
        // as locked.
        System.out.println("  org locked: " + Boolean.FALSE.equals(apply.getEnable("org")) + ", messages: " + apply.getTips());
    }

    private static void show(String form, FormView view) {
        StringBuilder plugins = new StringBuilder();
        view.getPlugins().forEach(p -> plugins.append(' ').append(p.getClass().getSimpleName()));
        System.out.println(form + ": plug-ins" + (plugins.length() == 0 ? " none" : plugins) + "; data " + view.getModel().getDataEntity()
                + (view.getTips().isEmpty() ? "" : "; messages " + view.getTips()));
    }
}
