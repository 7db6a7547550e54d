/*
 * Supplies the period-summary tab of the attendance record report in two phases. queryBatchBy
 * lists sorted rows of detail id, base id and sort fields by joining wtte_atttotaldetail to
 * wtte_atttotalbase. query then expands the current batch of those rows through
 * RecordSumListBatchQuery and adds two label columns. Both phases switch to the archive store
 * named in the filter when one is set, and the ext plugin proxy may replace the default filters
 * and sort.
 */
package kd.wtc.wtte.report.attrecord;

import java.util.Arrays;
import java.util.LinkedList;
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
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;
import kd.wtc.wtte.report.attrecord.batchquery.RecordSumListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

public final class AttRecordSumNewRFListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {
    private static final Log LOG = LogFactory.getLog(AttRecordSumNewRFListPlugin.class);
    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodItemRptExtPlugin";
    /**
     * Proxy to registered period-item report extensions; it is handed to the filter helpers and
     * the batch query, and consulted for sort overrides.
     */
    private WTCPluginProxy<AttRecordPeriodItemRptExtPlugin> extPlugin = WTCPluginProxyFactory.create(AttRecordPeriodItemRptExtPlugin.class, EXT_PLUGIN_NAME);

    /**
     * The archive route is opened with try-with-resources, so it covers only this query and is
     * closed when it returns. Without an archive key the default store is used.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // 存在档案标记时切换到对应档案库查询
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ignored = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return queryBatchByThread(queryParam);
            }
        }
        return queryBatchByThread(queryParam);
    }

    /**
     * The archive key is read again here because the route opened in queryBatchBy is already
     * closed by now.
     */
    public DataSet query(ReportQueryParam reportQueryParam, Object object) throws Throwable {
        // 查询数据时重新获取filter中的档案标记，存在时切换到对应档案库查询
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            try (ArchiveRoute ignored = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return queryInner(reportQueryParam, object);
            }
        }
        return queryInner(reportQueryParam, object);
    }

    private DataSet queryBatchByThread(ReportQueryParam queryParam) {
        List<QFilter> baseFilters = AttRecordService.getBaseFilter(true, queryParam, "wtte_atttotalbase", extPlugin);
        List<QFilter> detailFilter = AttRecordService.getDetailFilter(true, queryParam, extPlugin);
        // 通过分批接口 获取一个批次的数据，每次调用返回一个批次的数据。
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // 每个批次的数据量
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.attreport.detailTotalReportBatchSize",
                1000));

        // Strips direction keywords so the sort string can be reused as a select list. The default
        // gives attfilevid.empnumber and perperiodbegindate, with trailing spaces.
        String baseOrder = getBaseSort().replaceAll("\\b(asc|desc)\\b", " ");
        String selects = "id mainid," + baseOrder;
        DataSet baseDataSet = ReportListHelper.getInstance()
                .queryDataSet("wtte_atttotalbase", selects, baseFilters.toArray(new QFilter[0]), getBaseSort());
        //需要查询出基础表中排序的字段用于和明细表进行顺序的匹配
        LinkedList<String> baseFields = new LinkedList<>(Arrays.asList(baseOrder.split(",")));
        // mainid goes first because the join below selects the detail id ahead of these fields.
        // Every batch row then has the detail id at index 0 and the base id at index 1, which is
        // the layout RecordSumListBatchQuery reads.
        baseFields.addFirst("mainid");

        String detailSelects = "id,attmain";
        // Only the id and the base link are read here; full detail columns are fetched per batch.
        DataSet detailDataSet = ReportListHelper.getInstance().queryDataSet("wtte_atttotaldetail", detailSelects, detailFilter.toArray(new QFilter[0]), null);

        JoinDataSet join = detailDataSet.join(baseDataSet);
        // Detail field names are collected so getAliasStr can resolve the attmain join key against
        // them.
        Set<String> detailFields = Arrays.stream(detailDataSet.getRowMeta().getFields()).map(Field::getName).collect(Collectors.toSet());
        //设置依据的关联id
        join.on(AttRecordService.getAliasStr(detailFields, "attmain"), "mainid");
        //设置需要查询的字段
        join.select(new String[]{"id"}, baseFields.toArray(new String[0]));
        DataSet resDataSet = join.finish();
        // Sorting again after the join, using the full expression with directions, fixes the order
        // in which rows are split into batches.
        resDataSet = resDataSet.orderBy(getBaseSort().split(","));
        return resDataSet;
    }

    private DataSet queryInner(ReportQueryParam reportQueryParam, Object object) throws Throwable {
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // An empty batch yields an empty data set with no fields, and the per-batch queries are
        // not run.
        if (CollectionUtils.isEmpty(currentBatchRows)) {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        ReportThreadQueryHelper threadQueryHelper = new ReportThreadQueryHelper(new RecordSumListBatchQuery(reportQueryParam, extPlugin));
        DataSet dataSet = threadQueryHelper.queryByThread();
        // The sort is base sort then detail sort. By default that is employee number, period begin
        // date, then item number, so each person's items for a period stay together.
        dataSet = dataSet.orderBy(getSort().split(","));
        // Adds constant localized link texts as the showdetails and showsumhistory columns on
        // every row.
        dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'明细项目'", "AttRecordSumRFListPlugin_0", "wtc-wtte-report")), "showdetails");
        dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'查看历史'", "AttRecordSumRFListPlugin_1", "wtc-wtte-report")), "showsumhistory");
        return dataSet;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {

        // The loop walks by index because setColumnFreezeAndHide receives the whole list and the
        // current position.
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            //汇总页签列sum属性之外的其他属性设置
            if (column instanceof ReportOperationColumn) {
                AttRecordService.sumOperationColumn(column);
                continue;
            }
            if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn) columns.get(i);
                AttRecordService.setColumnFreezeAndHide(rColumn, columns, i);
            }

        }
        return columns;
    }

    /**
     * An ext plugin string replaces the default only when plugins are registered and the string is
     * non-empty.
     */
    private String getBaseSort() {
        String defBaseSort = "attfilevid.empnumber asc ,perperiodbegindate asc";
        if (kd.bos.util.CollectionUtils.isNotEmpty(extPlugin.getPlugins())) {
            String extBaseSort = AttRecordService.getExtBaseSort(extPlugin, defBaseSort);
            if (StringUtils.isNotEmpty(extBaseSort)) {
                defBaseSort = extBaseSort;
            }
        }
        return defBaseSort;
    }

    /**
     * Joins the two sorts with a comma, or returns whichever one is non-empty. The defaults give
     * "attfilevid.empnumber asc ,perperiodbegindate asc,attitemnumber asc ".
     */
    private String getSort() {
        String baseSort = this.getBaseSort();
        String detailSort = this.getDetailSort();
        if (StringUtils.isEmpty(baseSort)) {
            return detailSort;
        } else {
            return StringUtils.isEmpty(detailSort) ? baseSort : baseSort + "," + detailSort;
        }
    }

    private String getDetailSort() {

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
