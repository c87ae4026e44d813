// Stand-in for the treasury library's guarantee ways offered by the guarantee combo; ENSUAMT is the margin way.
package kd.tmc.fbp.common.enums;

public enum GuaranteeWayEnum {
    CREDIT("credit", "信用"), GUARANTEE("guarantee", "保证"), MORTGAGE("mortgage", "抵押"), PLEDGE("pledge", "质押"),
    ENSUAMT("ensuamt", "保证金");

    private final String numberValue;
    private final String name;

    GuaranteeWayEnum(String numberValue, String name) {
        this.numberValue = numberValue;
        this.name = name;
    }

    public String getNumberValue() {
        return numberValue;
    }

    public static String getName(String value) {
        for (GuaranteeWayEnum way : values()) {
            if (way.numberValue.equals(value)) {
                return way.name;
            }
        }
        return null;
    }
}
