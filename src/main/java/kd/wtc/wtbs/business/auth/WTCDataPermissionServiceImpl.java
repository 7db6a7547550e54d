package kd.wtc.wtbs.business.auth;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Data rules: the rows of an entity a user may see under a permission item.
 */
public final class WTCDataPermissionServiceImpl {

    private static final WTCDataPermissionServiceImpl INSTANCE = new WTCDataPermissionServiceImpl();

    private WTCDataPermissionServiceImpl() {
    }

    public static WTCDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * "orgProp in (permitted orgs)" for the entity's rows, or null when the user may see all
     * organisations. The variables of the rule are not used: rules are by organisation only.
     */
    public QFilter getDataRule(long userId, String appId, String entityNumber, String orgProp, String permItemId,
            Map<String, Object> variables) {
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, permItemId);
        return permOrgs.hasAllOrgPerm() ? null : new QFilter(orgProp, "in", permOrgs.getHasPermOrgs());
    }
}
