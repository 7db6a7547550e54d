/*
 * Checks the daily detail list and the period total list, each opened through a field scheme built
 * from colon-separated entries and queried over the org and month that march sets. Every test
 * starts from a fresh load of attrecord.sql and ends by clearing the three system properties in
 * PROPS, so a switch set in one test does not carry into the next. Several tests change the tables
 * through Db.connection between queries and then query the same page again, to show that rows with
 * missing joined data are kept. Assertions read rows and columns through helpers shared with
 * AttRecordReportTest.
 */
package kd.wtc.wtte.report.attrecord;

import static kd.wtc.wtte.report.attrecord.AttRecordReportTest.march;
import static kd.wtc.wtte.report.attrecord.AttRecordReportTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.report.ReportColumn;
import kd.wtc.wtte.report.AttPeriodTotalReport;
import kd.wtc.wtte.report.RecordDayListReport;
import standin.Db;
import standin.ReportPage;

/** The daily detail list and the period total list on attrecord.sql, with a field scheme. */
public class AttRecordListReportTest {
    /**
     * The properties the tests set: the batch size of the daily list and the show-total switches
     * of the daily and period lists; clear removes each one after every test.
     */
    private static final String[] PROPS = {"kd.wtc.wtte.attreport.recordReportBatchSize",
            "wtc.wtte.dailydetailslist.report.showtotal", "wtc.wtte.attperiodtotallist.report.showtotal"};

    @Before
    public void load() {
        // Reloading before each test matters because some tests delete rows and add a column, and
        // those edits would otherwise reach later tests.
        Db.load("src/test/resources/attrecord.sql");
    }

    @After
    public void clear() {
        Arrays.stream(PROPS).forEach(System::clearProperty);
    }

    /** Scheme entries "number:fieldSourceType:fieldtype[:key=value...]". */
    private static ReportPage page(Object listPlugin, String... entries) {
        // Keyed by the whole entry string rather than the number, so one number can appear twice
        // with different source types, as owndate does in daily; the LinkedHashMap keeps the
        // scheme order, which the expected column order follows.
        LinkedHashMap<String, Object> fieldList = new LinkedHashMap<>();
        for (String entry : entries) {
            // Example: "attfilevid.empnumber:sorttype:text:sorttype=1" splits into number, source
            // type, field type and one key=value extra, so the loop from index 3 adds sorttype=1;
            // a value holding a colon or an equals sign cannot be written in this format.
            String[] p = entry.split(":");
            // Map.of gives an immutable map, so it is copied into a HashMap that can take the
            // extra keys; name just repeats the number.
            Map<String, Object> field = new HashMap<>(Map.of("number", p[0], "name", p[0], "fieldSourceType", p[1], "fieldtype", p[2]));
            for (int i = 3; i < p.length; i++) {
                field.put(p[i].split("=")[0], p[i].split("=")[1]);
            }
            fieldList.put(entry, field);
        }
        // Only a list plugin is given, with no form plugin, and the scheme goes in as the
        // fieldList parameter after open and before any query.
        ReportPage page = new ReportPage("wtte_list", null, (kd.bos.entity.report.AbstractReportListDataPlugin) listPlugin).open();
        page.param("fieldList", fieldList);
        // The org and month are set last, so each caller gets a page that is ready to query.
        return march(page);
    }

    /**
     * Daily scheme: hidden id and employeeid, frozen name and date, two attiem items, one
     * perserlen date, and two sort fields, employee number with sorttype 1 and owndate with
     * sorttype 0.
     */
    private static ReportPage daily() {
        return page(new RecordDayListReport(), "id:normal:integer:isHide=true", "employeeid:normal:integer:isHide=true",
                "employeeid.name:normal:text:freeze=true", "owndate:normal:date:freeze=true", "attitem_401:attiem:decimal",
                "attitem_402:attiem:decimal", "joincomdate:perserlen:date", "attfilevid.empnumber:sorttype:text:sorttype=1",
                "owndate:sorttype:date:sorttype=0");
    }

