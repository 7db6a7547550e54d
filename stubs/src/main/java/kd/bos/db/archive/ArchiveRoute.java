// Stand-in for the platform: routes queries to an archive.
package kd.bos.db.archive;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * While mapped (until close), the ORM reads a table from the H2 schema named by the archive key
 * when that schema holds the table.
 */
public class ArchiveRoute implements AutoCloseable {
    private static final Deque<String> KEYS = new ArrayDeque<>();

    private ArchiveRoute() {
    }

    public static ArchiveRoute mapRoute(String route, String archiveKey) {
        synchronized (KEYS) {
            KEYS.push(archiveKey.toLowerCase());
        }
        return new ArchiveRoute();
    }

    /** The archive key now mapped, or null. */
    public static String current() {
        synchronized (KEYS) {
            return KEYS.peek();
        }
    }

    @Override
    public void close() {
        synchronized (KEYS) {
            KEYS.pop();
        }
    }
}
