// Stand-in for the treasury library's application ids.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    LC("lc");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
