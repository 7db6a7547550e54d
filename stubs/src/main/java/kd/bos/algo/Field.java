// Stand-in for the platform: a named column of a data set.
package kd.bos.algo;

/** A column of a {@link RowMeta}. */
public class Field {
    private final String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
