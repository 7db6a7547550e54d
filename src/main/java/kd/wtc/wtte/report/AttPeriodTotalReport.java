/*
 * Builds a batched attendance-period summary report. queryBatchBy returns the ids, plus any sort
 * columns, of the wtte_atttotalbase rows that match the filters, and the batch framework splits
 * them into batches. For each batch, query reloads those base rows and pivots their
 * wtte_atttotaldetail values into one summed column per attendance item. It joins the result to
 * the base rows, optionally left-joins settle info and platform configuration, sorts the rows, and
 * on the first batch adds a total row. Both entry points run inside an ArchiveRoute when the
 * parameters carry an archive key, so the same code can read historical tables. The work relies on
 * the inherited selectCol, settleInfos, perserlenInfos and attItemMap, read after initQfilter.
 */
package kd.wtc.wtte.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodRptExtPlugin;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

public class AttPeriodTotalReport extends AttReportPlugin {
    private static final Log LOG = LogFactory.getLog(AttPeriodTotalReport.class);

    public static final String EXT_PLUGIN_NAME = "kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodRptExtPlugin";

    /**
     * Passed to every base and detail filter builder below and returned from getExtPlugin, so one
     * proxy instance shapes both the batch key query and the per-batch queries.
     */
    private WTCPluginProxy<AttRecordPeriodRptExtPlugin> extPlugin = WTCPluginProxyFactory
        .create(AttRecordPeriodRptExtPlugin.class, EXT_PLUGIN_NAME);


    /**
     * Produces the batch key set: one row per matching base record, with id first because
     * queryInner reads column 0 of each batch row as the base id.
     */
    private DataSet queryBatchByInner(ReportQueryParam queryParam) {
        initQfilter(queryParam);
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // Batch size comes from a platform parameter and defaults to 100 base rows per batch.
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtte.attreport.totalReportBatchSize", 100));
        //基础查询条件 都是 wtte_atttotalbase 有的
        List<QFilter> baseQFilters = AttRecordService.attPeriodSumBaseQFilters(queryParam, extPlugin);
        String selects = "id";
        String sort = this.getSort("");
        // Sort columns are selected as well so batches can be ordered by them; for example, a sort
        // of "name asc" makes the select "id,name ".
        if (WTCStringUtils.isNotEmpty(sort)) {
            selects += "," + sort.replaceAll("\\b(asc|desc)\\b", "");
        }
        // Without a requested sort, ordering by id still gives batches a stable order.
        if (WTCStringUtils.isEmpty(sort)) {
            sort = "id";
        }
        return ReportListHelper.getInstance().queryDataSet("wtte_atttotalbase", selects, baseQFilters.toArray(new QFilter[0]), sort);
    }

    /**
     * attmain is the detail column that holds the base row id, so grouping on it yields one summed
     * row per base record.
     */
    private String[] getGroupDetailSelect(){
        return new String[]{"attmain"};
    }


