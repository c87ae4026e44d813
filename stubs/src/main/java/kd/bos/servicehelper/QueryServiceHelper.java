// Stand-in for the platform's query service: runs select lists, QFilters and ordering over the in-memory Store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

/**
 * Scans every stored header in memory on each call, where the platform runs the query against its
 * database; select items here can only be paths, quoted literals, an alias and one case-when form.
 */
public class QueryServiceHelper {
    private static final Pattern AS = Pattern.compile("(.+?)(?:\\s+as\\s+(\\w+))?", Pattern.CASE_INSENSITIVE);
    private static final Pattern CASE = Pattern.compile("case\\s+when\\s+(\\S+?)\\s*=\\s*('.*?'|\\S+)\\s+then\\s+(\\S+)\\s+else\\s+(\\S+)\\s+end", Pattern.CASE_INSENSITIVE);

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return query(entity, selectFields, filters, orderBy, -1);
    }

    /** One row per header; with an entry column (entry.x) one row per row of that entry (a header without rows gives one). */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType head = Metadata.get(entity).getType(), rowType = new DynamicObjectType(entity, null, null);
        List<String> exprs = new ArrayList<>(), aliases = new ArrayList<>();
        String[] entry = {null};
        for (String item : selectFields.split(",")) {
            Matcher m = AS.matcher(item.trim());
            m.matches();
            exprs.add(m.group(1));
            aliases.add(m.group(2) == null ? m.group(1) : m.group(2));
            rowType.getProperties().add(new DynamicProperty(aliases.get(aliases.size() - 1), m.group(1), "text", null, null));
            entry[0] = entry[0] == null ? entryOf(head, m.group(1)) : entry[0];
        }
        boolean expand = entry[0] != null;
        List<QFilter> fs = filters == null ? List.of() : Arrays.stream(filters).filter(Objects::nonNull).toList();
        // without an entry column, an entry named in the filters makes a header match when one of its rows does
        fs.forEach(f -> f.test(p -> entry[0] = entry[0] == null ? entryOf(head, p) : entry[0]));
        String e = entry[0];
        List<QFilter.Resolver> hits = new ArrayList<>();
        for (DynamicObject h : Store.loadAll(entity)) {
            List<DynamicObject> rows = e == null ? List.of() : h.getDynamicObjectCollection(e);
            for (DynamicObject r : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                QFilter.Resolver res = p -> value(h, e, r, p);
                if (fs.stream().allMatch(f -> f.test(res))) {
                    hits.add(res);
                    if (!expand) {
                        break;
                    }
                }
            }
        }
        DataSet.sort(hits, orderBy, (res, f) -> aliases.contains(f) ? eval(exprs.get(aliases.indexOf(f)), res) : res.value(f));
        DynamicObjectCollection out = new DynamicObjectCollection(rowType);
        for (QFilter.Resolver res : top < 0 ? hits : hits.subList(0, Math.min(top, hits.size()))) {
            DynamicObject o = new DynamicObject(rowType);
            for (int i = 0; i < exprs.size(); i++) {
                o.set(aliases.get(i), eval(exprs.get(i), res));
            }
            out.add(o);
        }
        return out;
    }

    private static String entryOf(DynamicObjectType head, String path) {
        String first = path.split("\\.")[0];
        return path.contains(".") && head.getProperty(first) instanceof EntryProp ? first : null;
    }

    private static Object eval(String expr, QFilter.Resolver r) {
        Matcher c = CASE.matcher(expr);
        if (c.matches()) {
            return eval(new QFilter(c.group(1), "=", eval(c.group(2), r)).test(r) ? c.group(3) : c.group(4), r);
        }
        return expr.startsWith("'") ? expr.substring(1, expr.length() - 1) : r.value(expr);
    }

    // a path ending on a reference gives its pk; a path through references loads them
    private static Object value(DynamicObject h, String entry, DynamicObject row, String path) {
        String[] s = path.split("\\.");
        boolean inEntry = entryOf(h.getDataEntityType(), path) != null;
        DynamicObject o = !inEntry ? h : s[0].equals(entry) ? row : null;
        for (int i = inEntry ? 1 : 0; o != null && i < s.length; i++) {
            DynamicProperty p = o.getDataEntityType().getProperty(s[i]);
            if (i == s.length - 1 && p != null && "ref".equals(p.getKind())) {
                long pk = o.getLong(s[i]);
                return pk == 0 ? null : pk;
            } else if (i == s.length - 1) {
                return o.get(s[i]);
            }
            o = o.getDynamicObject(s[i]);
        }
        return null;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !query(entity, "id", filters, null, 1).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return new DataSet(query(entity, selectFields, filters, orderBy, top));
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        return query(entity, "id", filters, orderBy, top).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
