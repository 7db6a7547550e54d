/*
 * Loads full cumulative-statistics records for one report batch. Ids are taken from the first
 * column of the current batch rows, and those records are fetched from wtte_accmtrecord with the
 * columns in SELECTS.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.attreport.ReportListHelper;

/**
 * <p>累计统计分批查询</p>
 */
public class AccmtRecordListBatchQuery implements Callable<DataSet> {


    /**
     * Many attfilevid paths are aliased to flat names, for example attfilevid.adminorg as
     * departmentvid. attfileid is selected twice, as attfileid and as attfile.
     */
    private static final String SELECTS = "id,valuelong,accmtdimension accmtdimension,accmtstartdate accmtstartdate,accmtactstartdate accmtactstartdate" +
            ",attitemid.name attitemname,attitemid.number attitemnumber,attitemid.dataaccuracy dataaccuracy,attitemvid,owndate owndate,orgid orgid" +
            ",attfilevid.adminorg departmentvid,attfilevid.company companyvid,attfilevid.job jobvid,attfilevid.position positionvid,calculatedate calculatedate" +
            ",createtime createtime,reckoner reckoner,attfilevid attfilevid,attfilevid.textname attfiletextname" +
            ",attfilevid.empnumber attfileempnumber,attfilevid.number attfilenum,attfilevid.empnumber,attfileid attfileid" +
            ",attfileid attfile,attfilevid.empgroup empgroup,attfilevid.affiliateadminorg affiliateadminorgvid,attfilevid.agreedlocation agreedworkplace" +
            ",attfilevid.workplace workplace,attfilevid.dependency dependency";

    private ReportQueryParam reportQueryParam;


    public AccmtRecordListBatchQuery(ReportQueryParam reportQueryParam){
        this.reportQueryParam= reportQueryParam;
    }


    @Override
    public DataSet call() {
        List<Row> currentBatchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // Expects column 0 of each batch row to hold the record id; collecting into a set drops
        // duplicate ids.
        Set<Long> ids = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toSet());
        // No order is passed, so the rows come back in no defined order.
        return ReportListHelper.getInstance().queryDataSet("wtte_accmtrecord", SELECTS,
                new QFilter[]{new QFilter("id", "in", ids)}, null);
    }

}
