/*
 * Lists lc_bizapply records by supplying its columns, filter fields and sort order, newest
 * submission first. Paging and loading are left to AbstractOnlineList. The status update form
 * lc_onlineupdatestat opens in a new main tab.
 */
package kd.tmc.lc.formplugin.online;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.ShowType;

public class OnlineModifyList extends AbstractOnlineList {

    @Override
    protected String getEntityCaption() {
        return null;
    }


    @Override
    protected String[] getQueryAttributes() {
        return new String[]{"id", "billno", "bebankstatus", "org", "bank", "currency", "amount", "bizdate",
                "submittime", "noticebank", "benefiterother", "lettercredit", "returnmsg"};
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
        // Each display column here sits at the same position as its field in
        // getCommonFilterMainPart, for example org.name with org.
        return Arrays.asList("org.name", "bank.name", "bizdate", "bebankstatus");
    }

    @Override
    protected List<String> getCommonFilterMainPart() {
        return Arrays.asList("org", "bank", "bizdate", "bebankstatus");
    }

    @Override
    protected String getEntityName() {
        return "lc_bizapply";
    }

    @Override
    protected String[] getOrderField() {
        return new String[]{"submittime desc"};
    }

    @Override
    protected List<String> getFastFilterColumns() {
        // Only these two columns appear as fast filters.
        return Arrays.asList("org.name", "lettercredit.number");
    }
}
