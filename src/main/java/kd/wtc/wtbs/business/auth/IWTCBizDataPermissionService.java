package kd.wtc.wtbs.business.auth;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * The organisations the current user may query an entity's data of.
 */
public interface IWTCBizDataPermissionService {

    /**
     * The permission item of querying.
     */
    String QUERY_PERM_ITEM = "47150e89000000ac";

    /**
     * "orgKey in (permitted orgs)", or null when the user may see all organisations.
     */
    QFilter getAllPermOrgsWithOrgKey(String appId, String entityNumber, String orgKey);

    HasPermOrgResult getAllPermOrgs(String appId, String entityNumber);
}
