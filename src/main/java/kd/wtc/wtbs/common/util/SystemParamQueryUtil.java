package kd.wtc.wtbs.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * Switches among the system parameters.
 */
public final class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    /**
     * The column-freeze switch; null when it is not set.
     */
    public static Boolean isFrozenOpen() {
        return WTCAppContextHelper.getWTCParams().getBoolean("kd.wtc.wtte.attreport.isFrozenOpen", null);
    }
}
