// Stand-in for the treasury library's operation service: hands the operation on to the host's operation service.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {
    public static OperationResult execOperate(String key, String entity, Object[] pks, OperateOption option) {
        return OperationServiceHelper.executeOperate(key, entity, pks, option);
    }
}
