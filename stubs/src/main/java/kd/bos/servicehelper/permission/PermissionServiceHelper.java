// Stand-in for the platform: permissions, from the kd.perm.* settings.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kd.bos.permission.api.HasPermOrgResult;

/** kd.perm.deny lists entities the user may not query; kd.perm.orgs the orgs it may see (unset: all). */
public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return !list("kd.perm.deny").contains(entity);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItem) {
        String orgs = System.getProperty("kd.perm.orgs");
        List<Long> ids = new ArrayList<>();
        if (orgs != null && checkPermission(userId, appId, entity, permItem)) {
            list("kd.perm.orgs").forEach(s -> ids.add(Long.valueOf(s)));
        }
        return new HasPermOrgResult(orgs == null && checkPermission(userId, appId, entity, permItem), ids);
    }

    private static List<String> list(String key) {
        List<String> out = new ArrayList<>(Arrays.asList(System.getProperty(key, "").split(",")));
        out.replaceAll(String::trim);
        out.removeIf(String::isEmpty);
        return out;
    }
}
