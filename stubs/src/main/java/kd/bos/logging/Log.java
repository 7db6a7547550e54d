// Stand-in for the platform: a logger.
package kd.bos.logging;

/** Log messages. */
public interface Log {
    void info(String msg);
}
