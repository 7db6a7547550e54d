/*
 * Expands one batch of daily attendance records into report rows. The constructor builds the
 * detail filters once. call takes base ids from column 0 of the current batch rows and loads those
 * wtte_attrecordbase rows. It then loads the wtte_attrecorddetail rows matching the filters plus
 * attmain and joins both sets on attmain through the Callable default method.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;

/**
 * <p>明细项目分批查询</p>
 */
public class AttRecordListBatchQuery implements Callable<DataSet> {

    /**
     * attitemtype is mapped in SQL: '0' becomes '1' and '1' becomes 'false'. Any other value
     * matches no branch and comes back null.
     */
    private static final String SELECTS_DETAIL = "id," +
            "case when attitemtype = '0' then '1' " +
            "when attitemtype = '1' then 'false' end attitemtype," +
            "valuestring," +
            "attmain attmain," +
            "attitemid.name attitemname,attitemid.number attitemnumber," +
            "attitemvid";

    /**
     * The base id is aliased as attmain so it pairs with the detail's attmain in joinDataSet.
     */
    private static final String SELECTS_BASE = "id attmain,employeeid employeeid,owndate owndate,datetype datetype " +
            ",shiftvid shiftvid,orgid orgid,departmentvid departmentvid,companyvid companyvid,positionvid positionvid," +
            "jobvid jobvid,mode mode,perattperiodid attperiod,calculatedate calculatedate,createtime createtime," +
            "reckoner reckoner,attfilevid attfilevid,attfilevid.empnumber ,attfilevid.empnumber empnumber,attfilevid.textname textname,attfileid attfileid," +
            "attfileid attfile,attfilevid.empgroup empgroup,affiliateadminorgvid affiliateadminorgvid," +
            "attfilevid.agreedlocation agreedworkplace,attfilevid.workplace workplace,employeeid.sortcode,attfilevid.dependency dependency";


    /**
     * Built once per instance in the constructor; call works on a copy so batch-specific
     * conditions are never added to it.
     */
    private List<QFilter> detailFilters;

    private ReportQueryParam reportQueryParam;
    private WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin;

    public AttRecordListBatchQuery(ReportQueryParam reportQueryParam, WTCPluginProxy<AttRecordDailyItemRptExtPlugin> extPlugin){
        this.detailFilters = AttRecordService.getDetailFilter(false, reportQueryParam, extPlugin);
        this.reportQueryParam= reportQueryParam;
        this.extPlugin=extPlugin;
    }


    @Override
    public DataSet call() {
        Set<Long> mainIds = reportQueryParam.byBatchInfo().getCurrentBatchRows().stream().map(row -> row.getLong(0)).collect(Collectors.toSet());
        DataSet dataSetBase = ReportListHelper.getInstance().queryDataSet("wtte_attrecordbase", SELECTS_BASE,
                new QFilter[]{new QFilter("id", "in", mainIds)}, null);
        // Copying keeps this batch's attmain condition out of detailFilters, which would otherwise
        // grow with every call.
        List<QFilter> detailFilter = new ArrayList<>(detailFilters);
        if(WTCCollections.isNotEmpty(extPlugin.getPlugins())){
            //扩展插件过滤条件
            detailFilter = AttRecordService.getExtDetailQFilters(extPlugin,detailFilter, reportQueryParam);
        }
        // Restricts the details to the base records of this batch only.
        detailFilter.add(new QFilter("attmain", "in",mainIds));
        DataSet dataSetDetail = ReportListHelper.getInstance().queryDataSet("wtte_attrecorddetail",SELECTS_DETAIL,
                detailFilter.toArray(new QFilter[0]), null);
        return this.joinDataSet(dataSetBase,dataSetDetail);
    }


}
