// Stand-in for the platform: a query condition.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

/**
 * "property cp value" with and nests. Compare ops: =, !=, <>, <, <=, >, >=, in, not in, like,
 * is null, is not null. An "in" with no values matches nothing.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** Adds a condition that must hold too; returns this. */
    public QFilter and(QFilter other) {
        nests.add(other);
        return this;
    }

    /** SQL with '?' for the values, which go to params; columns mapped by resolve. */
    public String toSql(UnaryOperator<String> resolve, List<Object> params) {
        StringBuilder sb = new StringBuilder("(").append(own(resolve, params));
        for (QFilter n : nests) {
            sb.append(" and ").append(n.toSql(resolve, params));
        }
        return sb.append(')').toString();
    }

    private String own(UnaryOperator<String> resolve, List<Object> params) {
        String col = resolve.apply(property);
        if (cp.equals("in") || cp.equals("not in")) {
            List<?> vs = values();
            if (vs.isEmpty()) {
                return cp.equals("in") ? "1=0" : "1=1";
            }
            params.addAll(vs);
            return col + " " + cp + " (" + String.join(",", Collections.nCopies(vs.size(), "?")) + ")";
        }
        if (cp.startsWith("is")) {
            return col + " " + cp;
        }
        if (value == null) {
            return col + (cp.equals("=") ? " is null" : " is not null");
        }
        params.add(value);
        return col + " " + cp + " ?";
    }

    private List<?> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value == null ? List.of() : List.of(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + value);
        for (QFilter n : nests) {
            sb.append(" and (").append(n).append(')');
        }
        return sb.toString();
    }
}
