// Stand-in for the treasury library's guarantee-use helper: maps a guarantee property key to the business entity's field.
package kd.tmc.fbp.common.helper;

public class GuaranteeUseHelper {
    /** "head_creditlimit" names the header field "creditlimit". */
    public static String getBizPropName(String entity, String prop) {
        return prop.startsWith("head_") ? prop.substring("head_".length()) : prop;
    }
}
