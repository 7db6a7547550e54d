import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The README's example plays the daily detail list on the fixture data and prints the rows it computed. */
public class ReportExampleTest {
    @Test
    public void examplePrintsTheComputedRowsOfAReport() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            ReportExample.main(new String[]{"src/test/resources/attrecord.sql", "wtte_dailydetailslist", "-",
                    "RecordDayListReport", "con_org=#101", "con_begindate=2026-03-01", "con_enddate=2026-03-31",
                    "col:number=id;fieldSourceType=normal;fieldtype=integer",
                    "col:number=employeeid;fieldSourceType=normal;fieldtype=integer",
                    "col:number=attitem_401;name=出勤时长;fieldSourceType=attiem;fieldtype=decimal",
                    "col:number=attfilevid.empnumber;fieldSourceType=sorttype;sorttype=1", "query"});
        } finally {
            System.setOut(out);
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        assertTrue(text, text.contains("  attitem_401 \"出勤时长\" decimal scale=2\n"));
        assertTrue(text, text.contains("rows: 4\n"));
        // The total row first (8 + 7.5 + 9 in org 101, March), then 李四 before 张三 (employee number descending).
        assertTrue(text, text.matches("(?s).*\n  0: id=null, [^\n]*attitem_401=24\\.5[,\n].*"));
        assertTrue(text, text.matches("(?s).*\n  1: id=10002, employeeid=202, [^\n]*attitem_401=7\\.5[,\n].*"));
    }
}
