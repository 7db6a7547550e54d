package kd.wtc.wtbs.business.extplugin;

import java.util.List;

/**
 * The customer's implementations of an extension interface.
 */
public class WTCPluginProxy<T> {

    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /**
     * The registered implementations, empty when none.
     */
    public List<T> getPlugins() {
        return plugins;
    }
}
