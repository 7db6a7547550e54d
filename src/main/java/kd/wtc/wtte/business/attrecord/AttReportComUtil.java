package kd.wtc.wtte.business.attrecord;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.auth.IWTCBizDataPermissionService;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;

/**
 * View permission of the report filters' lookups: a lookup offers only the values that the
 * report's rows of the permitted organisations hold in propKey (see
 * HRCSMServiceImpl.getDataRuleForBdProp). Null when all organisations are permitted.
 */
public final class AttReportComUtil {

    private AttReportComUtil() {
    }

    public static QFilter getAttRecordF7ViewAuthQFilter(String propKey) {
        return getF7ViewAuthQFilter("wtte_attrecordbase", propKey);
    }

    public static QFilter getAttRecordTotalF7ViewAuthQFilter(String propKey) {
        return getF7ViewAuthQFilter("wtte_atttotalbase", propKey);
    }

    public static QFilter getAccmtRecordF7ViewAuthQFilter(String propKey) {
        return getF7ViewAuthQFilter("wtte_accmtrecord", propKey);
    }

    public static QFilter getAccmtPeriodF7ViewAuthQFilter(String propKey) {
        return getF7ViewAuthQFilter("wtte_accmtperiod", propKey);
    }

    /**
     * The same limit on the rows of any entity (the quota summary's lines, for one).
     */
    public static QFilter getF7ViewAuthQFilter(String entityNumber, String propKey) {
        return HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte",
                entityNumber, propKey, IWTCBizDataPermissionService.QUERY_PERM_ITEM, null);
    }
}
