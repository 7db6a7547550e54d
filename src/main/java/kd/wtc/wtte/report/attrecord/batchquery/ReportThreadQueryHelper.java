/*
 * Runs a batch query task by calling it directly on the current thread and returning its data set.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import kd.bos.algo.DataSet;

/**
 * <p>报表分批查询入口</p>
 */
public class ReportThreadQueryHelper {

    private Callable<DataSet> callable;

    public ReportThreadQueryHelper(Callable<DataSet> callable){
        this.callable=callable;
    }

    public DataSet queryByThread() {

        return callable.call();

    }
}
