// Stand-in for the treasury library's emptiness checks: null, blank text, empty collection, map or array, zero BigDecimal or Long.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence s) {
            return s.toString().isBlank();
        }
        if (o instanceof Collection<?> c) {
            return c.isEmpty();
        }
        if (o instanceof Map<?, ?> m) {
            return m.isEmpty();
        }
        if (o instanceof BigDecimal b) {
            return b.signum() == 0;
        }
        if (o instanceof Long l) {
            return l == 0L;
        }
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }

    public static boolean isNoEmpty(Object o) {
        return !isEmpty(o);
    }

    public static boolean isAnyoneEmpty(Object... objs) {
        return Arrays.stream(objs).anyMatch(EmptyUtil::isEmpty);
    }
}
