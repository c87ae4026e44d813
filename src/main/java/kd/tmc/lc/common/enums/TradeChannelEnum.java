/*
 * Trade channels of a bill (tradechannel); online bills go through the bank link.
 */
package kd.tmc.lc.common.enums;

public enum TradeChannelEnum {

    ONLINE("online");

    private final String value;

    TradeChannelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
