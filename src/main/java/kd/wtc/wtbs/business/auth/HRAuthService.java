package kd.wtc.wtbs.business.auth;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Permitted organisations of HR lookups.
 */
public final class HRAuthService {

    /**
     * The cache entry of the permitted organisation ids, comma separated.
     */
    private static final String PERM_ORG_IDS = "hasPermOrgIds";

    private static final HRAuthService INSTANCE = new HRAuthService();

    private HRAuthService() {
    }

    public static HRAuthService getInstance() {
        return INSTANCE;
    }

    /**
     * Puts the organisations the user may see for the lookup's app, entity (customHREntityNumber)
     * and permission item (customHRPermItemId) into the lookup's page cache, with their
     * sub-organisations when withSub is true. Nothing is put when all organisations are permitted.
     */
    public void genPermOrgResultWithSubCache(ListShowParameter showParameter, boolean withSub, PageCache pageCache) {
        Map<String, Object> params = showParameter.getCustomParams();
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                showParameter.getAppId(), (String) params.get("customHREntityNumber"),
                (String) params.get("customHRPermItemId"));
        if (permOrgs.hasAllOrgPerm()) {
            return;
        }
        Set<Long> orgIds = new LinkedHashSet<>(permOrgs.getHasPermOrgs());
        int size = 0;
        while (withSub && size != orgIds.size()) {
            size = orgIds.size();
            for (DynamicObject org : new HRBaseServiceHelper("bos_org").queryOriginalArray("id",
                    new QFilter[]{new QFilter("parent", "in", orgIds)})) {
                orgIds.add(org.getLong("id"));
            }
        }
        pageCache.put(PERM_ORG_IDS, orgIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }
}
