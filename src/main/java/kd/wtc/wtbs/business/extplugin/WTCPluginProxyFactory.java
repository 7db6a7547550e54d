package kd.wtc.wtbs.business.extplugin;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;

/**
 * Looks up the implementations of an extension interface in the platform's extension registry.
 */
public final class WTCPluginProxyFactory {

    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> type, String name) {
        return new WTCPluginProxy<>(HRPlugInProxyFactory.create(null, type, name, null).getPlugins());
    }
}
