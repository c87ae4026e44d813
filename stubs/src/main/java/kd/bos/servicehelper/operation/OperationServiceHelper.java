// Stand-in for the platform's operation service: save/submit/audit on stored bills; every run is recorded.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Store;

public class OperationServiceHelper {
    public record Run(String key, String entity, Object[] pks, OperateOption option) {
    }

    public static final List<Run> RUNS = new ArrayList<>();

    /** Other keys do their work on the server or at the bank: they succeed without effect here. */
    public static OperationResult executeOperate(String key, String entity, Object[] pks, OperateOption option) {
        RUNS.add(new Run(key, entity, pks, option));
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        String status = Map.of("submit", "B", "audit", "C").get(key);
        for (Object pk : status != null || "save".equals(key) ? pks : new Object[0]) {
            DynamicObject bill = Store.load(entity, pk);
            if (bill == null) {
                result.setSuccess(false);
                result.setMessage("No " + entity + " " + pk);
                continue;
            }
            if (status != null) {
                bill.set("billstatus", status);
            }
            Store.save(bill);
        }
        return result;
    }
}
