// Stand-in for the platform's CommonFilterColumn: a common filter column with its default value.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class CommonFilterColumn extends FilterColumn {
    private String defaultValue = "";

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<Object> getDefaultValues() {
        List<Object> values = new ArrayList<>();
        if (defaultValue != null && !defaultValue.isEmpty()) {
            values.add(defaultValue);
        }
        return values;
    }
}
