/*
 * Runs the daily attendance-record detail report in batches. queryBatchBy returns only the ids and
 * sort fields of matching base records, in report order. The framework then calls query once per
 * batch. Each call reloads those records' columns, joins them with per-record sums of each
 * attendance item from the detail table, optionally joins personnel service data, and sorts; the
 * first batch also gets one total row. Both entry points run inside an archive route when the
 * query names an archive key, and both call initQfilter to reset the shared column state.
 */
package kd.wtc.wtte.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * <p>@Description : 考勤明细日查询</p>
 */
public final class RecordDayListReport extends AttReportPlugin {
    private static final Log LOG = LogFactory.getLog(RecordDayListReport.class);
    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyRptExtPlugin";
    /**
     * Proxy for daily-report extension plugins. It shapes the base and detail filters and, through
     * getExtPlugin, the sort.
     */
    private WTCPluginProxy<AttRecordDailyRptExtPlugin> extPlugin =
            WTCPluginProxyFactory.create(AttRecordDailyRptExtPlugin.class, EXT_PLUGIN_NAME);

    /**
     * The try-with-resources closes the archive route once the inner query returns. With no
     * archive key, the query runs without a route mapping.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);

        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ignore = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return queryBatchByInner(queryParam);
            }
        }

        return queryBatchByInner(queryParam);
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object extra) {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);

        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ignore = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return queryInner(reportQueryParam, extra);
            }
        }

        return queryInner(reportQueryParam, extra);

    }

    /**
     * Builds the single total row. With no attendance items, the row is all nulls but keeps the
     * given layout. Otherwise it sums over every record matching the base filters, not just the
     * current batch: the matching base ids restrict the detail query, which also keeps only the
     * selected items.
     */
    private DataSet querySumDataSet(RowMeta rowMeta, ReportQueryParam queryParam) {
        if (attItemMap.size() == 0) {
            // 考勤项目为空
            Object[] row = Arrays.stream(rowMeta.getFields())
                    .map(field -> null)
                    .toArray();
            return Algo.create(this.getClass().getName())
                    .createDataSet(Collections.singletonList(row), rowMeta);
        }
        Set<Long> baseIds = Sets.newHashSetWithExpectedSize(20);
        List<QFilter> baseQFilters = AttRecordService.attDayRecordBaseQFilters(queryParam, extPlugin);
        try (DataSet dataSet = ReportListHelper.getInstance()
                .queryDataSet("wtte_attrecordbase", "id", baseQFilters.toArray(new QFilter[0]), null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                baseIds.add(row.getLong("id"));
            }
        }
        List<QFilter> detailQFilters = AttRecordService.attDayRecordDetailQFilters(queryParam, extPlugin);
        Set<Long> itemIds = attItemMap.keySet()
                .stream()
                .map(itemKey -> Long.valueOf(AttReportService.attIdDel(itemKey)))
                .collect(Collectors.toSet());
        detailQFilters.add(new QFilter("attitemid", "in", itemIds));
        String select = ReportListHelper.getInstance()
                .sumAttItemSqlDB(attItemMap.keySet());
        try (DataSet dataSet = ReportListHelper.getInstance()
                .queryDataSetSingleTable("wtte_attrecorddetail", select, detailQFilters.toArray(new QFilter[0]), baseIds)) {
            Object[] row = ReportListHelper.getInstance()
                    .convertSumRow(rowMeta, dataSet);

            return Algo.create(this.getClass().getName())
                    .createDataSet(Collections.singletonList(row), rowMeta);
        }
    }

