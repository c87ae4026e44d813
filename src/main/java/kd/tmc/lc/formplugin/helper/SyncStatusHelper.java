/*
 * After a successful bank sync ("synctrans"), runs "syncstatus" on the sync form org's online
 * bills whose bank status is still open (OS, BP, NC) and whose business date lies in the form's
 * range, limited to the letter number creditno when one is given. lc_synctrans syncs letters and
 * business applications, lc_arrsynctrans arrivals (by payment or acceptance status).
 */
package kd.tmc.lc.formplugin.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.TradeChannelEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

public class SyncStatusHelper {

    private static final String[] OPEN_STATUS = new String[]{BeBillStatusEnum.OS.getValue(),
            BeBillStatusEnum.BP.getValue(), BeBillStatusEnum.NC.getValue()};

    public static void syncStatus(IDataModel model, String formId) {
        boolean isArrival = "lc_arrsynctrans".equals(formId);
        Object creditNo = model.getProperty("creditno") == null ? null : model.getValue("creditno");
        for (String entity : isArrival ? new String[]{"lc_arrival"} : new String[]{"lc_lettercredit", "lc_bizapply"}) {
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(new QFilter("org", QCP.equals, ((DynamicObject) model.getValue("org")).getPkValue()));
            QFilter statusFilter = new QFilter("bebankstatus", QCP.in, OPEN_STATUS);
            if (isArrival) {
                statusFilter.or("acceptbebankstatus", QCP.in, OPEN_STATUS);
            }
            qFilters.add(statusFilter);
            qFilters.add(new QFilter("tradechannel", QCP.equals, TradeChannelEnum.ONLINE.getValue()));
            qFilters.add(OnlineServiceHelper.getDateQfilter("bizdate",
                    Arrays.asList(model.getValue("startdate"), model.getValue("enddate"))));
            if (EmptyUtil.isNoEmpty(creditNo)) {
                // 信用证号：开证单取 creditno，业务申请和到单取关联开证单的编号
                qFilters.add(new QFilter("lc_lettercredit".equals(entity) ? "creditno" : "lettercredit.number", QCP.equals, creditNo));
            }
            List<Object> pks = QueryServiceHelper.queryPrimaryKeys(entity, qFilters.toArray(new QFilter[0]), "", -1);
            if (EmptyUtil.isNoEmpty(pks)) {
                TmcOperateServiceHelper.execOperate("syncstatus", entity, pks.toArray(), OperateOption.create());
            }
        }
    }
}
