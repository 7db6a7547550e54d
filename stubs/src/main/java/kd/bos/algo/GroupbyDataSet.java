// Stand-in for the platform: a grouping being built.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Groups by fields (in order of first appearance) and sums others; nulls are skipped. */
public class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field.trim());
        return this;
    }

    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int g = groupFields.length;
        int[] idx = new int[g + sums.size()];
        String[] names = new String[idx.length];
        for (int i = 0; i < idx.length; i++) {
            names[i] = (i < g ? groupFields[i] : sums.get(i - g)).trim();
            idx[i] = meta.indexOf(names[i]);
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] r : source.rest()) {
            Object[] key = new Object[g];
            for (int i = 0; i < g; i++) {
                key[i] = r[idx[i]];
            }
            Object[] acc = groups.computeIfAbsent(Arrays.asList(key), k -> Arrays.copyOf(key, idx.length));
            for (int i = g; i < idx.length; i++) {
                acc[i] = add(acc[i], r[idx[i]]);
            }
        }
        return new DataSet(RowMeta.of(names), new ArrayList<>(groups.values()));
    }

    private static Object add(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        if ((a instanceof Long || a instanceof Integer) && (b instanceof Long || b instanceof Integer)) {
            return ((Number) a).longValue() + ((Number) b).longValue();
        }
        BigDecimal x = Row.toDecimal(a);
        return x.add(Row.toDecimal(b));
    }
}
