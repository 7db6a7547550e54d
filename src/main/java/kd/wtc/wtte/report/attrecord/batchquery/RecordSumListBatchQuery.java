/*
 * Expands one batch of the period-summary report. Batch rows come from
 * AttRecordSumNewRFListPlugin's join, with the detail id in column 0 and the base id in column 1.
 * call loads wtte_atttotalbase by base id and wtte_atttotaldetail by detail id, then joins them on
 * attmain.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordPeriodItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtte.business.attreport.ReportListHelper;

/**
 * <p>汇总分批查询</p>
 */
public class RecordSumListBatchQuery implements Callable<DataSet> {

    /**
     * perattperiodid is selected both under its own name and as attperiod. attperiod also appears
     * in SELECTS_BASE, so joinDataSet keeps the base value.
     */
    private static final String SELECTS_DETAIL = "id, attmain attmain, perattperiodid," +
            "attitemvid, attitemvid.isorginattitem isorginattitem, perattperiodid attperiod," +
            "  valuelong, attitemid.dataaccuracy dataaccuracy,attitemvid.number attitemnumber";
    /**
     * The base id is aliased attmain to pair with the detail's attmain. attfilevid.empnumber
     * appears both unaliased and as empnumber.
     */
    private static final String SELECTS_BASE = "id attmain, employeeid employeeid,orgid orgid," +
            "calculatedate calculatedate, positionvid positionvid,jobvid jobvid," +
            " companyvid companyvid, departmentvid departmentvid, perattperiodid attperiod,  attfilevid.empgroup empgroup," +
            "affiliateadminorgvid affiliateadminorgvid,attfilevid.dependency dependency,attfilevid.agreedlocation agreedworkplace," +
            "attfilevid.workplace workplace,perperiodbegindate perperiodbegindate,perperiodenddate perperiodenddate," +
            "attfilevid attfilevid,attfilevid.empnumber ,attfilevid.empnumber empnumber,attfilevid.textname textname,attfileid attfileid," +
            "attfileid attfile,employeeid.empnumber,attperattperiodid,employeeid.sortcode,reckoner reckoner";


    private ReportQueryParam reportQueryParam;


    public RecordSumListBatchQuery(ReportQueryParam reportQueryParam, WTCPluginProxy<AttRecordPeriodItemRptExtPlugin> extPlugin){
        this.reportQueryParam= reportQueryParam;

    }


    @Override
    public DataSet call() {
        // 1.查询base表 在和detail关联
        Set<Long> baseIds = reportQueryParam.byBatchInfo().getCurrentBatchRows().stream().map(row -> row.getLong(1)).collect(Collectors.toSet());
        DataSet dataSetBase = ReportListHelper.getInstance().queryDataSet("wtte_atttotalbase", SELECTS_BASE,
                new QFilter[]{new QFilter("id", "in", baseIds)}, null);
        // Each row carries its own detail id, so the in filter limits the details to exactly this
        // batch.
        List<Long> detailIds = reportQueryParam.byBatchInfo().getCurrentBatchRows().stream().map(row -> row.getLong(0)).collect(Collectors.toList());
        DataSet dataSetDetail = ReportListHelper.getInstance().queryDataSet("wtte_atttotaldetail", SELECTS_DETAIL,
                new QFilter[]{new QFilter("id", "in", detailIds)}, null);
        return this.joinDataSet(dataSetBase,dataSetDetail);
    }

}
