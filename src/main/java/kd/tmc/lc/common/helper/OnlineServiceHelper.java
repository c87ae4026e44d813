/*
 * Helpers of the online (bank-link) forms: the CCB bank type, the transaction-code check and the
 * QFilters built from the filter panel's values.
 */
package kd.tmc.lc.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.DateUtils;

public class OnlineServiceHelper {

    /**
     * 建设银行的银行类别(bd_bankstype)主键
     */
    public static final Long CCB_BANKTYPE = 800001L;

    /**
     * True only for one or more ASCII digits; null, an empty string, a sign or a decimal point
     * give false.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * 日期范围过滤：field >= 开始日期 且 field < 结束日期次日，都没有时为 null
     */
    public static QFilter getDateQfilter(String field, List<Object> values) {
        Date from = toDate(values, 0);
        Date to = toDate(values, 1);
        // The start bound is inclusive; without a start the filter begins as null.
        QFilter filter = from == null ? null : new QFilter(field, QCP.large_equals, from);
        if (to != null) {
            // Comparing below the day after the end date keeps every time on the end day itself,
            // so an end on the 31st becomes field below the 1st of the next month.
            QFilter toFilter = new QFilter(field, QCP.less_than, DateUtils.getNextDay(to, 1));
            filter = filter == null ? toFilter : filter.and(toFilter);
        }
        return filter;
    }

    private static Date toDate(List<Object> values, int index) {
        // A null list, or one too short for the index, gives null.
        Object value = values != null && values.size() > index ? values.get(index) : null;
        if (value instanceof Date) {
            return (Date) value;
        }
        // Date objects pass through; other values are read as yyyy-MM-dd text, and empty text
        // means no bound.
        return value == null || value.toString().isEmpty() ? null : DateUtils.stringToDate(value.toString(), "yyyy-MM-dd");
    }

    /**
     * 过滤面板的常用过滤值转为序列化的 QFilter：基础资料按 <主体>.id，日期按范围，其他按 in；
     * 快速过滤的文本按其各字段 like，相互或
     */
    public static List<String> getDynamicListFilters(Map<String, List<Map<String, List<Object>>>> filterValues,
                                                     List<String> mainParts) {
        List<String> filters = new ArrayList<>();
        for (Map<String, List<Object>> item : filterValues.getOrDefault("customfilter", Collections.emptyList())) {
            String column = String.valueOf(item.get("FieldName").get(0));
            // The first main part that prefixes the column names the subject; a column with no
            // matching prefix, or with no Value list, adds no filter.
            String main = mainParts.stream().filter(column::startsWith).findFirst().orElse(null);
            List<Object> values = item.get("Value");
            if (main == null || values == null) {
                continue;
            }
            QFilter filter = null;
            // Columns ending in date take the range filter, with the first two values as start and
            // end.
            if (column.endsWith("date")) {
                filter = getDateQfilter(column, values);
            } else {
                // Null and empty values are dropped; if none remain the column adds nothing.
                values = values.stream().filter(v -> v != null && !v.toString().isEmpty()).toList();
                if (!values.isEmpty()) {
                    // A dotted column filters on the subject's id, so its values must parse as
                    // longs or Long.valueOf throws NumberFormatException.
                    filter = column.contains(".")
                            ? new QFilter(main + ".id", QCP.in, values.stream().map(v -> Long.valueOf(v.toString())).toList())
                            : new QFilter(column, QCP.in, values);
                }
            }
            if (filter != null) {
                filters.add(filter.toSerializedString());
            }
        }
        for (Map<String, List<Object>> item : filterValues.getOrDefault("fastfilter", Collections.emptyList())) {
            List<Object> values = item.get("Value");
            // Only the first value is the search text; a missing list, an empty list or a null
            // first value skips the fast filter.
            String text = values == null || values.isEmpty() || values.get(0) == null ? "" : values.get(0).toString();
            if (!text.isEmpty()) {
                QFilter filter = null;
                for (Object field : item.get("FieldName")) {
                    // Each named field matches the text anywhere, and the matches are joined with
                    // or.
                    QFilter like = new QFilter(field.toString(), QCP.like, "%" + text + "%");
                    filter = filter == null ? like : filter.or(like);
                }
                filters.add(filter.toSerializedString());
            }
        }
        return filters;
    }
}
