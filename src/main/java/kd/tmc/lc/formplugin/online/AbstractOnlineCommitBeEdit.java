/*
 * Base of the online commit forms (accept, payment). On new data it loads the lc_arrival named by
 * the custom param "id" into the form, the fields of getSelectProps. After a successful "confirm"
 * it writes the edited fields and opetype back to the arrival, runs getOperateKey on it and
 * closes the form, returning the operation result to the parent.
 */
package kd.tmc.lc.formplugin.online;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;

public abstract class AbstractOnlineCommitBeEdit extends AbstractFormPlugin {

    protected abstract String getSelectProps();

    protected abstract String getOperateKey();

    protected abstract String getOperateParam();

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object id = getView().getFormShowParameter().getCustomParam("id");
        DynamicObject arrival = QueryServiceHelper.queryOne("lc_arrival", getSelectProps(), new QFilter("id", QCP.equals, id).toArray());
        if (arrival == null) {
            return;
        }
        getModel().beginInit();
        for (String prop : getSelectProps().split(",")) {
            getModel().setValue(prop, arrival.get(prop));
        }
        getModel().endInit();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult opResult = args.getOperationResult();
        if (!"confirm".equals(args.getOperateKey()) || opResult == null || !opResult.isSuccess()) {
            return;
        }
        DynamicObject arrival = BusinessDataServiceHelper.loadSingle(getModel().getValue("id"), "lc_arrival");
        if (arrival == null) {
            return;
        }
        // 回写界面填写的字段和处理方式，再提交银行
        for (String prop : getSelectProps().split(",")) {
            if (!"id".equals(prop)) {
                arrival.set(prop, getModel().getValue(prop));
            }
        }
        arrival.set("opetype", getOperateParam());
        SaveServiceHelper.save(new DynamicObject[]{arrival});
        OperationResult result = TmcOperateServiceHelper.execOperate(getOperateKey(), "lc_arrival", new Object[]{arrival.getPkValue()}, OperateOption.create());
        getView().returnDataToParent(result);
        getView().close();
    }
}
