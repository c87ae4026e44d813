// Stand-in for the platform's algo DataSet: the rows of a query, iterable as Rows and sortable.
package kd.bos.algo;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().<Row>map(r -> r::get).iterator();
    }

    /** Releases the rows held. */
    @Override
    public void close() {
        rows.clear();
    }

    public DataSet orderBy(String[] fields) {
        sort(rows, String.join(",", fields), DynamicObject::get);
        return this;
    }

    /** Sorts by "f asc|desc, g ..." (asc when not given, nulls first); null or "" leaves the order. */
    public static <T> void sort(List<T> rows, String orderBy, BiFunction<T, String, Object> value) {
        if (orderBy == null || orderBy.isBlank()) {
            return;
        }
        Comparator<T> order = (a, b) -> 0;
        for (String f : orderBy.split(",")) {
            String[] p = f.trim().split("\\s+");
            Comparator<Object> c = QFilter::compare;
            order = order.thenComparing(r -> value.apply(r, p[0]), Comparator.nullsFirst(p.length > 1 && "desc".equalsIgnoreCase(p[1]) ? c.reversed() : c));
        }
        rows.sort(order);
    }
}
