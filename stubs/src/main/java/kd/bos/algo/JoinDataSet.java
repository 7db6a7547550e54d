// Stand-in for the platform: a join being built.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A join of two data sets on one or more field pairs; finish runs it. */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new String[]{leftField, rightField});
        return this;
    }

    /** The left fields kept, no right field. */
    public JoinDataSet select(String[] leftFields) {
        return select(leftFields, new String[0]);
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        RowMeta lm = left.getRowMeta(), rm = right.getRowMeta();
        String[] lf = leftFields != null ? leftFields : lm.getFieldNames();
        String[] rf = rightFields != null ? rightFields : rm.getFieldNames();
        int[] li = indexes(lm, lf), ri = indexes(rm, rf);
        int[] lk = new int[on.size()], rk = new int[on.size()];
        for (int i = 0; i < on.size(); i++) {
            lk[i] = lm.indexOf(on.get(i)[0]);
            rk[i] = rm.indexOf(on.get(i)[1]);
        }
        Map<List<Object>, List<Object[]>> byKey = new HashMap<>();
        for (Object[] r : right.rest()) {
            List<Object> k = key(r, rk);
            if (k != null) {
                byKey.computeIfAbsent(k, x -> new ArrayList<>()).add(r);
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] l : left.rest()) {
            List<Object> k = key(l, lk);
            List<Object[]> matches = k == null ? null : byKey.get(k);
            if (matches == null && type == JoinType.LEFT) {
                out.add(row(l, li, null, ri));
            }
            if (matches != null) {
                for (Object[] r : matches) {
                    out.add(row(l, li, r, ri));
                }
            }
        }
        String[] names = new String[lf.length + rf.length];
        System.arraycopy(lf, 0, names, 0, lf.length);
        System.arraycopy(rf, 0, names, lf.length, rf.length);
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return new DataSet(RowMeta.of(names), out);
    }

    private static int[] indexes(RowMeta meta, String[] names) {
        int[] idx = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            idx[i] = meta.indexOf(names[i]);
        }
        return idx;
    }

    private static Object[] row(Object[] l, int[] li, Object[] r, int[] ri) {
        Object[] out = new Object[li.length + ri.length];
        for (int i = 0; i < li.length; i++) {
            out[i] = l[li[i]];
        }
        for (int i = 0; r != null && i < ri.length; i++) {
            out[li.length + i] = r[ri[i]];
        }
        return out;
    }

    /** Join key; numbers and their text compare equal; a null part matches nothing. */
    private static List<Object> key(Object[] row, int[] idx) {
        List<Object> k = new ArrayList<>();
        for (int i : idx) {
            Object v = row[i];
            if (v == null) {
                return null;
            }
            if (v instanceof Number) {
                v = new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
            }
            k.add(v.toString());
        }
        return k;
    }
}
