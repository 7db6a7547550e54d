// Stand-in for the platform: how a report query is split into batches.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

/** The count per batch the list plug-in asks for, and the current batch's rows and index. */
public interface IReportBatchQueryInfo {
    void setCountPerBatch(int count);

    int getCountPerBatch();

    List<Row> getCurrentBatchRows();

    int getCurrentBatchIndex();

    /** Set by the page before each batch's query. */
    void setCurrentBatch(List<Row> rows, int index);
}
