package kd.sdk.wtc.wtte.business.attrecord.report;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * <p>考勤记录报表扩展插件：替换查询的排序与过滤条件。默认实现原样返回，不做改动。</p>
 */
public interface AttRecordRptExtPlugin {

    /**
     * @param baseSort 主表排序，如 "attfilevid.empnumber asc,owndate asc"
     * @return 替换后的主表排序，空值时沿用默认
     */
    default String getBaseSort(String baseSort) {
        return baseSort;
    }

    /**
     * @param detailSort 明细排序，如 "attitemnumber asc "
     * @return 替换后的明细排序，空值时沿用默认
     */
    default String getDetailSort(String detailSort) {
        return detailSort;
    }

    /**
     * @param baseQFilters 主表过滤条件
     * @param queryParam 报表查询参数
     * @return 替换后的主表过滤条件
     */
    default List<QFilter> getBaseQFilters(List<QFilter> baseQFilters, ReportQueryParam queryParam) {
        return baseQFilters;
    }

    /**
     * @param detailQFilters 明细过滤条件
     * @param queryParam 报表查询参数
     * @return 替换后的明细过滤条件
     */
    default List<QFilter> getDetailQFilters(List<QFilter> detailQFilters, ReportQueryParam queryParam) {
        return detailQFilters;
    }
}
