// Stand-in for the treasury library's bill status: saved A, submitted B, audited C.
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isSave(String status) {
        return SAVE.value.equals(status);
    }
}
