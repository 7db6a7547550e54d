// Stand-in for the platform: entity queries.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import standin.Orm;

/** Runs entity queries on the stand-in database. */
public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entity, String selects, QFilter[] filters, String orderBy) {
        return Orm.query(entity, selects, filters, orderBy);
    }
}
