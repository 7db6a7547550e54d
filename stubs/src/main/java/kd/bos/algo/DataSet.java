// Stand-in for the platform: an in-memory data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Rows of {@code Object[]} with a {@link RowMeta}, read once with hasNext/next. Every operation
 * works on the rows not yet read and returns a new data set.
 */
public class DataSet implements AutoCloseable {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    /** The rows not yet read. */
    List<Object[]> rest() {
        return rows.subList(pos, rows.size());
    }

    public boolean hasNext() {
        return pos < rows.size();
    }

    public Row next() {
        return new Row(rows.get(pos++), meta);
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public void close() {
        pos = rows.size();
    }

    /** A fresh reader over the same unread rows. */
    public DataSet copy() {
        return new DataSet(meta, rest());
    }

    public JoinDataSet join(DataSet right) {
        return join(right, JoinType.INNER);
    }

    public JoinDataSet join(DataSet right, JoinType type) {
        return new JoinDataSet(this, right, type);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return join(right, JoinType.LEFT);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** Terms "name", "name asc" or "name desc"; nulls come first ascending. */
    public DataSet orderBy(String[] terms) {
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String term : terms) {
            String[] p = term.trim().split("\\s+");
            if (p[0].isEmpty()) {
                continue;
            }
            int i = meta.indexOf(p[0]);
            Comparator<Object[]> c = (a, b) -> compare(a[i], b[i]);
            cmp = cmp.thenComparing(p.length > 1 && p[1].equalsIgnoreCase("desc") ? c.reversed() : c);
        }
        List<Object[]> out = new ArrayList<>(rest());
        out.sort(cmp);
        return new DataSet(meta, out);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Row.toDecimal(a).compareTo(Row.toDecimal(b));
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Items "expr [as] alias" separated by commas; see {@link #addField}. */
    public DataSet select(String items) {
        List<String> names = new ArrayList<>();
        List<Function<Object[], Object>> exprs = new ArrayList<>();
        for (String item : splitTop(items, ',')) {
            String[] ea = exprAlias(item);
            exprs.add(compile(ea[0]));
            names.add(ea[1]);
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rest()) {
            out.add(exprs.stream().map(e -> e.apply(r)).toArray());
        }
        return new DataSet(RowMeta.of(names.toArray(new String[0])), out);
    }

    /** Adds a column: a field name, a quoted literal, a number or to_char(field,'pattern'). */
    public DataSet addField(String expr, String alias) {
        Function<Object[], Object> e = compile(expr);
        String[] names = Arrays.copyOf(meta.getFieldNames(), meta.getFields().length + 1);
        names[names.length - 1] = alias;
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rest()) {
            Object[] n = Arrays.copyOf(r, names.length);
            n[names.length - 1] = e.apply(r);
            out.add(n);
        }
        return new DataSet(RowMeta.of(names), out);
    }

    public DataSet distinct() {
        Map<List<Object>, Object[]> seen = new LinkedHashMap<>();
        for (Object[] r : rest()) {
            seen.putIfAbsent(Arrays.asList(r), r);
        }
        return new DataSet(meta, new ArrayList<>(seen.values()));
    }

    /** This set's rows, then the other's, matched by position. */
    public DataSet union(DataSet other) {
        List<Object[]> out = new ArrayList<>(rest());
        out.addAll(other.rest());
        return new DataSet(meta, out);
    }

    /**
     * Understands only a quoted literal, to_char with a field and a pattern, an integer, a decimal
     * or a bare field name, and looks anything else up as a field name; the platform's select and
     * addField also evaluate general expressions such as arithmetic and case when.
     */
    private Function<Object[], Object> compile(String expr) {
        String x = expr.trim();
        if (x.startsWith("'") && x.endsWith("'") && x.length() > 1) {
            String lit = x.substring(1, x.length() - 1).replace("''", "'");
            return r -> lit;
        }
        if (x.toLowerCase().startsWith("to_char(") && x.endsWith(")")) {
            List<String> args = splitTop(x.substring(8, x.length() - 1), ',');
            Function<Object[], Object> arg = compile(args.get(0));
            String pattern = args.get(1).trim().replaceAll("^'|'$", "");
            return r -> {
                Object v = arg.apply(r);
                return v instanceof Date ? new SimpleDateFormat(pattern).format((Date) v) : v == null ? null : v.toString();
            };
        }
        if (x.matches("-?\\d+")) {
            Long n = Long.valueOf(x);
            return r -> n;
        }
        if (x.matches("-?\\d*\\.\\d+")) {
            BigDecimal n = new BigDecimal(x);
            return r -> n;
        }
        int i = meta.indexOf(x);
        return r -> r[i];
    }

    /** Splits on the separator outside quotes and parentheses. */
    public static List<String> splitTop(String s, char sep) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == sep) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        out.removeIf(t -> t.trim().isEmpty());
        return out;
    }

    /**
     * Splits "expr [as] alias" into {expr, name}; without an alias the name is the trimmed text.
     * The alias is the last word after top-level space, when it is a plain name and not a keyword.
     */
    public static String[] exprAlias(String item) {
        String t = item.trim();
        List<String> words = splitTop(t, ' ');
        if (words.size() > 1) {
            String last = words.get(words.size() - 1).trim();
            String before = words.get(words.size() - 2).trim().toLowerCase();
            boolean plain = last.matches("[A-Za-z_][A-Za-z0-9_]*")
                    && !last.toLowerCase().matches("end|null|asc|desc|and|or|not|then|else");
            if (plain && !before.matches(".*[=<>+\\-*/]|case|when|then|else|and|or|not|is|in|like")) {
                String expr = t.substring(0, t.length() - last.length()).trim();
                if (before.equals("as")) {
                    expr = expr.substring(0, expr.length() - 2).trim();
                }
                return new String[]{expr, last};
            }
        }
        return new String[]{t, t};
    }
}
