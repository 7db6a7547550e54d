/*
 * The quota summary query that runs when no extension replaces it. Only quota lines
 * (wtp_qtlinedetail) of the orgs the user's data rule permits count. A line is listed when its use
 * or generation dates overlap the chosen year and it matches the report's filters. The batches are
 * the attendance files (attfilebo) holding listed lines; each batch gives one row per file and quota
 * type of a listed line, with the sums of all valid lines of that file and type in the year: the
 * lines that a click on the row's amount collects.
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
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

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
        List<QFilter> qFilters = getLineQFilters(queryParam);
        Map<String, Set<Long>> idsByPath = new LinkedHashMap<>();
        for (FilterItemInfo filterItem : queryParam.getFilter().getFilterItems()) {
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            if (value != null && FILTER_PATHS.containsKey(propName)) {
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
     * The year and the user's data rule on the lines' org: what a click on a row's amount applies
     * besides the row's file and quota type.
     */
    private List<QFilter> getLineQFilters(ReportQueryParam queryParam) {
        List<QFilter> qFilters = Lists.newArrayList();
        for (FilterItemInfo filterItem : queryParam.getFilter().getFilterItems()) {
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            if (value instanceof Date && ("con_useyear".equals(propName) || "con_genyear".equals(propName))) {
                String prefix = propName.substring(4, 7);
                qFilters.add(new QFilter(prefix + "startdate", "<=", WTCDateUtils.getEndDayOfYear((Date) value)));
                qFilters.add(new QFilter(prefix + "enddate", ">=", WTCDateUtils.getBeginDayOfYear((Date) value)));
            }
        }
        QFilter dataRule = WTCDataPermissionServiceImpl.getInstance().getDataRule(RequestContext.get().getCurrUserId(),
                "wtte", ENTITY, "org", "47150e89000000ac", Maps.newHashMapWithExpectedSize(0));
        if (dataRule != null) {
            qFilters.add(dataRule);
        }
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
     * Per file and quota type (qtname) of the current batch's listed lines, sums the valid lines of
     * that file and type that getLineQFilters passes.
     */
    @Override
    public void onQuery(QTSummaryQueryEventArgs args) {
        ReportQueryParam queryParam = args.getQueryParam();
        List<Long> attFileBoIds = new ArrayList<>();
        for (Row row : queryParam.byBatchInfo().getCurrentBatchRows()) {
            attFileBoIds.add(row.getLong("attfilebo"));
        }
        List<QFilter> qFilters = getQFilters(queryParam);
        List<QFilter> lineQFilters = getLineQFilters(queryParam);
        for (List<QFilter> filters : Lists.newArrayList(qFilters, lineQFilters)) {
            filters.add(new QFilter("busstatus", "=", "0"));
            filters.add(new QFilter("attfilebo", "in", attFileBoIds));
        }
        DataSet listed = QueryServiceHelper.queryDataSet(getClass().getName(), ENTITY,
                "attfilebo listedfile,qttype listedtype", qFilters.toArray(new QFilter[0]), null).distinct();
        DataSet lines = QueryServiceHelper.queryDataSet(getClass().getName(), ENTITY,
                "attfilebo,attfilebo.textname,qttype qtname," + String.join(",", AMOUNTS),
                lineQFilters.toArray(new QFilter[0]), "attfilebo,qttype");
        GroupbyDataSet summary = lines.groupBy(new String[]{"attfilebo", "attfilebo.textname", "qtname"});
        for (String amount : AMOUNTS) {
            summary.sum(amount);
        }
        DataSet sums = summary.finish();
        args.setDataSet(sums.join(listed).on("attfilebo", "listedfile").on("qtname", "listedtype")
                .select(sums.getRowMeta().getFieldNames()).finish());
    }
}
