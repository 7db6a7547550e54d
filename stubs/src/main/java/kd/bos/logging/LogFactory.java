// Stand-in for the platform: loggers over java.util.logging.
package kd.bos.logging;

import java.util.logging.Logger;

/** Loggers by class; info goes to java.util.logging at FINE. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger l = Logger.getLogger(type.getName());
        return l::fine;
    }
}
