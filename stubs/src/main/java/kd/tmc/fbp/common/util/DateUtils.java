// Stand-in for the treasury library's date helpers.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static Date stringToDate(String s, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date getLastDay(Date date, int days) {
        return getNextDay(date, -days);
    }

    public static Date getNextDay(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /** Days from a to b counting both ends. */
    public static int getDiffDays(Date a, Date b) {
        return (int) ChronoUnit.DAYS.between(toLocal(a), toLocal(b)) + 1;
    }

    /** The term between two dates as "1y2m3d", parts that are 0 left out. */
    public static String getDiff_ymd(Date a, Date b) {
        Period p = Period.between(toLocal(a), toLocal(b));
        return (p.getYears() != 0 ? p.getYears() + "y" : "") + (p.getMonths() != 0 ? p.getMonths() + "m" : "")
                + (p.getDays() != 0 ? p.getDays() + "d" : "");
    }

    private static LocalDate toLocal(Date d) {
        return Instant.ofEpochMilli(d.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
