/*
 * Serves the accumulation-period report in two stages. queryBatchBy reads only the ids of
 * wtte_accmtperiod rows that match the period filter, newest id first, and sets the batch size.
 * query then loads the full rows of the current batch through AccmtPeriodListBatchQuery, orders
 * them and appends constant text fields that pair with the operation column items. getColumns
 * adjusts the layout: it freezes the identifying columns, formats the calculation date, and shows
 * the history action only when the wtte app parameter accmtperiodcheckbox is true for the current
 * org.
 */
package kd.wtc.wtte.report.accmt;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.format.DateFormatObject;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportOperationColumn;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AccmtRecordService;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;
import kd.wtc.wtte.common.constants.IAttRecordReportConstants;
import kd.wtc.wtte.report.attrecord.batchquery.ReportThreadQueryHelper;

public class AccmtPeriodReportListPlugin extends AbstractReportListDataPlugin implements IAttRecordReportConstants {

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        List<QFilter> baseFilters = AccmtRecordService.getPeriodFilter(queryParam,"wtte_accmtperiod");
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // Each batch holds at most the number of rows in this WTC parameter, or 1000 when the
        // parameter is unset.
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getWTCParamWithProjectCompat().
                getInteger("kd.wtc.wtte.attreport.detailRecordReportBatchSize", 1000));
        // The select list is derived from the sort string by blanking the direction words, so "id
        // desc" becomes "id  " and only the id column is read here; AccmtPeriodListBatchQuery
        // later reads it back as column 0.
        String selects = getBaseSort().replaceAll("\\b(asc|desc)\\b", " ");
         return ReportListHelper.getInstance()
                .queryDataSet("wtte_accmtperiod", selects,baseFilters.toArray(new QFilter[0]), getBaseSort());
    }

    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object object) {
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // An empty batch yields an empty dataset with no fields, instead of running a query with
        // an empty id set.
        if(CollectionUtils.isEmpty(currentBatchRows)){
            return Algo.create(this.getClass().getName()).createDataSetBuilder(new RowMeta(new Field[0])).build();
        }
        ReportThreadQueryHelper threadQueryHelper = new ReportThreadQueryHelper(new AccmtPeriodListBatchQuery(reportQueryParam));
        DataSet dataSet = threadQueryHelper.queryByThread();
        // getSort() gives "id desc,attitemnumber asc ", which splits into two sort keys, so rows
        // are ordered by id descending and then by item number ascending.
        dataSet = dataSet.orderBy(getSort().split(","));
        // Adds a constant column keyed accmtrecort that holds the localized label, matching the
        // operation key built in operationColumn.
        dataSet =  dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'日累计'", "AccmtPeriodReportListPlugin_0", "wtc-wtte-report")), "accmtrecort");
        // The history text column is added only under the same parameter that decides whether the
        // showhistory column is hidden.
        if(AccmtRecordService.isSaveSumHis("accmtperiodcheckbox")){
            dataSet =  dataSet.addField(AttRecordService.addQuotes(ResManager.loadKDString("'查看历史'", "AttRecordRFListPlugin_0", "wtc-wtte-report")), "showhistory");
        }
        return dataSet;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // Columns are changed in place and the same list is returned; the index i is passed so
        // that changed columns are written back at their own position.
        for(int i=0;i<columns.size();i++){
            AbstractReportColumn column = columns.get(i);
            if (column instanceof ReportOperationColumn){
                operationColumn(column);
            }else if(column instanceof ReportColumn){
                ReportColumn rColumn = (ReportColumn) columns.get(i);
                setColumnFreezeAndHide(rColumn,columns,i);
            }
        }
        return columns;
    }

    private void operationColumn(AbstractReportColumn column) {
        // Only the operation column keyed operationcolumnap gets items here; other operation
        // columns are left as they are.
        if(((ReportOperationColumn)column).getFieldKey().equals("operationcolumnap")){
            ReportOperationColumn operationColumn = (ReportOperationColumn)column;
            List<OperationColItem> colItems = Lists.newArrayList();
            OperationColItem showCalculate = new OperationColItem();
            showCalculate.setOperationName(new LocaleString(
                ResManager.loadKDString("日累计", "AccmtPeriodReportListPlugin_0", "wtc-wtte-report")));
            // This operation key and id match the accmtrecort field that query adds to each row.
            showCalculate.setOperationKey("accmtrecort");
            showCalculate.setId("accmtrecort");
            colItems.add(showCalculate);
            // 优先校验是否为保留合计历史
            if(isSaveSumHis("accmtperiodcheckbox")){
                OperationColItem showHistory = new OperationColItem();
                showHistory.setOperationName(new LocaleString(
                    ResManager.loadKDString("查看历史", "AttRecordRFListPlugin_0", "wtc-wtte-report")));
                showHistory.setOperationKey("showhistory");
                showHistory.setId("showhistory");
                colItems.add(showHistory);
            }
            if(CollectionUtils.isEmpty(colItems)){
                operationColumn.setHide(true);
            }else{
                operationColumn.setOperationColItems(colItems);
            }
        }
    }

    /**
     * seq is the column's index in columns; setting that index stores the same modified object
     * back into the list.
     */
    private void setColumnFreezeAndHide(ReportColumn rColumn, List<AbstractReportColumn> columns, int seq) {
        String key = rColumn.getFieldKey();
        switch (key) {
            // 合计历史列 查看历史
            case "showhistory":
                //判断参数设置 是否保留合计历史，如果否 隐藏列
                if(!isSaveSumHis("accmtperiodcheckbox")){
                    rColumn.setHide(true);
                    columns.set(seq, rColumn);
                }
                break;
            case "calculatedate":
                //日期类型的列 设置日期类型 年月日 时分秒
                rColumn.setFieldType("date");
                DateFormatObject dateFormatObject = new DateFormatObject();
                dateFormatObject.setDateFormat("yyyy-MM-dd HH:mm:ss");
                FormatObject formatObject = new FormatObject();
                formatObject.setDateFormat(dateFormatObject);
                rColumn.setUserFormat(formatObject);
                break;
            case "attfiletextname":
            case "attfileempnumber":
            case "attfilenum":
            case "accmtdimension":
            case "accmtcycunit":
            case "accmtstartdate":
            case "accmtenddate":
                rColumn.setFreeze(true);
                columns.set(seq, rColumn);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the flag from the cached app parameters of the wtte app for the org of the current
     * request; a missing value counts as false.
     */
    private boolean isSaveSumHis(String key) {
        long orgId = RequestContext.get().getOrgId();
        String appId = AppMetadataCache.getAppInfo("wtte").getId();
        AppParam appParam = new AppParam(appId, orgId);
        Boolean isSaveSumHis = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(appParam, key);
        return isSaveSumHis == null ? false : isSaveSumHis;
    }
    /**
     * The base sort also supplies the batch select list, so any column added to this sort string
     * is also selected by the id query in queryBatchBy.
     */
    private String getBaseSort() {
        return "id desc";
    }

    private String getSort() {
        return getBaseSort()+","+getDetailSort();
    }
    /**
     * This secondary key uses the attitemnumber alias from AccmtPeriodListBatchQuery, so it
     * applies only to the detail dataset, not to the id-only batch dataset.
     */
    private String getDetailSort(){
        return "attitemnumber asc ";
    }
}
