/*
 * Extension point of the quota summary report. An implementation registered for this interface
 * replaces the report's query; with none, QTSummaryExtPluginDefault runs.
 */
package kd.sdk.wtc.wtp.business.quota.summary;

/**
 * @description: 定额汇总查询扩展
 */
public interface QTSummaryExtPlugin {
    /**
     * Puts the summary rows of the current batch into the args' data set.
     */
    void onQuery(QTSummaryQueryEventArgs args);
}