    /**
     * Entry point for the batch framework; the rows it returns come back one batch at a time
     * through getCurrentBatchRows in queryInner.
     */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        //根据查询参数判断考勤档案在当前表还是历史表
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(queryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            //如果参数已经包含历史考勤表信息，则返回数据展示历史表
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return queryBatchByInner(queryParam);
            }
        } else {
            return queryBatchByInner(queryParam);
        }
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) {
        String archiveKey = AttRecordFilterGridUtils.getAttArchiveKey(reportQueryParam);
        if (WTCStringUtils.isNotEmpty(archiveKey)) {
            //需要查询的表是历史表，此处通过ArchiveRoute添加历史表路由后再进行查询
            try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc", archiveKey)) {
                return queryInner(reportQueryParam, obj);
            }
        } else {
            //如果参数不包含历史信息，直接进行数据展示
            return queryInner(reportQueryParam, obj);
        }
    }

    private DataSet queryInner(ReportQueryParam queryParam, Object obj) {
        super.initQfilter(queryParam);
        List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
        if(WTCCollections.isEmpty(currentBatchRows)){
            // An empty batch yields an empty DataSet with no fields instead of querying with an
            // empty id list.
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        this.addSortSelect();
        // assignment is needed later as the join key for the platform configuration data.
        selectCol.add("assignment");
        String selectStr = String.join(",", selectCol);
        // Relies on id being the first selected column in queryBatchByInner.
        List<Long> baseIds = currentBatchRows.stream().map(row ->
                row.getLong(0)).collect(Collectors.toList());//所有符合条件的考勤项目任职经历
        //wtte_atttotalbase
        DataSet baseDataSet = ReportListHelper.getInstance().queryDataSet("wtte_atttotalbase",selectStr, new QFilter[]{new QFilter("id", "in", baseIds)},"perattperiodid");
        if(null == baseDataSet)
        {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        // The copy is iterated to collect keys, and baseDataSet itself is kept for the join below.
        DataSet dataSetCopy = baseDataSet.copy();
        Set<Long> ids = Sets.newHashSetWithExpectedSize(20);
        Set<Long> attFileVIds = new HashSet<>(16);
        Set<String> perAttPeriods = new HashSet<>(16);
        Set<Long> periods = new HashSet<>(16);
        Set<Long> personIds = new HashSet<>(16);
        Set<Long> assignmentIds = new HashSet<>(16);
        // Gathers the distinct keys of this batch that are needed to look up settle info and
        // platform configuration.
        while (dataSetCopy.hasNext()) {
            Row row = dataSetCopy.next();
            ids.add(row.getLong("id"));//考勤项目任职经历id
            //匹配明细，只匹配以下列
            attFileVIds.add(row.getLong("attfilevid"));
            perAttPeriods.add(row.getString("attperattperiodid"));
            periods.add(row.getLong("perattperiodid"));
            personIds.add(row.getLong("employeeid"));
            assignmentIds.add(row.getLong("assignment"));
        }
        //wtte_atttotaldetail
        List<QFilter> qFilters = AttRecordService.attPeriodSumDetailQFilters(queryParam, extPlugin);
        // Limits the detail rows to the base records of the current batch.
        qFilters.add(new QFilter("attmain", "in", ids));
        DataSet detailDataSet = this.queryAttItemDataSet(qFilters);
        if(null == detailDataSet)
        {
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        List<String> leftList = new ArrayList(Arrays.asList(getRowMetaStr(baseDataSet).split(",")));
        List<String> rightList = new ArrayList(Arrays.asList(getRowMetaStr(detailDataSet).split(",")));
        // Detail columns that share a name with a base column are dropped, so each output column
        // appears once; attmain and the item sum columns remain.
        rightList.removeAll(leftList);
        //joinDataSet wtte_atttotalbase
        DataSet dataSet =baseDataSet.leftJoin(detailDataSet).on("id", "attmain")
                .select(leftList.toArray(new String[0]), rightList.toArray(new String[0])).finish();
        //settleinfo
        DataSet setInfoDataSet = null;
        if (!settleInfos.isEmpty()){
            settleInfos.add("attfile");
            settleInfos.add("attperiod");
            settleInfos.add("perattperiod");
            QFilter filter = new QFilter("attfile", "in", attFileVIds)
                    .and(new QFilter("attperiod", "in", periods))
                    .and(new QFilter("perattperiod", "in", perAttPeriods));
            try {
                //wtte_settleinfo
                setInfoDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "wtte_settleinfo",
                        String.join(",", getSettleInfos()), new QFilter[]{filter}, null).distinct();
                List<String> selects = new ArrayList<>(16);
                for (Field field : setInfoDataSet.getRowMeta().getFields()) {
                    String fieldName = field.getName();
                    // Date columns are converted to 'yyyy-MM-dd HH:mm:ss' text under their
                    // original names, so later steps see the same column names.
                    switch (fieldName) {
                        case "storagedate":
                        case "lockdate":
                        case "frozendate":
                            fieldName = "to_char("+fieldName+",'yyyy-MM-dd HH:mm:ss') "+fieldName;
                            break;
                        default: break;
                    }
                    selects.add(fieldName);
                }
                DataSet formatSettleInfo = setInfoDataSet.select(String.join(",", selects));
                dataSet = joinSetInfo(dataSet, formatSettleInfo);
            } catch (RuntimeException e) {
                // Closed here when the select or the join throws; else with the other sources below.
                if (setInfoDataSet != null) {
                    setInfoDataSet.close();
                }
                throw e;
            }
        }
        //平台配置
        DataSet perserlenInfoDataSet = null;
        // Runs only when the batch has employees and configuration columns were requested;
        // employee, assignment and the start and end dates are always added to the fetched
        // properties.
        if(WTCCollections.isNotEmpty(personIds) && WTCCollections.isNotEmpty(perserlenInfos))
        {
            perserlenInfos.add("employee");
            perserlenInfos.add("assignment");
            perserlenInfos.add("startdate");
            perserlenInfos.add("enddate");
            String prop = String.join(",", perserlenInfos);
            //查询平台配置信息
            perserlenInfoDataSet = ReportListHelper.getInstance().queryPerserlenInfoByEmployeeId(personIds,prop,assignmentIds);
            if(perserlenInfoDataSet != null){
                List<String> dataLeftList = new ArrayList(Arrays.asList(getRowMetaStr(dataSet).split(",")));
                //去掉重复assignment
                List<String> perserlenRightList = new ArrayList( Arrays.asList(getRowMetaStr(perserlenInfoDataSet).split(",")));
                // assignment already exists on the left side, so it is removed from the right-hand
                // columns to avoid a duplicate name.
                perserlenRightList.remove("assignment");
                // A left join keeps report rows that have no configuration record, with null
                // configuration values.
                dataSet = dataSet.leftJoin(perserlenInfoDataSet).on("assignment","assignment")
                        .select(dataLeftList.toArray(new String[0]), perserlenRightList.toArray(new String[0])).finish();
            }
        }

        // getSort falls back to "id" and may hold several comma-separated sort terms, which are
        // passed as separate orderBy arguments.
        dataSet = dataSet.orderBy(this.getSort("id").split(",")); //默认按照id排序
        DataSet sumDataSet = null;
        //获取参数
        WTCParam wtcParams = WTCAppContextHelper.getWTCParams();
        // Totals are on by default; they are computed only for batch index 0, so the total row
        // appears once across all batches.
        Boolean isSum = wtcParams.getBoolean("wtc.wtte.attperiodtotallist.report.showtotal", Boolean.TRUE);
        if (Boolean.TRUE.equals(isSum) && queryParam.byBatchInfo().getCurrentBatchIndex() == 0) {
            sumDataSet = this.querySumDataSet(dataSet.getRowMeta(), queryParam);
        }
        // Labels for the dailyrecord and viewrecordsum columns, quoted as literal values for
        // localCommonSet.
        Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(2);
        fieldMap.put("dailyrecord", ResManager.loadKDString("'日明细'", "AttperiodtotallistReport_31", "wtc-wtte-report"));
        fieldMap.put("viewrecordsum", ResManager.loadKDString("'汇总项目'", "AttperiodtotallistReport_32", "wtc-wtte-report"));
        // The source DataSets are closed once localCommonSet has built the returned DataSet, even
        // if it throws.
        try {
            dataSet = ReportListHelper.localCommonSet(dataSet, sumDataSet, fieldMap, Boolean.TRUE.equals(isSum));
        } finally {
            if (sumDataSet != null) {
                sumDataSet.close();
            }
            if (baseDataSet != null) {
                baseDataSet.close();
            }
            if (perserlenInfoDataSet != null) {
                perserlenInfoDataSet.close();
            }
            if (detailDataSet != null) {
                detailDataSet.close();
            }
            if (setInfoDataSet != null) {
                setInfoDataSet.close();
            }
        }
        return dataSet;
    }

    /**
     * Builds the select list for wtte_settleinfo; lockstatus and storagestatus are replaced by the
     * expressions from the inherited append helpers, and other names are used unchanged.
     */
    private CharSequence getSettleInfos() {
        List<String> selects = Lists.newArrayListWithExpectedSize(settleInfos.size());
        for (String settleInfo : settleInfos) {
            String temp;
            switch (settleInfo) {
                case "lockstatus" :
                    temp = apendSqlForLock(settleInfo);
                    break;
                case "storagestatus" :
                    temp = apendSqlForStorage(settleInfo);
                    break;
                default: temp = settleInfo;
            }
            selects.add(temp);
        }
        return  String.join(",", selects);
    }
    /**
     * Left-joins settle rows on three keys: attfile = attfilevid, attperiod = perattperiodid and
     * perattperiod = attperattperiodid, keeping every report row.
     */
    private DataSet joinSetInfo(DataSet dataSet, DataSet setInfoDataSet) {
        JoinDataSet joinDataSet = dataSet.join(setInfoDataSet, JoinType.LEFT);
        joinDataSet.on("attfilevid", "attfile").on("perattperiodid", "attperiod").on("attperattperiodid", "perattperiod");
        List<String> leftList = new ArrayList(Arrays.asList(getRowMetaStr(dataSet).split(",")));
        List<String> rightList = new ArrayList(Arrays.asList(getRowMetaStr(setInfoDataSet).split(",")));
        joinDataSet.select(leftList.toArray(new String[0]), rightList.toArray(new String[0]));
        return joinDataSet.finish();
    }

    /**
     * Returns a single-row DataSet shaped like rowMeta; with no attendance items, every value in
     * that row is null.
     */
    private DataSet querySumDataSet(RowMeta rowMeta, ReportQueryParam queryParam) {
        if (attItemMap.size() == 0) {
            Object[] row = Arrays.stream(rowMeta.getFields()).map(field -> null).toArray();
            return Algo.create(this.getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
        } else {
            // Base ids are requeried with the full filters rather than taken from the current
            // batch, so the total covers every batch and not only the first.
            List<QFilter> baseQFilters = AttRecordService.attPeriodSumBaseQFilters(queryParam, extPlugin);
            Set<Long>   baseIds = Sets.newHashSetWithExpectedSize(20);
            DataSet dataSet =ReportListHelper.getInstance().queryDataSet("wtte_atttotalbase", "id", baseQFilters.toArray(new QFilter[0]), null);

            try {
                while(dataSet.hasNext()) {
                    Row row = dataSet.next();
                    baseIds.add(row.getLong("id"));
                }
            } finally {
                if (dataSet != null) {
                    dataSet.close();
                }
            }
            List<QFilter> detailQFilters = AttRecordService.attPeriodSumDetailQFilters(queryParam, extPlugin);
            // attIdDel must yield a numeric string here, otherwise Long.valueOf throws
            // NumberFormatException.
            Set<Long> itemIds = attItemMap.keySet().stream().map(item -> Long.valueOf(AttReportService.attIdDel(item)))
                    .collect(Collectors.toSet());
            detailQFilters.add(new QFilter("attitemid", "in", itemIds));
            String select = ReportListHelper.getInstance().sumAttItemSqlDB(attItemMap.keySet());
            // The detail sums are restricted to the base ids gathered above, and convertSumRow
            // maps them onto the report's columns.
            DataSet detailSumDataSet = ReportListHelper.getInstance().queryDataSetSingleTable("wtte_atttotaldetail", select, detailQFilters.toArray(new QFilter[0]), baseIds);

            Object[] row;
            try {
                row = ReportListHelper.getInstance().convertSumRow(rowMeta, detailSumDataSet);
            } finally {
                if (detailSumDataSet != null) {
                    detailSumDataSet.close();
                }
            }
            return Algo.create(this.getClass().getName()).createDataSet(Collections.singletonList(row), rowMeta);
        }
    }

    /**
     * Pivots detail rows into item columns and sums them per attmain; for example, rows (attmain
     * 5, item 101, 8) and (attmain 5, item 102, 2) become one row with attmain 5, 8 in item 101's
     * column and 2 in item 102's.
     */
    private DataSet queryAttItemDataSet(List<QFilter> filters){
        DataSet dataSet =  QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "wtte_atttotaldetail", attItemSelectStr(), filters.toArray(new QFilter[0]), null);
        GroupbyDataSet groupSet = dataSet.groupBy(getGroupDetailSelect());
        for (String item :attItemMap.keySet()) {
            groupSet.sum(item);
        }
        dataSet = groupSet.finish();
        return dataSet;
    }

    @Override
    public ReportColumn createRptColumn(LocaleString caption, String fieldVal, String fieldType, boolean isHyperlink,
        Map<String, Integer> typeMap) {
        // Settle columns arrive as "settleinfo.xxx"; the text after the first '.' is
        // kept, so "settleinfo.lockstatus" becomes "lockstatus" and matches the names selected
        // from wtte_settleinfo.
        if (fieldVal.startsWith("settleinfo")) {
            int index = fieldVal.indexOf('.');
            fieldVal = fieldVal.substring(index +1);
        }
        return super.createRptColumn(caption, fieldVal, fieldType, isHyperlink, typeMap);
    }

    /**
     * For each item key it emits "case when attitemid = '<id>' then valuelong end as <key> ,", so
     * rows for other items give null in that column and do not change its sum; attmain is appended
     * last, which also absorbs the trailing comma.
     */
    private String attItemSelectStr() {
        StringBuilder attItemStr = new StringBuilder();
        for (String item: attItemMap.keySet()) {
            attItemStr.append("case when ").append("attitemid").append(" = '").append(AttReportService.attIdDel(item)).
                append("'").append(" then ").append("valuelong").append("  end as ").append(item).append(" ,");
        }
        attItemStr.append(String.join(",", getGroupDetailSelect()));
        return attItemStr.toString();
    }

    /**
     * Exposes the same proxy to the parent class, so its shared report logic uses the period
     * extension plugin.
     */
    @Override
    protected WTCPluginProxy<? extends AttRecordRptExtPlugin> getExtPlugin() {
        return extPlugin;
    }
}
