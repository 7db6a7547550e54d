package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Organisation lookups.
 */
public final class WTCOrgUnitServiceHelper {

    private WTCOrgUnitServiceHelper() {
    }

    /**
     * The root organisation: the one without a parent; 0 when there is none.
     */
    public static long getHRDefaultRootOrgId() {
        DynamicObject[] roots = new HRBaseServiceHelper("bos_org").queryOriginalArray("id",
                new QFilter[]{new QFilter("parent", "is null", null)});
        return roots.length == 0 ? 0L : roots[0].getLong("id");
    }
}