    /**
     * Batch pass. It sets the batch size from the kd.wtc.wtte.attreport.recordReportBatchSize
     * parameter, default 300, and returns base ids in the final sort order so that batches follow
     * the report order. Sort fields are selected as well, with asc and desc stripped; with no
     * sort, ids are ordered by id.
     */
    private DataSet queryBatchByInner(ReportQueryParam queryParam) {
        initQfilter(queryParam);
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        byBatchInfo.setCountPerBatch(
                WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.attreport.recordReportBatchSize", 300));
        String sort = getSort("");
        String selects = "id";
        if (WTCStringUtils.isNotEmpty(sort)) {
            selects = selects + ',' + sort.replaceAll("\\b(asc|desc)\\b", "");
        }
        if (WTCStringUtils.isEmpty(sort)) {
            sort = "id";
        }
        LOG.info("RecordDayListReport_begin");
        List<QFilter> baseQFilters = AttRecordService.attDayRecordBaseQFilters(queryParam, extPlugin);
        return ReportListHelper.getInstance().queryDataSet("wtte_attrecordbase", selects, baseQFilters.toArray(new QFilter[0]), sort);
    }

    /**
     * Per-batch pass. An empty batch returns an empty data set with no fields.
     */
    private DataSet queryInner(ReportQueryParam queryParam, Object extra) {
        initQfilter(queryParam);


        List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
        if (WTCCollections.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        // Adds extra base fields: assignment is the key for the personnel join, and the sort
        // fields must be present for the orderBy below.
        selectCol.add("versionid");
        addSortSelect();
        selectCol.add("assignment");
        String selectStr = String.join(",", selectCol.toArray(new String[0]));

        // Column 0 of a batch row is the id, because id is the first field selected in
        // queryBatchByInner.
        List<Long> attMainIds = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toList());
        DataSet baseDataSet = ReportListHelper.getInstance()
                .queryDataSet("wtte_attrecordbase", selectStr, new QFilter[]{
                        new QFilter("id", "in", attMainIds)
                }, "owndate");

        // Detail rows are limited to this batch's records, then grouped to one row per attmain.
        List<QFilter> qFilters = AttRecordService.attDayRecordDetailQFilters(queryParam, extPlugin);
        qFilters.add(new QFilter("attmain", "in", attMainIds));
        DataSet detailDataSet = queryDetailById(qFilters);
        // 取两侧结果集的字段名,右侧去掉与左侧重复的字段
        List<String> leftList = new ArrayList(Arrays.asList(getRowMetaStr(baseDataSet).split(",")));
        List<String> rightList = new ArrayList(Arrays.asList(getRowMetaStr(detailDataSet).split(",")));
        rightList.removeAll(leftList);
        // Each base row is joined to its grouped detail row by id = attmain; the left join keeps a
        // record of the batch that has no detail row, with its items empty.
        DataSet dataSet = baseDataSet.leftJoin(detailDataSet)
                .on("id", "attmain")
                .select(leftList.toArray(new String[0]), rightList.toArray(new String[0]))
                .finish();

        // The ids are read from a copy, so reading them does not consume the base data set that
        // the join reads.
        Map<String, Set<Long>> result = ReportListHelper.getInstance().getEmployeeAndAssignmentIds(baseDataSet.copy());

        Set<Long> employeeIds = result.get("employeeid");
        Set<Long> assignmentIds = result.get("assignment");

        if (WTCCollections.isNotEmpty(employeeIds)) {
            // Personnel data is joined only when such fields were chosen; the join key and
            // validity fields are added to the requested ones. initQfilter rebuilds
            // perserlenInfos, so these additions do not carry over to the next query.
            if (WTCCollections.isNotEmpty(perserlenInfos)) {
                perserlenInfos.add("employee");
                perserlenInfos.add("assignment");
                perserlenInfos.add("startdate");
                perserlenInfos.add("enddate");
                String prop = String.join(",", perserlenInfos);
                DataSet perserlenInfoDataSet = ReportListHelper.getInstance().queryPerserlenInfoByEmployeeId(employeeIds, prop, assignmentIds);
                if (perserlenInfoDataSet != null) {
                    List<String> dataLeftList = new ArrayList<>(Arrays.asList(getRowMetaStr(dataSet).split(",")));
                    List<String> perserlenRightList = new ArrayList(Arrays.asList(getRowMetaStr(perserlenInfoDataSet).split(",")));
                    // assignment is dropped from the right side so the result holds it once. The
                    // left join keeps records that have no personnel data.
                    perserlenRightList.remove("assignment");
                    dataSet = dataSet.leftJoin(perserlenInfoDataSet)
                            .on("assignment", "assignment")
                            .select(dataLeftList.toArray(new String[0]), perserlenRightList.toArray(new String[0]))
                            .finish();
                }
            }

        }
        // Uses the same sort text as the batch pass, falling back to id. For example, "owndate asc
        // ,id desc " splits into "owndate asc " and "id desc ".
        dataSet = dataSet.orderBy(getSort("id").split(","));


        DataSet sumDataSet = null;
        WTCParam wtcParams = WTCAppContextHelper.getWTCParams();
        // The total row is on by default and is built only for batch 0, so it appears once across
        // all batches.
        Boolean isSum = wtcParams.getBoolean("wtc.wtte.dailydetailslist.report.showtotal", Boolean.TRUE);
        if (Boolean.TRUE.equals(isSum) && queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
            sumDataSet = querySumDataSet(dataSet.getRowMeta(), queryParam);
        }

        Map<String, String> fieldMap = new HashMap<>(4);
        // Maps the operation field to a quoted, localized label for localCommonSet.
        fieldMap.put("operation", ResManager.loadKDString("'明细项目'", "RecordsumdaylistReport_0", "wtc-wtte-report"));
        return ReportListHelper.localCommonSet(dataSet, sumDataSet, fieldMap, Boolean.TRUE.equals(isSum));
    }

    /**
     * Loads detail rows with one column per attendance item, then groups by attmain and sums each
     * item column. The result has one row per base record holding every item's total.
     */
    private DataSet queryDetailById(List<QFilter> filters) {
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "wtte_attrecorddetail", selectStr(), filters.toArray(new QFilter[0]), null);
        GroupbyDataSet groupSet = dataSet.groupBy(getDetailGroupSelect());
        for (String item : attItemMap.keySet()) {
            groupSet.sum(item);
        }
        dataSet = groupSet.finish();
        return dataSet;
    }

    /**
     * Group key shared by selectStr and the groupBy, which keeps the selected and grouped fields
     * in step.
     */
    private String[] getDetailGroupSelect() {
        return new String[]{"attmain"};
    }

    /**
     * Pivots the detail rows. For an item key K whose attIdDel value is N, it appends "case when
     * attitemid = 'N' then valuelong  end as K ,", so each row fills only its own item's column.
     * The text ends with attmain.
     */
    private String selectStr() {
        StringBuilder attItemStr = new StringBuilder();
        // 按考勤项目拼接 case when 取值字段
        for (String item : attItemMap.keySet()) {
            attItemStr.append("case when ").append("attitemid").append(" = '").append(AttReportService.attIdDel(item));
            attItemStr.append("'").append(" then valuelong  end as ").append(item).append(" ,");
        }
        attItemStr.append(String.join(",", getDetailGroupSelect()));

        return attItemStr.toString();
    }

    /**
     * Gives the daily proxy to the base class's sort extension step.
     */
    @Override
    protected WTCPluginProxy<? extends AttRecordRptExtPlugin> getExtPlugin() {
        return extPlugin;
    }
}
