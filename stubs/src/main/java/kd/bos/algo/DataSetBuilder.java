// Stand-in for the platform: builds a data set.
package kd.bos.algo;

import java.util.ArrayList;

/** Builds a {@link DataSet} with the given layout. */
public class DataSetBuilder {
    private final RowMeta meta;

    DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    public DataSet build() {
        return new DataSet(meta, new ArrayList<>());
    }
}
