/*
 * Loads the full detail rows for one batch of accumulation-period records. It collects the ids
 * held in the current batch rows and uses them as an id-in filter for a single query on
 * wtte_accmtperiod that returns the columns in SELECTS. The report plugin hands this callable to
 * its thread query helper, so call() relies on the batch framework having already set the current
 * batch rows.
 */
package kd.wtc.wtte.report.accmt;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.report.attrecord.batchquery.Callable;

public class AccmtPeriodListBatchQuery implements Callable<DataSet> {

    /**
     * Aliases here become the dataset field names that the report columns bind to, such as
     * attfiletextname, attitemnumber and calculatedate; the plugin's detail sort on attitemnumber
     * needs that alias to exist.
     */
    private static final String SELECTS = "id id ,attfilevid.textname attfiletextname,attfilevid.empnumber attfileempnumber,"
            + "attfilevid.number attfilenum,accmtdimension ,accmtcycunit ,accmtstartdate ,accmtenddate ,"
            + "orgid ,attfilevid.company company ,attfilevid.adminorg adminorg ,attfilevid.affiliateadminorg "
            + "affiliateadminorg ,attfilevid.empgroup empgroup ,attfilevid.dependency dependency ,"
            + "attfilevid.agreedlocation agreedworkplace ,attfilevid.workplace workplace ,attfilevid.position "
            + "position ,attfilevid.job job ,attitemvid.id attitemvid,attitemvid.number attitemnumber,valuelong ," 
            + "attitemvid.unit unit,attitemvid.dataaccuracy dataaccuracy,"
            + "attitemid ,accmtactstartdate ,accmtactenddate ,datasource ,reckoner reckoner,"
            + "calculatedate calculatedate,attfilevid attfilevid,attfileid attfileid";

    private ReportQueryParam reportQueryParam;

    public AccmtPeriodListBatchQuery(ReportQueryParam reportQueryParam){
        this.reportQueryParam = reportQueryParam;
    }

    @Override
    public DataSet call(){
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // Column 0 of each batch row is the id, because the batch query selects only id; duplicate
        // ids collapse in the set.
        Set<Long> ids = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toSet());
        return ReportListHelper.getInstance().queryDataSet("wtte_accmtperiod",SELECTS,new QFilter[]{new QFilter("id","in",ids)},null);
    }
}
