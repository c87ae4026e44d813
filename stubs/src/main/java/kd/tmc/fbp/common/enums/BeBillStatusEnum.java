// Stand-in for the treasury library's bank-link status of a bill; the value is the constant's name.
package kd.tmc.fbp.common.enums;

public enum BeBillStatusEnum {
    OS, BP, TS, TF, NC;

    public String getValue() {
        return name();
    }
}
