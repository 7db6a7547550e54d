// Stand-in for the platform: the in-memory H2 database behind the ORM.
package standin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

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
                run("DROP ALL OBJECTS");
                run("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
            }
            return conn;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the database, reruns schema.sql, then runs the script (a file, else a classpath resource). */
    public static synchronized void load(String scriptPath) {
        connection();
        run("DROP ALL OBJECTS");
        run("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
        Orm.reset();
        String from = new File(scriptPath).isFile() ? scriptPath : "classpath:/" + scriptPath.replaceFirst("^/", "");
        run("RUNSCRIPT FROM '" + from.replace("'", "''") + "' CHARSET 'UTF-8'");
    }

    private static void run(String sql) {
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }
}
