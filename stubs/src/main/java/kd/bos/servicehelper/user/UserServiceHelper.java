// Stand-in for the platform: user services.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;

/** The current user. */
public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
