// Stand-in for the platform: the parameter of one report query.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;

public class ReportQueryParam {
    private FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();
    private final IReportBatchQueryInfo batchInfo = new IReportBatchQueryInfo() {
        private int count;
        private List<Row> rows;
        private int index;

        public void setCountPerBatch(int count) { this.count = count; }
        public int getCountPerBatch() { return count; }
        public List<Row> getCurrentBatchRows() { return rows; }
        public int getCurrentBatchIndex() { return index; }
        public void setCurrentBatch(List<Row> rows, int index) {
            this.rows = rows;
            this.index = index;
        }
    };

    public FilterInfo getFilter() { return filter; }
    public void setFilter(FilterInfo filter) { this.filter = filter; }
    public Map<String, Object> getCustomParam() { return customParam; }
    public IReportBatchQueryInfo byBatchInfo() { return batchInfo; }
}
