/*
 * Key names of the letter-of-credit forms: tabs, the modify-info entry and app-parameter keys.
 */
package kd.tmc.lc.common.property;

public class LetterCreditProp {

    /**
     * Key of the tab container; the tests activate the modify-info tab and expect auditing to
     * bring back the base tab.
     */
    public static final String TABAP = "tabap";
    public static final String BASE_TABPAGEAP = "basetab";
    public static final String TABPAGE_MODIFYINFO = "modifytab";
    /**
     * App-parameter keys read per org; when true they add repeal or close to the business types
     * offered.
     */
    public static final String IS_APPLY_REPEAL = "isapplyrepeal";
    public static final String IS_APPLY_CLOSE = "isapplyclose";
    public static final String ENTRY_MODIFYINFO = "entry_modifyinfo";
    public static final String MODIFY_FIELD = "modifyfield";
    public static final String MODIFY_BEFORE = "modifybefore";
    public static final String MODIFY_AFTER = "modifyafter";
}
