// Stand-in for the platform's DynamicProperty: one field of a type with its kind, reference and default.
package kd.bos.dataentity.metadata;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;
    private final String kind;
    private final String refEntity;
    private final String dflt;

    public DynamicProperty(String name, String caption, String kind, String refEntity, String dflt) {
        this.name = name;
        this.displayName = new LocaleString(caption);
        this.kind = kind;
        this.refEntity = refEntity;
        this.dflt = dflt;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public Object getDefaultValue() {
        return convert(dflt);
    }

    public Object convert(Object v) {
        String s = v == null ? "" : v.toString().trim();
        switch (kind) {
            case "text", "combo", "mulcombo":
                return v == null ? "" : v.toString();
            case "long":
                return v instanceof Number n ? n.longValue() : s.isEmpty() ? 0L : Long.parseLong(s);
            case "integer":
                return v instanceof Number n ? n.intValue() : s.isEmpty() ? 0 : Integer.parseInt(s);
            case "decimal":
                return v instanceof BigDecimal b ? b : s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
            case "boolean":
                return v instanceof Boolean b ? b : "1".equals(s) || "true".equalsIgnoreCase(s);
            case "date":
                if (v instanceof Date || s.isEmpty()) {
                    return s.isEmpty() ? null : v;
                }
                try {
                    return new SimpleDateFormat("yyyy-MM-dd").parse(s);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("Not a date: " + s, e);
                }
            case "ref":
                return v instanceof DynamicObject ? v : v instanceof Number n ? (Object) n.longValue() : s.isEmpty() ? null : Long.valueOf(s);
            default:
                return v;
        }
    }
}
