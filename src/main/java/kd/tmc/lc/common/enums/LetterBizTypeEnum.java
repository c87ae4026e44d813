/*
 * Business types of a letter-of-credit application: open, edit, repeal or close a letter.
 */
package kd.tmc.lc.common.enums;

public enum LetterBizTypeEnum {

    OPEN_CARD("open", "开证"),
    EDIT_CARD("edit", "改证"),
    REPEAL_CARD("repeal", "撤证"),
    CLOSE_CARD("close", "闭卷");

    private final String value;
    private final String name;

    LetterBizTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static boolean isEditCard(String value) {
        return EDIT_CARD.value.equals(value);
    }
}
