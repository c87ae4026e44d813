/*
 * Ways an arrival is handled; the value is stored in arrivalway and opetype.
 */
package kd.tmc.lc.common.enums;

public enum ArrivalWayEnum {

    ACCEPT("accept", "承兑"),
    PAYMENT("payment", "付款"),
    PROTEST("protest", "拒付");

    private final String value;
    private final String name;

    ArrivalWayEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
