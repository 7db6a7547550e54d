// Stand-in for the platform: finds extension plug-ins with java.util.ServiceLoader.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/** Implementations come from META-INF/services/&lt;interface&gt;. */
public class HRPlugInProxyFactory {
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(type).forEach(plugins::add);
        return new HRPluginProxy<>(defaultImpl, plugins);
    }
}
