// Stand-in for the platform: system and app parameters.
package kd.bos.servicehelper.parameter;

import kd.bos.entity.param.AppParam;

/** Parameters are system properties under their own key. */
public class SystemParamServiceHelper {
    /** "true"/"false" as Boolean, other text as is, null when unset. */
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        String v = System.getProperty(key);
        return "true".equalsIgnoreCase(v) || "false".equalsIgnoreCase(v) ? (Object) Boolean.valueOf(v) : v;
    }
}
