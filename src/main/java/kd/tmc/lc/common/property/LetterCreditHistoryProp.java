/*
 * Field names of the letter-of-credit history record (lc_lettercredit_h).
 */
package kd.tmc.lc.common.property;

public class LetterCreditHistoryProp {

    public static final String APPLYID = "applyid";
    public static final String SOURCEENTRYID = "sourceentryid";
}
