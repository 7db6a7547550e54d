/*
 * The quota summary query that runs when no extension replaces it. A quota line (wtp_qtlinedetail)
 * counts when its use or generation dates overlap the chosen year and it matches the report's
 * filters. The batches are the attendance files (attfilebo) holding such lines; each batch gives
 * one row per file and quota type with the sums of the lines' amounts.
 */
package kd.sdk.wtc.wtp.business.quota.summary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * @description: 定额汇总默认查询
 */
public class QTSummaryExtPluginDefault implements QTSummaryExtPlugin {
    private static final String ENTITY = "wtp_qtlinedetail";
    /**
     * Filter field to the line's path it restricts; the single and multiple org fields add up.
     */
    private static final Map<String, String> FILTER_PATHS = Map.of("con_org", "org", "con_multorg", "org",
            "con_attperson", "attfileid", "con_adminorg", "attfileid.adminorg",
            "con_affiliateadminorg", "attfileid.affiliateadminorg", "con_empgroup", "attfileid.empgroup",
            "con_qttype", "qttype");
    /**
     * The amounts summed per file and quota type.
     */
    private static final String[] AMOUNTS = {"ownvalue", "usablevalue", "freezevalue", "usedvalue", "useodvalue",
            "pastvalue", "invalidvalue", "canbeodinvlidvalue", "cdedvalue", "settlementvalue", "invalidodvalue"};

    /**
     * The conditions of the report's filter on the quota lines, in a list the caller may extend.
     * For year Y a line's start must be on or before Y's last day and its end on or after Y's first
     * day: con_useyear checks the use dates, con_genyear the generation dates.
     */
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = new ArrayList<>();
        Map<String, Set<Long>> idsByPath = new LinkedHashMap<>();
        for (FilterItemInfo filterItem : queryParam.getFilter().getFilterItems()) {
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            if (value instanceof Date && ("con_useyear".equals(propName) || "con_genyear".equals(propName))) {
                String prefix = propName.substring(4, 7);
                qFilters.add(new QFilter(prefix + "startdate", "<=", WTCDateUtils.getEndDayOfYear((Date) value)));
                qFilters.add(new QFilter(prefix + "enddate", ">=", WTCDateUtils.getBeginDayOfYear((Date) value)));
            } else if (value != null && FILTER_PATHS.containsKey(propName)) {
                Set<Long> ids = idsByPath.computeIfAbsent(FILTER_PATHS.get(propName), path -> new LinkedHashSet<>());
                for (Object basedata : value instanceof Collection ? (Collection<?>) value : List.of(value)) {
                    ids.add(((DynamicObject) basedata).getLong("id"));
                }
            }
        }
        idsByPath.forEach((path, ids) -> {
            if (!ids.isEmpty()) {
                qFilters.add(new QFilter(path, "in", ids));
            }
        });
        return qFilters;
    }

    /**
     * The batch rows: the attendance files of the lines that pass the filters, once each.
     */
    public DataSet queryDataInBatch(List<QFilter> qFilters) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), ENTITY, "attfilebo",
                qFilters.toArray(new QFilter[0]), "attfilebo").distinct();
    }

    /**
     * Sums the valid lines of the current batch's files per file and quota type (qtname).
     */
    @Override
    public void onQuery(QTSummaryQueryEventArgs args) {
        ReportQueryParam queryParam = args.getQueryParam();
        List<Long> attFileBoIds = new ArrayList<>();
        for (Row row : queryParam.byBatchInfo().getCurrentBatchRows()) {
            attFileBoIds.add(row.getLong("attfilebo"));
        }
        List<QFilter> qFilters = getQFilters(queryParam);
        qFilters.add(new QFilter("busstatus", "=", "0"));
        qFilters.add(new QFilter("attfilebo", "in", attFileBoIds));
        DataSet lines = QueryServiceHelper.queryDataSet(getClass().getName(), ENTITY,
                "attfilebo,attfilebo.textname,qttype qtname," + String.join(",", AMOUNTS),
                qFilters.toArray(new QFilter[0]), "attfilebo,qttype");
        GroupbyDataSet summary = lines.groupBy(new String[]{"attfilebo", "attfilebo.textname", "qtname"});
        for (String amount : AMOUNTS) {
            summary.sum(amount);
        }
        args.setDataSet(summary.finish());
    }
}
