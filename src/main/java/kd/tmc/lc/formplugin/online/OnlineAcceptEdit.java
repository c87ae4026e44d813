/*
 * Edit plugin for the acceptance side of online arrival submission. It gives the base class the
 * fields to load, the operate key "accept" and the ACCEPT arrival-way value. It also checks the
 * transaction code before confirm.
 */
package kd.tmc.lc.formplugin.online;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.ArrivalWayEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

public class OnlineAcceptEdit extends AbstractOnlineCommitBeEdit {


    @Override
    protected String getSelectProps() {
        return "id,paynature,ibpisref,ibppaytype,trancode";
    }

    @Override
    protected String getOperateKey() {
        return "accept";
    }

    @Override
    protected String getOperateParam() {
        return ArrivalWayEnum.ACCEPT.getValue();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "confirm":
                validateConfirm(args);
                break;
            default:
                break;
        }
    }

    private void validateConfirm(BeforeDoOperationEventArgs args) {
        String tranCode = (String) getModel().getValue("trancode");
        // An empty transaction code is allowed here, unlike the payment form where it is a
        // required field.
        if (EmptyUtil.isEmpty(tranCode)) {
            return;
        }
        // Both rules must hold. "12345" fails on length, and "12a456" fails the numeric check.
        if (!OnlineServiceHelper.isNumeric(tranCode) || 6 != tranCode.length()) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("交易编码应为6位数字。", "OnlinePaymentEdit_3", "tmc-lc-formplugin"));
        }
    }
}
