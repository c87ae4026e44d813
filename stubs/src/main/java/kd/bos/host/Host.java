// The stand-in host's entry point: opens bills, dynamic forms and lists from their metadata, as the platform does.
package kd.bos.host;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

public final class Host {
    private Host() {
    }

    public static FormView openBill(String formId, OperationStatus status, Object pkId, Map<String, Object> customParams) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(status);
        parameter.setPkId(pkId);
        return open(formId, parameter, customParams, false);
    }

    public static FormView openForm(String formId, Map<String, Object> customParams) {
        return open(formId, new FormShowParameter(), customParams, false);
    }

    public static FormView openList(String entity, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entity);
        return open(entity, parameter, customParams, true);
    }

    private static FormView open(String formId, FormShowParameter parameter, Map<String, Object> customParams,
            boolean list) {
        parameter.setFormId(formId);
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        FormView view = new FormView(Metadata.get(formId), parameter, list);
        view.start();
        return view;
    }
}
