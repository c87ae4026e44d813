// Stand-in for the treasury library's product types: the id is the preset pk of a tmc_producttype row, the value its number.
package kd.tmc.fbp.common.enums;

public enum ProductTypeEnum {
    LC_LETTERCREDIT("900001", "lc_lettercredit"), LC_RECEIPT("900002", "lc_receipt"), LC_PRESENT("900003", "lc_present"),
    LC_ARRIVAL("900004", "lc_arrival");

    private final String id;
    private final String value;

    ProductTypeEnum(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