    /**
     * Period scheme: the ids, the period fields, three settleinfo fields and two attiem items; the
     * tests read settleinfo.lockstatus back under the key lockstatus.
     */
    private static ReportPage total() {
        return page(new AttPeriodTotalReport(), "id:normal:integer", "attfilevid:normal:integer", "employeeid:normal:integer",
                "perattperiodid:normal:integer", "attperattperiodid:normal:text", "settleinfo.lockstatus:normal:text",
                "settleinfo.storagestatus:normal:text", "settleinfo.lockdate:normal:text", "attitem_401:attiem:decimal",
                "attitem_403:attiem:decimal");
    }

    /**
     * stripTrailingZeros followed by toPlainString turns 8.00 into 8 and 24.50 into 24.5, so the
     * expected values do not depend on the scale of the stored decimals; nulls pass through
     * unchanged.
     */
    private static List<String> decimals(ReportPage page, String field) {
        return values(page, field).stream().map(v -> v == null ? null : ((BigDecimal) v).stripTrailingZeros().toPlainString())
                .collect(Collectors.toList());
    }

    private static ReportColumn column(ReportPage page, String key) {
        return AttRecordReportTest.column(page, key);
    }

    /**
     * Row 0 is the total row, with a null id, and holds the column sums: 7.5 + 8 + 9 = 24.5 for
     * attitem_401, and 1 + 2 = 3 for attitem_402, where the empty value adds nothing.
     */
    @Test
    public void dailyListPivotsTheItemsOfEachRecord() throws Exception {
        ReportPage page = daily();
        assertTrue(page.query());
        assertEquals(Arrays.asList(null, 10002L, 10001L, 10003L), values(page, "id"));
        assertEquals(Arrays.asList("24.5", "7.5", "8", "9"), decimals(page, "attitem_401"));
        assertEquals(Arrays.asList("3", null, "1", "2"), decimals(page, "attitem_402"));
        // Index 1 is the first record row, because row 0 is the total.
        assertEquals(Date.valueOf("2025-06-01").getTime(), ((java.util.Date) values(page, "joincomdate").get(1)).getTime());
        assertEquals("明细项目", page.getRows().get(1).get("operation"));
        // Sort-type entries add no column, so seven columns are left from the nine scheme entries.
        assertEquals(List.of("id", "employeeid", "employeeid.name", "owndate", "attitem_401", "attitem_402", "joincomdate"),
                page.getColumns().stream().map(c -> c.getFieldKey()).collect(Collectors.toList()));
        assertTrue(column(page, "id").isHide());
        assertTrue(column(page, "employeeid.name").isHyperlink() && column(page, "employeeid.name").isFreeze());
        assertTrue("date".equals(column(page, "owndate").getFieldType()) && column(page, "owndate").isFreeze());
        // The two items are both decimal fields in the scheme, yet their scales differ: 2 for
        // attitem_401 and 0 for attitem_402.
        assertEquals(2, column(page, "attitem_401").getScale());
        assertEquals(0, column(page, "attitem_402").getScale());
        // a record whose person has no service info stays, with the fields empty
        try (Statement st = Db.connection().createStatement()) {
            st.execute("DELETE FROM hrpi_perserlen WHERE id = 602");
        }
        // The same page is queried again, so the field scheme set earlier still applies.
        assertTrue(page.query());
        assertEquals(Arrays.asList(null, 10002L, 10001L, 10003L), values(page, "id"));
        assertNull(values(page, "joincomdate").get(1));
        // a record with no item rows stays, with the items empty; a sort field may hold "desc" in its name
        try (Statement st = Db.connection().createStatement()) {
            st.execute("DELETE FROM wtte_attrecorddetail WHERE attmain = 10002");
            st.execute("ALTER TABLE wtte_attrecordbase ADD COLUMN description VARCHAR(10)");
            // Filling description with each id as text gives a sort key whose order matches the
            // ids.
            st.execute("UPDATE wtte_attrecordbase SET description = CAST(id AS VARCHAR)");
        }
        // A new scheme with only id, one item and the description sort; the rows are expected from
        // the highest id down, and the total of attitem_401 is 9 + 8 = 17 because record 10002
        // lost its item rows.
        page = page(new RecordDayListReport(), "id:normal:integer", "attitem_401:attiem:decimal", "description:sorttype:text:sorttype=1");
        assertTrue(page.query());
        assertEquals(Arrays.asList(null, 10003L, 10002L, 10001L), values(page, "id"));
        assertEquals(Arrays.asList("17", "9", null, "8"), decimals(page, "attitem_401"));
    }

