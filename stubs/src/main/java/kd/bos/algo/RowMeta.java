// Stand-in for the platform: the column layout of a data set.
package kd.bos.algo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/** Ordered fields; lookup by name ignores case. */
public class RowMeta {
    private final Field[] fields;
    private final Map<String, Integer> index = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields;
        for (int i = fields.length - 1; i >= 0; i--) {
            index.put(fields[i].getName().toLowerCase(Locale.ROOT), i);
        }
    }

    static RowMeta of(String... names) {
        return new RowMeta(Arrays.stream(names).map(Field::new).toArray(Field[]::new));
    }

    public Field[] getFields() {
        return fields;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    /** Index of the field, or -1. */
    public int getFieldIndex(String name) {
        return index.getOrDefault(name.trim().toLowerCase(Locale.ROOT), -1);
    }

    int indexOf(String name) {
        int i = getFieldIndex(name);
        if (i < 0) {
            throw new IllegalArgumentException("no field " + name + " in " + this);
        }
        return i;
    }

    @Override
    public String toString() {
        return Arrays.stream(fields).map(Field::getName).collect(Collectors.joining(", ", "RowMeta[", "]"));
    }
}
