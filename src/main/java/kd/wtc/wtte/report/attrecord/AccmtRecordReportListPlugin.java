/*
 * Supplies the rows of the daily accumulation detail report in two phases. queryBatchBy returns
 * only the id and the sort columns of wtte_accmtrecord that match the base and detail filters, and
 * the report framework splits these keys into batches. For each batch, query loads the full rows
 * through a threaded helper, sorts them, and appends text columns that act as row actions.
 * getColumns sets up the operation columns and freezes or hides columns through
 * AccmtRecordService. The same base sort string drives both phases, so the batch keys and the
 * final rows follow one employee-number and date order.
 */
package kd.wtc.wtte.report.attrecord;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AccmtRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.report.attrecord.batchquery.AccmtRecordListBatchQuery;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

/**
 * @Description 累计记录-日累计详细项-明细层
 */
public class AccmtRecordReportListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    /**
     * 分批查询：只查询主键和排序字段
     */
    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return queryBatchByThread(queryParam);
    }

    //多线程分批查询
    private DataSet queryBatchByThread(ReportQueryParam queryParam) {
        // The base filter for wtte_accmtrecord (flag passed as false) and the detail filters are
        // merged into one list and passed together as the filter array below. addAll changes the
        // list that getBaseFilter returned, so that list must be modifiable.
        List<QFilter> baseFilters = AccmtRecordService.getBaseFilter(false,queryParam ,"wtte_accmtrecord");
        List<QFilter> detailFilter = AccmtRecordService.getDetailFilter(queryParam);
        baseFilters.addAll(detailFilter);
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // 设置批量查询记录数(默认1000)
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getWTCParamWithProjectCompat().getIntValue("kd.wtc.wtte.attreport.detailRecordReportBatchSize", 1000));
        //只查询主键id和排序字段
        String selects = "id," + getBaseSort().replaceAll("\\b(asc|desc)\\b", " ");
        // Sorting the key query by the base sort makes each batch hold a contiguous slice in
        // employee-number and date order.
        return ReportListHelper.getInstance().queryDataSet("wtte_accmtrecord",selects,
                baseFilters.toArray(new QFilter[0]),getBaseSort());
    }
    /**
     * 按当前批次的行获取明细数据
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object rows) {
        List<Row> currentBatchRows = queryParam.byBatchInfo().getCurrentBatchRows();
        // An empty batch returns a data set with no fields and does not start the threaded query.
        if(CollectionUtils.isEmpty(currentBatchRows)){
            return Algo.create(this.getClass().getName())
                    .createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        // 启用线程池
        ReportThreadQueryHelper threadQueryHelper = new ReportThreadQueryHelper(new AccmtRecordListBatchQuery(queryParam));
        DataSet dataSet = threadQueryHelper.queryByThread();
        //排序
        dataSet = dataSet.orderBy(getSort().split(","));
        // 是否保历史可查看，只有保存到历史单表才显示查看列
        if (AccmtRecordService.isSaveSumHis("accmtrecordcheckbox")) {
            // The "showhistory" text column is added only when AccmtRecordService reports that
            // history is saved for the "accmtrecordcheckbox" key. Without it the history link
            // column gets no text.
            dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'查看历史'", "AttRecordRFListPlugin_0", "wtc-wtte-report")), "showhistory");
        }
        // 加入查看核算步骤按钮
        dataSet = dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'核算步骤'", "AttRecordRFListPlugin_1", "wtc-wtte-report")), "showcalculate");
        return dataSet;
    }

    /**
     * Operation columns are configured by AccmtRecordService.operationColumn. Plain report columns
     * go to setColumnFreezeAndHide together with the whole list and their index, so the service
     * can act on the column's position. Other column kinds are left unchanged.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columnList) {
        // 设置操作列、表头冻结与隐藏
        for (int i = 0; i < columnList.size(); i++) {
            AbstractReportColumn column = columnList.get(i);
            if (column instanceof ReportOperationColumn) {
                AccmtRecordService.operationColumn(column);
            } else if (column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn) columnList.get(i);
                AccmtRecordService.setColumnFreezeAndHide(rColumn, columnList, i);
            }
        }
        return columnList;
    }

    /**
     * 基础排序：员工号升序、归属日期升序
     */
    private String getBaseSort() {
        return "attfilevid.empnumber asc,owndate asc";
    }


    /**
     * 完整排序：基础排序加明细排序
     */
    private String getSort() {
        return getBaseSort() + "," + getDetailSort();
    }

    /**
     * 明细排序
     */
    private String getDetailSort() {
        return "attitemnumber asc ";
    }

}
