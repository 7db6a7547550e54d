/*
 * Builds the leave balance summary report by gathering its data and setting up its columns. Single
 * queries go through a plugin proxy around a default summary service, so an extension can take
 * over the query. Batch queries skip the proxy and use the default service directly, with a filter
 * for valid data only. Column setup hands each report column to a helper that freezes or hides it.
 */
package kd.wtc.wtte.report.quota;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExtPlugin;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExtPluginDefault;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryQueryEventArgs;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.utils.QTViewHelper;

/**
 * @program: kd.wtc.wtte.report.quota.QTSummaryRFListPlugin
 * @description:假期余额
 */
public class QTSummaryRFListPlugin extends AbstractReportListDataPlugin {
    /**
     * The default implementation. It is the fallback given to the plugin proxy in query, and the
     * only implementation used by queryBatchBy.
     */
    private QTSummaryExtPluginDefault defQTSummaryService = new QTSummaryExtPluginDefault();

    /**
     * 查询数据
     * @param queryParam
     * @param object
     * @return
     */
    public DataSet query(ReportQueryParam queryParam, Object object) {
        HRPluginProxy<QTSummaryExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(defQTSummaryService, QTSummaryExtPlugin.class, "kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExtPlugin", null);
        QTSummaryQueryEventArgs qtSummaryQueryEventArgs = new QTSummaryQueryEventArgs();
        qtSummaryQueryEventArgs.setQueryParam(queryParam);
        qtSummaryQueryEventArgs.setObject(object);
        // Whichever implementation the proxy calls writes its result into the shared event args.
        // The method therefore reads the data set back from the args rather than using the
        // lambda's return value.
        hrPluginProxy.callReplaceIfPresent(plugin -> {
            plugin.onQuery(qtSummaryQueryEventArgs);
            return qtSummaryQueryEventArgs.getDataSet();
        });
        return qtSummaryQueryEventArgs.getDataSet();
    }

    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // The batch size comes from a WTC parameter and falls back to 500 rows when the parameter
        // is not set.
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getWTCParamWithProjectCompat().getIntValue("kd.wtc.wtte.attreport.qtReportBatchSize", 500));
        List<QFilter> qFilters = defQTSummaryService.getQFilters(queryParam);
        // The filter is appended to the list that getQFilters returns, so that list must be
        // modifiable.
        qFilters.add(new QFilter("busstatus", "=", "0"));//仅查询有效数据
        return defQTSummaryService.queryDataInBatch(qFilters);
    }


    /** 
    * @Description: 设置字段固定
    * @param columns 
    * @return java.util.List<kd.bos.entity.report.AbstractReportColumn>
    */ 
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // Each ReportColumn is passed along with the full list and its index, so the helper can
        // decide by position. Columns of other types are left unchanged.
        for(int i=0; i< columns.size();i++){
            AbstractReportColumn column = columns.get(i);
            if(column instanceof ReportColumn){
                ReportColumn rColumn = (ReportColumn) columns.get(i);
                QTViewHelper.setColumnFreezeAndHide(rColumn,columns,i);
            }
        }

        return columns;
    }

}
