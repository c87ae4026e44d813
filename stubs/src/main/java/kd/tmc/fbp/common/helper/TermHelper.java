// Stand-in for the treasury library's term helper: terms like "1y2m3d" (years, months, days).
package kd.tmc.fbp.common.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class TermHelper {
    private static final Pattern TERM = Pattern.compile("(?:(\\d+)y)?(?:(\\d+)m)?(?:(\\d+)d)?");

    public static boolean isRightFormat(IDataModel model, IFormView view, String term) {
        if (term == null || term.isEmpty()) {
            return false;
        }
        if (TERM.matcher(term).matches()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("期限格式不正确，请按如1y2m3d的格式录入。", "TermHelper_0", "tmc-fbp-common"));
        return false;
    }

    /** The date plus the term's years, months and days; null for an empty or wrong term. */
    public static Date getDateByBaseDate4ymd(String term, Date baseDate) {
        Matcher m = TERM.matcher(term == null ? "" : term);
        if (term == null || term.isEmpty() || !m.matches()) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(baseDate);
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DATE};
        for (int i = 0; i < fields.length; i++) {
            if (m.group(i + 1) != null) {
                cal.add(fields[i], Integer.parseInt(m.group(i + 1)));
            }
        }
        return cal.getTime();
    }
}
