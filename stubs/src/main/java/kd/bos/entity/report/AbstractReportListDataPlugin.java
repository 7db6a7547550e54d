// Stand-in for the platform: the base of a report's list plug-in.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Produces a report's rows: queryBatchBy gives the rows that split the query into batches (null: one
 * batch), query gives one batch's result, getColumns shapes the columns.
 */
public abstract class AbstractReportListDataPlugin {
    private ReportQueryParam queryParam;

    public DataSet queryBatchBy(ReportQueryParam queryParam) { return null; }

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable { return columns; }

    public ReportQueryParam getQueryParam() { return queryParam; }

    /** Set by the page before the query. */
    public void setQueryParam(ReportQueryParam queryParam) { this.queryParam = queryParam; }
}
