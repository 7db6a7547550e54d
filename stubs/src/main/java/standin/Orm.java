// Stand-in for the platform: translates entity queries to SQL on the H2 database.
package standin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.orm.query.QFilter;

/**
 * Entity queries: table = entity number; select items "expr [as] [alias]"; a dotted path walks
 * the foreign keys into LEFT JOINs ("a.id" is column a itself); values go as parameters.
 */
public final class Orm {
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\\d+(?:\\.\\d+)?|[A-Za-z_]\\w*(?:\\.[A-Za-z_]\\w*)*");
    private static final Map<String, Set<String>> COLUMNS = new HashMap<>();
    private static final Map<String, Map<String, String[]>> REFS = new HashMap<>();

    private Orm() {
    }

    static synchronized void reset() {
        COLUMNS.clear();
        REFS.clear();
    }

    public static DataSet query(String entity, String selects, QFilter[] filters, String orderBy) {
        List<String> names = new ArrayList<>();
        List<Object[]> rows = run(entity, selects, filters, orderBy, names);
        return new DataSet(new RowMeta(names.stream().map(Field::new).toArray(Field[]::new)), rows);
    }

    /** Rows as DynamicObjects keyed by field name (a path such as "a.id" stays one key). */
    public static DynamicObject[] queryObjects(String entity, String selects, QFilter[] filters, String orderBy) {
        List<String> names = new ArrayList<>();
        List<Object[]> rows = run(entity, selects, filters, orderBy, names);
        DynamicObject[] out = new DynamicObject[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = new DynamicObject();
            for (int j = 0; j < names.size(); j++) {
                out[i].set(names.get(j), rows.get(i)[j]);
            }
        }
        return out;
    }

    private static synchronized List<Object[]> run(String entity, String selects, QFilter[] filters, String orderBy, List<String> names) {
        Query q = new Query(entity.toLowerCase());
        StringBuilder cols = new StringBuilder();
        for (String item : DataSet.splitTop(selects, ',')) {
            String[] ea = DataSet.exprAlias(item);
            cols.append(cols.length() == 0 ? "" : ", ").append(q.expr(ea[0])).append(" AS \"c").append(names.size()).append('"');
            names.add(ea[1]);
        }
        List<Object> params = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                where.append(where.length() == 0 ? " WHERE " : " AND ").append(f.toSql(q::expr, params));
            }
        }
        String order = orderBy == null || orderBy.trim().isEmpty() ? "" : " ORDER BY " + q.expr(orderBy);
        String sql = "SELECT " + cols + " FROM " + table(q.entity) + " t0" + q.joins + where + order;
        try (PreparedStatement ps = Db.connection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                Object p = params.get(i);
                ps.setObject(i + 1, p instanceof java.util.Date && !(p instanceof Timestamp) ? new Timestamp(((java.util.Date) p).getTime()) : p);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] r = new Object[names.size()];
                    for (int j = 0; j < r.length; j++) {
                        Object v = rs.getObject(j + 1);
                        r[j] = v instanceof java.util.Date ? new java.util.Date(((java.util.Date) v).getTime()) : v;
                    }
                    rows.add(r);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** The table to read: the mapped archive's copy when that schema has it. */
    private static String table(String name) {
        String key = ArchiveRoute.current();
        if (key != null) {
            try (ResultSet rs = Db.connection().getMetaData().getTables(null, key, name, null)) {
                while (rs.next()) {
                    if (key.equals(rs.getString("TABLE_SCHEM"))) {
                        return key + "." + name;
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return name;
    }

    private static Set<String> columns(String table) {
        return COLUMNS.computeIfAbsent(table, t -> {
            Set<String> cols = new HashSet<>();
            try (ResultSet rs = meta().getColumns(null, "public", t, null)) {
                while (rs.next()) {
                    cols.add(rs.getString("COLUMN_NAME"));
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return cols;
        });
    }

    /** Reference columns of a table: column -> {referenced table, its key column}. */
    private static Map<String, String[]> refs(String table) {
        return REFS.computeIfAbsent(table, t -> {
            Map<String, String[]> refs = new HashMap<>();
            try (ResultSet rs = meta().getImportedKeys(null, "public", t)) {
                while (rs.next()) {
                    refs.put(rs.getString("FKCOLUMN_NAME"), new String[]{rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME")});
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            return refs;
        });
    }

    private static DatabaseMetaData meta() throws SQLException {
        Connection c = Db.connection();
        return c.getMetaData();
    }

    /** One query's joins: a path prefix gets one LEFT JOIN. */
    private static final class Query {
        final String entity;
        final Map<String, String> aliases = new LinkedHashMap<>();
        final StringBuilder joins = new StringBuilder();

        Query(String entity) {
            this.entity = entity;
        }

        /** Rewrites the field names and paths of an expression; keywords and functions pass. */
        String expr(String text) {
            Matcher m = TOKEN.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String tok = m.group();
                String after = text.substring(m.end()).trim();
                boolean name = Character.isLetter(tok.charAt(0)) || tok.charAt(0) == '_';
                String rep = tok;
                if (name && !after.startsWith("(") && (tok.contains(".") || columns(entity).contains(tok.toLowerCase()))) {
                    rep = path(tok.toLowerCase());
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(rep));
            }
            m.appendTail(sb);
            return sb.toString();
        }

        private String path(String path) {
            String[] seg = path.split("\\.");
            String table = entity, alias = "t0", prefix = "";
            for (int i = 0; i < seg.length - 1; i++) {
                if (i == seg.length - 2 && seg[i + 1].equals("id")) {
                    return alias + "." + seg[i];
                }
                String[] ref = refs(table).get(seg[i]);
                if (ref == null) {
                    throw new IllegalArgumentException("no reference " + seg[i] + " in " + table + " for " + path);
                }
                prefix += "." + seg[i];
                String from = alias;
                String next = aliases.get(prefix);
                if (next == null) {
                    next = "t" + (aliases.size() + 1);
                    aliases.put(prefix, next);
                    joins.append(" LEFT JOIN ").append(table(ref[0])).append(' ').append(next)
                            .append(" ON ").append(next).append('.').append(ref[1]).append(" = ").append(from).append('.').append(seg[i]);
                }
                alias = next;
                table = ref[0];
            }
            return alias + "." + seg[seg.length - 1];
        }
    }
}
