/*
 * Fills a status-update bill's entry grid from business documents picked on the page that opened
 * it. afterCreateNewData sets a default org and the bill type from the form's custom parameters.
 * It then turns the JSON list of selected ids into a list and passes it to batchInsertListData.
 * That method queries the chosen entity through an alias list that maps its columns onto the
 * entry's column names, and loads every row into "entryentity" in one batch.
 */
package kd.tmc.lc.formplugin.online;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description: 线上业务状态更新编辑页面
 */
public class OnlineUpdateStatEdit extends AbstractBillPlugIn {
    //分录字段
    private static final String ENTRY_PROP = "srcid,srcbillno,returnmsg,bebankstatus,completedate,opetype,creditno";
    //信用证业务状态字段
    private static final String LETTER_PROP = "id as srcid,billno as srcbillno,returnmsg,bebankstatus,auditdate as completedate,'online' as opetype,creditno";
    //信用证变更状态字段
    private static final String MODIFY_PROP = "id as srcid,billno as srcbillno,returnmsg,bebankstatus,auditdate as completedate,'modify' as opetype,lettercredit.number as creditno";
    //到单业务状态字段
    private static final String ARRIVAL_PROP = "id as srcid,billno as srcbillno,case when opetype='accept' then acceptreturnmsg else returnmsg end as returnmsg,case when opetype='accept' then acceptbebankstatus else bebankstatus end as bebankstatus,auditdate as completedate,opetype,lettercredit.number as creditno";


    @Override
    public void afterCreateNewData(EventObject e) {
        //设置默认机构
        DynamicObject permOrg = TmcOrgDataHelper.getCurrentAuthPermOrg(this.getView().getFormShowParameter().getAppId(), this.getView().getEntityId(), "47150e89000000ac", RequestContext.get().getOrgId());
        // The org is only set when the current user has an authorized org for this app and entity;
        // otherwise "org" keeps the model's default.
        if (EmptyUtil.isNoEmpty(permOrg)) {
            this.getModel().setValue("org", permOrg.getPkValue());
        }
        Map<String, Object> paraMap = this.getView().getFormShowParameter().getCustomParams();
        // The "billtype" custom parameter names the source entity; it is stored on the bill and
        // also chooses which alias list the query uses.
        String entity = (String) paraMap.get("billtype");
        //设置单据类型
        this.getModel().setValue("billtype", entity);
        //根据选择的数据新增分录
        Object filteredData = paraMap.get("filterdData");
        // When no selection is passed, the entry grid is left as it was created.
        if (EmptyUtil.isEmpty(filteredData)) {
            return;
        }
        // filteredData is a JSON array string of primary keys, which becomes the "in" list of the
        // query below.
        List lcPkIds = SerializationUtils.fromJsonString((String)filteredData, List.class);
        this.batchInsertListData(lcPkIds,entity);
    }

    /**
     * @Description 批量插入单据数据
     */
    protected void batchInsertListData(List lcPkIds,String entity) {
        String selectProps = "";
        // Each source entity has its own alias list, but all of them yield the same column names
        // as ENTRY_PROP, so the copy loop can read every row by those names; lc_arrival, for
        // example, takes acceptreturnmsg instead of returnmsg on rows whose opetype is 'accept'.
        switch(entity){
            case "lc_lettercredit":
                selectProps = LETTER_PROP;
                break;
            case "lc_arrival":
                selectProps = ARRIVAL_PROP;
                break;
            case "lc_bizapply":
                selectProps = MODIFY_PROP;
                break;
            default:
                break;
        }
        // 查询界面选择的业务单据
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),entity,selectProps, new QFilter[]{new QFilter("id", "in", lcPkIds)}, "", -1);
        // The order of these names sets both the setter's field order and the order in which
        // values are read from each row.
        String[] queryAttributes = ENTRY_PROP.split(",");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing rows are removed first, so the grid holds only the current selection.
        model.deleteEntryData("entryentity");
        // beginInit and endInit bracket the batch fill, and endInit must come after
        // batchCreateNewEntryRow and before updateView sends the grid to the client.
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < queryAttributes.length; i++) {
            vs.addField(queryAttributes[i]);
        }
        try (dataSet) {
            Iterator<Row> iterator = dataSet.iterator();
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Object[] values = new Object[queryAttributes.length];
                for (int i = 0; i < queryAttributes.length; i++) {
                    // values[i] lines up with the field added at index i above, so every row keeps the
                    // same column order.
                    values[i] = row.get(queryAttributes[i]);
                }
                vs.addRow(values);
            }
        }
        //批量创建分录行
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
    }

}
