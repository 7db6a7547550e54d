package kd.wtc.wtbs.business.web.mservice;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;

/**
 * Data rules of basedata fields.
 */
public final class HRCSMServiceImpl {

    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    private HRCSMServiceImpl() {
    }

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The rule of a basedata property's lookup: the values the property holds in the entity's rows
     * of the permitted organisations. The lookup is filtered on the path's last segment
     * ("attfilevid.empgroup.number" on number), a reference ("attfilevid") on id. Null when the
     * user may see all organisations. The attendance entities (wtte_) keep their organisation in
     * orgid, the others in org.
     */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String bdProp,
            String permItemId, Map<String, Object> variables) {
        QFilter orgFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(userId, appId, entityNumber,
                entityNumber.startsWith("wtte_") ? "orgid" : "org", permItemId, variables);
        if (orgFilter == null) {
            return null;
        }
        Set<Object> values = new LinkedHashSet<>();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), entityNumber, bdProp,
                new QFilter[]{orgFilter}, null)) {
            while (dataSet.hasNext()) {
                Object value = dataSet.next().get(0);
                if (value != null) {
                    values.add(value);
                }
            }
        }
        int dot = bdProp.lastIndexOf('.');
        return new QFilter(dot < 0 ? "id" : bdProp.substring(dot + 1), "in", values);
    }
}
