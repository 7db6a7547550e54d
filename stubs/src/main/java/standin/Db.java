// Stand-in for the platform: the in-memory H2 database behind the ORM.
package standin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** One H2 database; schema.sql (classpath) runs on first use and on every load. */
public final class Db {
    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE";
    private static Connection conn;

    private Db() {
    }

    public static synchronized Connection connection() {
        try {
            if (conn == null || conn.isClosed()) {
                conn = DriverManager.getConnection(URL);
                schema();
            }
            return conn;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the database, reruns schema.sql, then runs the script (a file, else a classpath resource). */
    public static synchronized void load(String scriptPath) {
        connection();
        schema();
        Orm.reset();
        run("RUNSCRIPT FROM ? CHARSET 'UTF-8'", new File(scriptPath).isFile() ? scriptPath : "classpath:/" + scriptPath.replaceFirst("^/", ""));
    }

    private static void schema() {
        run("DROP ALL OBJECTS");
        run("RUNSCRIPT FROM ? CHARSET 'UTF-8'", "classpath:/schema.sql");
    }

    private static void run(String sql, Object... params) {
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            st.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }
}
