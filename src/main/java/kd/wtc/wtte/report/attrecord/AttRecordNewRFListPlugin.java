/*
 * Feeds the attendance record report in two phases. queryBatchBy returns the sorted ids of the
 * base records that match the filters. query then loads full rows for the current batch through a
 * threaded batch query, sorts them and adds link columns. Both entry points switch to an archive
 * route when the filter yields an archive key. The base sort, which extension plugins may replace,
 * orders the id query, and that same base sort followed by the detail sort orders each page.
 */
package kd.wtc.wtte.report.attrecord;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.bos.util.StringUtils;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;
import kd.wtc.wtte.report.attrecord.batchquery.AttRecordListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

/**
 * @Description: 【考勤记录】列表数据处理类
 */
public final class AttRecordNewRFListPlugin extends AbstractReportListDataPlugin
        implements IAttRecordReportConstants {

    private static final Log LOG = LogFactory.getLog(AttRecordNewRFListPlugin.class);

    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin";
    /**
     * One extension proxy per instance, shared by filter building, sort resolution and the batch
     * query, so customisations apply the same way in both phases.
     */
    private WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin = WTCPluginProxyFactory.create(AttRecordDailyItemRptExtPlugin.class,EXT_PLUGIN_NAME);

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            // The route stays mapped while the inner query runs and is closed when the block
            // exits, including when it throws.
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return this.queryBatchByThread(queryParam);
            }
        } else {
            // With no archive key, the default store is queried.
            return this.queryBatchByThread(queryParam);
        }
    }

    @Override
    public DataSet query(final ReportQueryParam reportQueryParam, final Object object) throws Throwable {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return this.queryInner(reportQueryParam, object);
            }
        } else {
            return this.queryInner(reportQueryParam, object);
        }
    }

    /**
     * 分批查询考勤记录
     * @param queryParam 报表查询参数
     * @return result
     */
    private DataSet queryBatchByThread(ReportQueryParam queryParam) {
        List<QFilter> baseFilters = AttRecordService.getBaseFilter(false, queryParam,"wtte_attrecordbase",extPlugin);
        List<QFilter> detailFilter = AttRecordService.getDetailFilter(false, queryParam,extPlugin);
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // Batch size comes from a WTC parameter and falls back to 1000 when it is not set.
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.attreport.detailRecordReportBatchSize", 1000));
        // Removes the direction words so that the sort fields become selected columns. For
        // example, "attfilevid.empnumber asc,owndate asc" becomes "id,attfilevid.empnumber
        // ,owndate  ".
        String selects = "id," + getBaseSort().replaceAll("\\b(asc|desc)\\b", " ");
        DataSet baseDataSet = ReportListHelper.getInstance()
                .queryDataSet("wtte_attrecordbase", selects
                        , baseFilters.toArray(new QFilter[0]), getBaseSort());
        // With one or two detail filters the base set is returned unjoined. An empty detail filter
        // list does not take this branch and goes on to the join.
        if (WTCCollections.isNotEmpty(detailFilter) && detailFilter.size() <= 2)   {
            //明细过滤条件不超过两个时，不用对明细过滤手动join
            return baseDataSet;
        }
        // An empty base set means no detail query or join is needed.
        if (baseDataSet.isEmpty()) {
            return baseDataSet;
        }
        DataSet detailDataSet = ReportListHelper.getInstance()
                .queryDataSet("wtte_attrecorddetail", "attmain", detailFilter.toArray(new QFilter[0]), null);
        // The real field names of the detail set are collected so that getAliasStr can resolve
        // which column holds "attmain" for the join key.
        Set<String> detailFields = Arrays.asList(detailDataSet.getRowMeta().getFields())
                .stream().map(Field::getName).collect(Collectors.toSet());

        // Matches base ids against the detail rows' attmain and keeps only the id column in the
        // batch result.
        JoinDataSet join = baseDataSet.join(detailDataSet);
        join.on("id", AttRecordService.getAliasStr(detailFields, "attmain"));
        join.select(new String[]{"id"});
        return join.finish().distinct();
    }

    /**
     * 获取考勤记录单个分页的数据
     * @param reportQueryParam 查询参数
     * @param object 未使用
     * @return 分页数据
     */
    private DataSet queryInner(final ReportQueryParam reportQueryParam, final Object object) {
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // A batch with no rows returns an empty, zero-field DataSet instead of starting the
        // threaded query.
        if (CollectionUtils.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName())
                    .createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        ReportThreadQueryHelper threadQueryHelper = new ReportThreadQueryHelper(new AttRecordListBatchQuery(reportQueryParam, extPlugin));
        DataSet dataSet = threadQueryHelper.queryByThread();
        // The page order is the base sort then the detail sort. By default this is
        // "attfilevid.empnumber asc", "owndate asc", "attitemnumber asc ", which matches the id
        // order from the batch phase.
        dataSet = dataSet.orderBy(this.getSort().split(","));
        // The history link column is added only when isSaveSumHis reports true for
        // "checkboxfield". The calculation-steps column below is always added. addQuotes turns the
        // localized text into a constant field expression.
        if (AttRecordService.isSaveSumHis("checkboxfield")) {
            dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'查看历史'",
                    "AttRecordRFListPlugin_0", "wtc-wtte-report")), "showhistory");
        }
        dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'核算步骤'",
                "AttRecordRFListPlugin_1", "wtc-wtte-report")), "showcalculate");
        return dataSet;
    }

    /**
     * Changes the given columns in place and returns the same list. Operation columns are
     * delegated whole. Normal columns are passed with the full list and their index, so that
     * freezing and hiding can depend on where they sit.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // 设置固定列
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportOperationColumn) {
                AttRecordService.operationColumn(column);
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn) columns.get(i);
                AttRecordService.setColumnFreezeAndHide(rColumn,columns,i);
            }
        }
        return columns;
    }

    private String getBaseSort() {
        // The default applies unless extension plugins are registered and return a non-empty sort.
        String defBaseSort = "attfilevid.empnumber asc,owndate asc";
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extBaseSort = AttRecordService.getExtBaseSort(extPlugin, defBaseSort);
            if (StringUtils.isNotEmpty(extBaseSort)) {
                defBaseSort = extBaseSort;
            }
        }
        return defBaseSort;
    }

    private String getSort() {
        return this.getBaseSort() + "," + this.getDetailSort();
    }

    private String getDetailSort() {
        // A non-empty result from the extension plugins replaces this default. The trailing space
        // becomes part of the last sort key when getSort splits on commas.
        String defDetailSort = "attitemnumber asc ";
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extDetailSort = AttRecordService.getExtDetailSort(extPlugin, defDetailSort);
            if (StringUtils.isNotEmpty(extDetailSort)) {
                defDetailSort = extDetailSort;
            }
        }
        return defDetailSort;
    }
}
