// Stand-in for the platform: the factory of in-memory data sets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

/** Creates data sets; the key names the caller only. */
public class Algo {
    public static Algo create(String key) {
        return new Algo();
    }

    public DataSet createDataSet(List<Object[]> rows, RowMeta meta) {
        return new DataSet(meta, new ArrayList<>(rows));
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        return new DataSetBuilder(meta);
    }
}
