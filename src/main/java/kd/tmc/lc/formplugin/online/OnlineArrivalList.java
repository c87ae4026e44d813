/*
 * Lists lc_arrival bills sent through the online channel. fillPageData combines several filters:
 * payment or acceptance bank status in a fixed set, the online trade channel, any page-cached
 * filters and the user's authorised main orgs. It then queries the configured columns, newest bill
 * number first, and hands the DataSet to batchInsertListData. The fast filter panel keeps only
 * letter of credit number, arrival number and bill number.
 */
package kd.tmc.lc.formplugin.online;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.lc.common.enums.TradeChannelEnum;

public class OnlineArrivalList extends AbstractOnlineList {

    @Override
    public void filterContainerInit(FilterContainerInitEvent event) {
        super.filterContainerInit(event);
        // Removes every fast filter column not in the list below, rather than removing named ones.
        List<FilterColumn> fastFilterColumns = initArgs.getFastFilterColumns();
        List<String> fastFilterList = Arrays.asList("lettercredit.number", "arrivalno", "billno");
        fastFilterColumns.removeIf(v -> !fastFilterList.contains(v.getFieldName()));
    }

    @Override
    protected String getEntityCaption() {
        return null;
    }

    @Override
    protected void fillPageData() {
        List<QFilter> qFilters = new ArrayList<>();
        String[] statusArr = new String[]{BeBillStatusEnum.OS.getValue(), BeBillStatusEnum.BP.getValue(),
                BeBillStatusEnum.TS.getValue(), BeBillStatusEnum.TF.getValue(), BeBillStatusEnum.NC.getValue()};
        // The OR means a bill is listed when either its payment status or its acceptance status is
        // in the set, even if the other status is not.
        QFilter payFilter = new QFilter("bebankstatus", QCP.in, statusArr);
        payFilter.or(new QFilter("acceptbebankstatus", QCP.in, statusArr));
        qFilters.add(payFilter);
        qFilters.add(new QFilter("tradechannel", QCP.equals, TradeChannelEnum.ONLINE.getValue()));
        // Cached page filters are added on top of the fixed ones, so they can only narrow the
        // result.
        if (!CollectionUtils.isEmpty(getQFilterFromPagCache())) {
            qFilters.addAll(getQFilterFromPagCache());
        }
        QFilter mainOrgFilter = TmcOrgDataHelper.getAuthMainOrgFilter(getView().getFormShowParameter().getAppId(), "lc_lettercredit");
        // A null org filter adds no restriction on organisation.
        if (mainOrgFilter != null) {
            qFilters.add(mainOrgFilter);
        }
        // The select list is joined from getQueryAttributes, so every name added there must be a
        // field of lc_arrival.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryLcOnlineData", getEntityName(), String.join(",", getQueryAttributes()), qFilters.toArray(new QFilter[0]), "billno desc")) {
            batchInsertListData(dataSet);
        }
    }

    @Override
    protected String[] getQueryAttributes() {
        return new String[]{"id", "billno", "arrivalno", "org", "lettercredit", "arrivaldate", "arrivalcurrency",
                "arrivalamount", "opetype", "endacceptdate", "endpaydate", "acceptbebankstatus", "acceptreturnmsg", "acceptsubmittime",
                "submittime", "returnmsg", "bebankstatus", "isresubmit"};
    }

    @Override
    protected String getModifyFormId() {
        return "lc_onlineupdatestat";
    }

    @Override
    protected ShowType getShowType() {
        return ShowType.MainNewTabPage;
    }

    @Override
    protected List<String> getCommonFilterColumns() {
        return Collections.singletonList("org.name");
    }

    @Override
    protected List<String> getCommonFilterMainPart() {
        return Collections.singletonList("org");
    }

    @Override
    protected String getEntityName() {
        return "lc_arrival";
    }
}
