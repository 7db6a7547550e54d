// Stand-in for the platform: the archives the database holds.
package kd.bos.db.archive;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import standin.Db;

/** Lists archive keys: the H2 schemas, besides the current data, that hold an entity's table. */
public class ArchiveKeys {
    public static List<String> of(String entity) {
        List<String> keys = new ArrayList<>();
        try (ResultSet rs = Db.connection().getMetaData().getTables(null, null, entity.toLowerCase(), new String[]{"TABLE", "BASE TABLE"})) {
            while (rs.next()) {
                String schema = rs.getString("TABLE_SCHEM");
                if (!"public".equalsIgnoreCase(schema) && !"information_schema".equalsIgnoreCase(schema)) {
                    keys.add(schema);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        keys.sort(null);
        return keys;
    }
}
