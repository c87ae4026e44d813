// Stand-in for the platform's operation service: runs keys on stored bills (save/submit/audit set their status); every run is recorded.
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

    /** Fails for a pk that is not stored; other keys than save/submit/audit do their work on the server or at the bank. */
    public static OperationResult executeOperate(String key, String entity, Object[] pks, OperateOption option) {
        RUNS.add(new Run(key, entity, pks, option));
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        String status = Map.of("submit", "B", "audit", "C").get(key);
        for (Object pk : pks) {
            DynamicObject bill = Store.load(entity, pk);
            if (bill == null) {
                result.setSuccess(false);
                continue;
            }
            if (status != null) {
                bill.set("billstatus", status);
                Store.save(bill);
            }
        }
        return result;
    }
}
