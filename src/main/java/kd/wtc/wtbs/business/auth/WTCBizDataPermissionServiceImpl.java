/*
 * Answers the current user's query-permission questions through the platform's permission service,
 * always under the permission item QUERY_PERM_ITEM. getAllPermOrgsWithOrgKey builds its filter
 * through WTCDataPermissionServiceImpl.getDataRule, and getAllPermOrgs reads the raw result. The
 * single instance holds no state; the user comes from RequestContext on each call.
 */
package kd.wtc.wtbs.business.auth;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Business data permission of the current user, from the platform's permission service.
 */
public final class WTCBizDataPermissionServiceImpl implements IWTCBizDataPermissionService {

    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    private WTCBizDataPermissionServiceImpl() {
    }

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public QFilter getAllPermOrgsWithOrgKey(String appId, String entityNumber, String orgKey) {
        // The variables argument is passed as null; getDataRule never reads it. The result is null
        // when the user may see all organisations, so callers must check before adding it to a
        // filter list.
        return WTCDataPermissionServiceImpl.getInstance().getDataRule(RequestContext.get().getCurrUserId(), appId,
                entityNumber, orgKey, QUERY_PERM_ITEM, null);
    }

    @Override
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber,
                QUERY_PERM_ITEM);
    }
}
