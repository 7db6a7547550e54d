package kd.wtc.wtbs.common.helper;

import kd.wtc.wtbs.common.param.WTCParam;

/**
 * The attendance cloud's parameters. The project-level and system-level names read the same
 * parameters: the platform keeps one value per key.
 */
public final class WTCAppContextHelper {

    private WTCAppContextHelper() {
    }

    public static WTCParam getWTCParams() {
        return new WTCParam("wtc");
    }

    public static WTCParam getWTCParamWithProjectCompat() {
        return getWTCParams();
    }

    public static WTCParam getWTCParamWithSystemCompat() {
        return getWTCParams();
    }
}
