package kd.wtc.wtte.report.base;

import org.junit.After;
import org.junit.BeforeClass;

import standin.Db;

/** The setup of the page tests on base.sql: loaded once per class, the settings a test sets cleared after it. */
public abstract class BaseSqlTest {

    @BeforeClass
    public static void load() {
        Db.load("src/test/resources/base.sql");
    }

    @After
    public void clear() {
        System.clearProperty("kd.perm.orgs");
        System.clearProperty("kd.perm.deny");
        System.clearProperty("kd.wtc.wtte.accmtPeriodReport.queryRangeMonth");
    }
}
