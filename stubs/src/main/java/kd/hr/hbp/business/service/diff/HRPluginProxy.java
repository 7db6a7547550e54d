// Stand-in for the platform: calls extension plug-ins.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The registered implementations of an extension interface, or the default one. */
public class HRPluginProxy<T> {
    private final T defaultImpl;
    private final List<T> plugins;

    HRPluginProxy(T defaultImpl, List<T> plugins) {
        this.defaultImpl = defaultImpl;
        this.plugins = plugins;
    }

    /** The registered implementations (may be empty). */
    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls each registered implementation, or the default when none is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> out = new ArrayList<>();
        if (plugins.isEmpty()) {
            if (defaultImpl != null) {
                out.add(call.apply(defaultImpl));
            }
        } else {
            plugins.forEach(p -> out.add(call.apply(p)));
        }
        return out;
    }
}
