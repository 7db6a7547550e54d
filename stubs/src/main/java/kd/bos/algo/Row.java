// Stand-in for the platform: one row of a data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/** A row read from a {@link DataSet}, by index or by field name. */
public class Row {
    private final Object[] values;
    private final RowMeta meta;

    Row(Object[] values, RowMeta meta) {
        this.values = values;
        this.meta = meta;
    }

    public Object get(int i) {
        return values[i];
    }

    public Object get(String name) {
        return values[meta.indexOf(name)];
    }

    public Long getLong(int i) {
        return toLong(values[i]);
    }

    public Long getLong(String name) {
        return toLong(get(name));
    }

    public Integer getInteger(String name) {
        Object v = get(name);
        return v == null ? null : v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString().trim());
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    static Long toLong(Object v) {
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
    }

    static BigDecimal toDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return v instanceof Long || v instanceof Integer ? BigDecimal.valueOf(((Number) v).longValue()) : new BigDecimal(v.toString());
    }
}
