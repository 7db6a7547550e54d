// Stand-in for the platform: the current request's user and org.
package kd.bos.context;

/** User from kd.user (default 1), org from kd.org (default 0). */
public class RequestContext {
    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return Long.getLong("kd.user", 1L);
    }

    public long getOrgId() {
        return Long.getLong("kd.org", 0L);
    }
}