    /**
     * With a batch size of 1 each record is its own batch, yet the total row still appears only
     * once and only first.
     */
    @Test
    public void totalRowComesOnceFirstUnlessSwitchedOff() {
        System.setProperty(PROPS[0], "1");
        ReportPage page = daily();
        assertTrue(page.query());
        assertEquals(Arrays.asList(null, 10002L, 10001L, 10003L), values(page, "id"));
        assertEquals(1, page.getQueryParam().byBatchInfo().getCountPerBatch());
        // Turning the daily switch off drops only the leading null-id row.
        System.setProperty(PROPS[1], "false");
        assertTrue(page.query());
        assertEquals(Arrays.asList(10002L, 10001L, 10003L), values(page, "id"));
        System.clearProperty(PROPS[1]);
        // The period list has its own switch, so it is checked on the total list after the daily
        // switch is cleared again.
        System.setProperty(PROPS[2], "false");
        page = total();
        assertTrue(page.query());
        assertEquals(Arrays.asList(10201L, 10202L), values(page, "id"));
    }

    /**
     * In the total row, 176.125 + 160.5 = 336.625 for attitem_401 and 10.25 + 3 = 13.25 for
     * attitem_403.
     */
    @Test
    public void periodTotalListSumsTheItemsAndJoinsTheSettleInfo() throws Exception {
        ReportPage page = total();
        assertTrue(page.query());
        assertEquals(Arrays.asList(null, 10201L, 10202L), values(page, "id"));
        assertEquals(Arrays.asList("336.625", "176.125", "160.5"), decimals(page, "attitem_401"));
        assertEquals(Arrays.asList("13.25", "10.25", "3"), decimals(page, "attitem_403"));
        // The status comes back as display text, and the total row carries none.
        assertEquals(Arrays.asList(null, "已锁定", null), values(page, "lockstatus"));
        assertEquals("日明细", page.getRows().get(1).get("dailyrecord"));
        // Index 5 follows the scheme order, and the joined field is keyed by its last segment.
        assertEquals("lockstatus", page.getColumns().get(5).getFieldKey());
        // a total with no item rows stays, with the items empty
        try (Statement st = Db.connection().createStatement()) {
            st.execute("DELETE FROM wtte_atttotaldetail WHERE attmain = 10202");
        }
        assertTrue(page.query());
        assertEquals(Arrays.asList(null, 10201L, 10202L), values(page, "id"));
        // With the items of 10202 gone, the total equals the 176.125 of 10201 and the item of
        // 10202 is null.
        assertEquals(Arrays.asList("176.125", "176.125", null), decimals(page, "attitem_401"));
    }

    @Test
    public void settleInfoShowsStatusTextsAndDateTimesPerFileAndPeriod() {
        ReportPage page = total();
        // Moving the begin date a month earlier brings in 10203; status codes come back as texts
        // and lockdate as formatted date-time text.
        page.setValue("con_begindate", Date.valueOf("2026-02-01"));
        assertTrue(page.query());
        assertEquals(Arrays.asList(null, 10201L, 10202L, 10203L), values(page, "id"));
        assertEquals(Arrays.asList(null, "已锁定", null, "部分锁定"), values(page, "lockstatus"));
        assertEquals(Arrays.asList(null, "未入库", null, "已入库"), values(page, "storagestatus"));
        assertEquals(Arrays.asList(null, "2026-04-02 10:30:00", null, "2026-03-02 09:00:00"), values(page, "lockdate"));
    }
}
