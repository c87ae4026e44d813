/*
 * Reads the letter-of-credit app's parameters for an org.
 */
package kd.tmc.lc.common.helper;

import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

public class LcParameterHelper {

    public static boolean getAppBoolParameter(Long orgId, String key) {
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.LC.getId(), orgId, key);
    }
}
