/*
 * Arrival statuses of an lc_arrival bill (arrivalstatus).
 */
package kd.tmc.lc.common.enums;

public enum ArrivalStatusEnum {

    ARRIVAL_REGISTER("register");

    private final String value;

    ArrivalStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
