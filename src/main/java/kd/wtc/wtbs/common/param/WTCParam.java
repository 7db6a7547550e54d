/*
 * Reads one application's parameters for the org of the current request, fixed when the object is
 * built. Each typed read goes through value(), which turns a missing or blank value into null so
 * the caller's default applies; any other value is converted by its type or by parsing its trimmed
 * text.
 */
package kd.wtc.wtbs.common.param;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Typed reads of the attendance cloud's parameters through the platform's parameter service; a
 * parameter that is not set gives the default.
 */
public class WTCParam {

    private final AppParam appParam;

    public WTCParam(String appNumber) {
        this.appParam = new AppParam(AppMetadataCache.getAppInfo(appNumber).getId(), RequestContext.get().getOrgId());
    }

    public Integer getInteger(String key, Integer defaultValue) {
        Object value = value(key);
        if (value == null) {
            return defaultValue;
        }
        // A Number is truncated, so 3.9 gives 3; text " 12 " gives 12, and text that is not an
        // integer throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public int getIntValue(String key, int defaultValue) {
        return getInteger(key, defaultValue);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = value(key);
        if (value == null) {
            return defaultValue;
        }
        // Text other than "true" in any letter case, such as "yes", gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString().trim());
    }

    private Object value(String key) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        return value == null || value.toString().trim().isEmpty() ? null : value;
    }
}
