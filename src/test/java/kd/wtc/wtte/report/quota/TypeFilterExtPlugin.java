/*
 * Adds to the default quota summary extension filters: when the query's custom params hold
 * onlytype, that value is parsed as a long and added as a qttype equality filter.
 */
package kd.wtc.wtte.report.quota;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExtPluginDefault;

/** A customer's extension: with the custom param onlytype, only that quota type. */
public class TypeFilterExtPlugin extends QTSummaryExtPluginDefault {
    @Override
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        List<QFilter> filters = super.getQFilters(queryParam);
        Object type = queryParam.getCustomParam().get("onlytype");
        if (type != null) {
            // A value that is not a whole number makes Long.valueOf throw.
            filters.add(new QFilter("qttype", "=", Long.valueOf(type.toString())));
        }
        return filters;
    }
}
