// Stand-in for the platform's QFilter: conditions (path, compare, value) chained with and/or, tested by the query engine.
package kd.bos.orm.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    public interface Resolver {
        Object value(String path);
    }

    private static final Object NONE = new Object();
    private static final Pattern EXPR = Pattern.compile("\\s*(\\S+?)\\s*(!=|<>|>=|<=|=|>|<|\\snot in\\s|\\sin\\s|\\slike\\s)\\s*(.*?)\\s*", Pattern.CASE_INSENSITIVE);
    private final String path;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String path, String cp, Object value) {
        this.path = path.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value instanceof DynamicObject o ? o.getPkValue() : value;
    }

    public QFilter and(QFilter f) {
        chain.add(new Object[]{"AND", f});
        return this;
    }

    public QFilter and(String path, String cp, Object value) {
        return and(new QFilter(path, cp, value));
    }

    public QFilter or(QFilter f) {
        chain.add(new Object[]{"OR", f});
        return this;
    }

    public QFilter or(String path, String cp, Object value) {
        return or(new QFilter(path, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** "1!=1", "a = 'x'". */
    public static QFilter of(String expr) {
        Matcher m = EXPR.matcher(expr);
        if (!m.matches()) {
            throw new IllegalArgumentException("Bad filter: " + expr);
        }
        Object v = literal(m.group(3));
        return new QFilter(m.group(1), m.group(2), v == NONE ? m.group(3) : v);
    }

    private static Object literal(String s) {
        return s.startsWith("'") ? s.substring(1, s.length() - 1) : s.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s) : NONE;
    }

    public boolean test(Resolver r) {
        boolean ok = match(r);
        // no short cut: every path is resolved (the query engine probes the paths that way)
        for (Object[] link : chain) {
            ok = "AND".equals(link[0]) ? ok & ((QFilter) link[1]).test(r) : ok | ((QFilter) link[1]).test(r);
        }
        return ok;
    }

    private boolean match(Resolver r) {
        Object l = literal(path) == NONE ? r.value(path) : literal(path);
        switch (cp) {
            case "=":
                return eq(l, value);
            case "!=", "<>":
                return !eq(l, value);
            case "in":
                return list(value).stream().anyMatch(v -> eq(l, v));
            case "not in":
                return list(value).stream().noneMatch(v -> eq(l, v));
            // Unlike an SQL LIKE, only % is a wildcard here; every other character, including _,
            // is quoted and so must match literally.
            case "like":
                return l != null && value != null && l.toString().matches(Arrays.stream(value.toString().split("%", -1))
                        .map(Pattern::quote).collect(Collectors.joining(".*")));
            default:
                int c = l == null || value == null ? 0 : compare(l, value);
                return l != null && value != null && switch (cp) {
                    case ">" -> c > 0;
                    case ">=" -> c >= 0;
                    case "<" -> c < 0;
                    case "<=" -> c <= 0;
                    default -> throw new IllegalArgumentException("Unknown compare: " + cp);
                };
        }
    }

    private static boolean eq(Object a, Object b) {
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    private static List<Object> list(Object v) {
        List<Object> l = new ArrayList<>();
        if (v instanceof Collection<?> c) {
            l.addAll(c);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                l.add(Array.get(v, i));
            }
        } else if (v != null) {
            l.add(v);
        }
        return l;
    }

    /** Compares by type: numbers by value, booleans as 1/0 (also "1"/"0"/"true"/"false"), dates by time, an object by its pk. */
    public static int compare(Object a, Object b) {
        Object x = norm(a, b), y = norm(b, a);
        return x instanceof BigDecimal m && y instanceof BigDecimal n ? m.compareTo(n) : String.valueOf(x).compareTo(String.valueOf(y));
    }

    private static Object norm(Object v, Object other) {
        v = v instanceof DynamicObject o ? o.getPkValue() : v;
        if (v instanceof Date d) {
            return BigDecimal.valueOf(d.getTime());
        }
        if (v instanceof Boolean b) {
            return b ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number n) {
            return new BigDecimal(n.toString());
        }
        if (!(v instanceof String s) || other instanceof String || other == null) {
            return v;
        }
        if (other instanceof Date) {
            try {
                return BigDecimal.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime());
            } catch (ParseException e) {
                return v;
            }
        }
        String t = s.trim();
        return "true".equalsIgnoreCase(t) ? BigDecimal.ONE : "false".equalsIgnoreCase(t) ? BigDecimal.ZERO
                : t.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(t) : v;
    }

    public String toSerializedString() {
        return json().toJSONString();
    }

    private JSONObject json() {
        JSONObject j = new JSONObject();
        j.put("p", path);
        j.put("c", cp);
        j.put("v", value instanceof Date d ? d.getTime() : value);
        j.put("n", chain.stream().map(l -> List.of(l[0], ((QFilter) l[1]).json())).toList());
        return j;
    }

    public static QFilter fromSerializedString(String s) {
        return from(JSON.parseObject(s));
    }

    private static QFilter from(JSONObject j) {
        QFilter f = new QFilter(j.getString("p"), j.getString("c"), j.get("v"));
        for (Object o : j.getJSONArray("n")) {
            f.chain.add(new Object[]{((JSONArray) o).getString(0), from(((JSONArray) o).getJSONObject(1))});
        }
        return f;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(path + " " + cp + " " + text(value));
        for (Object[] l : chain) {
            QFilter f = (QFilter) l[1];
            s.append(' ').append(l[0]).append(' ').append(f.chain.isEmpty() ? f : "(" + f + ")");
        }
        return s.toString();
    }

    private static String text(Object v) {
        if (v instanceof String s) {
            return "'" + s + "'";
        }
        return v instanceof Collection || v != null && v.getClass().isArray()
                ? list(v).stream().map(QFilter::text).collect(Collectors.joining(",", "(", ")")) : String.valueOf(v);
    }
}
