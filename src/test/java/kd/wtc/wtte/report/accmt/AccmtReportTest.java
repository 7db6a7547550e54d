/*
 * Runs the daily accumulation report and the accumulation period report through a ReportPage on
 * the accmt.sql data, checking row order, rounding, batch size, operation and frozen columns,
 * links with the pages they open, and filters. Each test reloads the data before it starts and
 * clears the system properties it may set afterwards, so the history switches, the batch size, the
 * permitted orgs and the deleted rows do not carry over between tests. The query helpers only open
 * the page and fill the org and date range; each test runs page.query() itself after setting any
 * further conditions. Forms opened by clicks accumulate in page.getShownForms() in click order.
 */
package kd.wtc.wtte.report.accmt;

import static kd.wtc.wtte.report.attrecord.AttRecordReportTest.column;
import static kd.wtc.wtte.report.attrecord.AttRecordReportTest.operations;
import static kd.wtc.wtte.report.attrecord.AttRecordReportTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.wtc.wtte.report.attrecord.AccmtRecordReportListPlugin;
import kd.wtc.wtte.report.attrecord.AccmtRecordRptPlugin;
import kd.wtc.wtte.report.attrecord.AttRecordSumNewRFListPlugin;
import standin.Db;
import standin.ReportPage;

/** The daily accumulation and accumulation period reports on accmt.sql. */
public class AccmtReportTest {
    /**
     * Every system property a test here sets: the batch size, the two history switches and the
     * permitted orgs.
     */
    private static final String[] PROPS = {"kd.wtc.wtte.attreport.detailRecordReportBatchSize",
            "accmtrecordcheckbox", "accmtperiodcheckbox", "kd.perm.orgs"};

    @Before
    public void load() {
        // Reloading before each test restores the rows that earlier tests deleted.
        Db.load("src/test/resources/accmt.sql");
    }

    @After
    public void clear() {
        Arrays.stream(PROPS).forEach(System::clearProperty);
    }

    /**
     * Fills org 101 and the date range without querying, so a test can add more conditions before
     * page.query().
     */
    private static ReportPage query(ReportPage page, String begin, String end) {
        page.open();
        page.setValue("con_org", 101L);
        page.setValue("con_begindate", Date.valueOf(begin));
        page.setValue("con_enddate", Date.valueOf(end));
        return page;
    }

    private static ReportPage daily() {
        return query(new ReportPage("wtte_accmtrecordreport", new AccmtRecordRptPlugin(), new AccmtRecordReportListPlugin()),
                "2026-03-01", "2026-03-31");
    }

    private static ReportPage period() {
        // The period report gets a two-month range so that periods overlapping either end of it
        // are included.
        return query(new ReportPage("wtte_accmtperiodreport", new AccmtPeriodRptPlugin(), new AccmtPeriodReportListPlugin()),
                "2026-02-01", "2026-03-31");
    }

    /**
     * Deletes rows behind the page's back, so a click afterwards meets a record that no longer
     * exists.
     */
    private static void delete(String sql) throws Exception {
        try (Statement st = Db.connection().createStatement()) {
            st.executeUpdate(sql);
        }
    }

    @Test
    public void dailyReportListsSortedRoundedRecordsInBatches() {
        // A batch size of 2 must reach the query parameter as the count per batch.
        System.setProperty("kd.wtc.wtte.attreport.detailRecordReportBatchSize", "2");
        ReportPage page = daily();
        assertTrue(page.query());
        assertEquals(Arrays.asList(20002L, 20001L, 20006L, 20003L), values(page, "id"));
        assertEquals(2, page.getQueryParam().byBatchInfo().getCountPerBatch());
        // HALF_DOWN at the item's accuracy
        assertEquals("[1.235, 7.12, 2, 3.00]", values(page, "valuelong").toString());
        assertEquals("核算步骤", page.getRows().get(0).get("showcalculate"));
        // With the history switch off, the report has no showhistory column.
        assertEquals(null, column(page, "showhistory"));
        assertEquals(Arrays.asList("showcalculate"), operations(page));
        assertTrue(((ReportColumn) column(page, "attfiletextname")).isFreeze());
    }

    @Test
    public void periodReportListsOverlappingPeriodsNewestFirstRoundedHalfUp() {
        ReportPage page = period();
        assertTrue(page.query());
        // 21001 ends on the first day and 21002 starts on the last day of the range
        assertEquals(Arrays.asList(21003L, 21002L, 21001L), values(page, "id"));
        // Period values use HALF_UP rounding, unlike the daily report.
        assertEquals("[3, 5.01, 10.124]", values(page, "valuelong").toString());
        assertEquals("日累计", page.getRows().get(0).get("accmtrecort"));
        assertEquals(Arrays.asList("accmtrecort"), operations(page));
        assertTrue(((ReportColumn) column(page, "accmtenddate")).isFreeze());
        assertEquals("yyyy-MM-dd HH:mm:ss",
                ((ReportColumn) column(page, "calculatedate")).getUserFormat().getDateFormat().getDateFormat());
        // Adding the item filter to the same page narrows the result to the one period row of item
        // 401.
        page.setValue("con_attitem", Arrays.asList(401L));
        assertTrue(page.query());
        assertEquals(Arrays.asList(21002L), values(page, "id"));
    }

    @Test
    public void periodReportLinksOpenFileItemDailyReportAndHistory() throws Exception {
        ReportPage page = period();
        assertTrue(page.query());
        // The four clicks open four forms, in the order of the clicks, at indexes 0 to 3.
        page.click(1, "attfiletextname");
        page.click(1, "attitemvid");
        page.click(1, "accmtrecort");
        page.click(1, "showhistory");
        List<FormShowParameter> forms = page.getShownForms();
        assertEquals(303L, ((BillShowParameter) forms.get(0)).getPkId());
        assertEquals("wtbd_attitem", forms.get(1).getFormId());
        assertEquals(401L, ((BillShowParameter) forms.get(1)).getPkId());
        assertEquals("wtte_accmtrecordreport", forms.get(2).getFormId());
        List<String> filter = ((ReportShowParameter) forms.get(2)).getQueryParam().getFilter().getFilterItems().stream()
                .map(i -> i.getPropName() + "=" + i.getValue()).collect(Collectors.toList());
        // The period's begin and end travel in milliseconds as the daily report's date range.
        assertTrue(filter.containsAll(Arrays.asList("con_attperson=303", "con_org=101", "con_attitem=401",
                "con_begindate=" + Date.valueOf("2026-03-31").getTime(), "con_enddate=" + Date.valueOf("2026-04-30").getTime())));
        ListShowParameter his = (ListShowParameter) forms.get(3);
        assertEquals("wtte_accmtperiodhis", his.getBillFormId());
        assertEquals(Arrays.asList(303L, 401L, 3, 901L), Arrays.asList(his.getCustomParams().get("attfileid"),
                his.getCustomParams().get("attitemid"), his.getCustomParams().get("periodnum"), his.getCustomParams().get("cycsetid")));
        // After the row is deleted, the history click shows the error, and the form count stays at
        // 4 because no page was opened.
        delete("DELETE FROM wtte_accmtperiod WHERE id = 21002");
        page.click(1, "showhistory");
        assertEquals(Arrays.asList("数据已更新，请重新查询数据。"), page.getErrors());
        assertEquals(4, forms.size());
    }

    @Test
    public void dailyReportLinksOpenCalculationStepsAndHistoryOfTheRecord() throws Exception {
        // Turns on the daily history switch so that the showhistory operation exists.
        System.setProperty("accmtrecordcheckbox", "true");
        ReportPage page = daily();
        assertTrue(page.query());
        page.click(0, "attitemvid");
        page.click(0, "showcalculate");
        page.click(0, "showhistory");
        page.click(0, "attfiletextname");
        List<FormShowParameter> forms = page.getShownForms();
        assertEquals(404L, ((BillShowParameter) forms.get(0)).getPkId());
        assertEquals("wtte_viewcalsteps", forms.get(1).getFormId());
        // The calculation steps page gets the clicked record's id among its custom parameters.
        assertEquals(20002L, forms.get(1).getCustomParams().get("id"));
        ListShowParameter his = (ListShowParameter) forms.get(2);
        assertEquals("wtte_accmtrecordhis", his.getBillFormId());
        assertEquals(301L, his.getCustomParams().get("attfileid"));
        assertEquals(404L, his.getCustomParams().get("attitemid"));
        // the file version of the record
        assertEquals(302L, ((BillShowParameter) forms.get(3)).getPkId());
        delete("DELETE FROM wtte_accmtrecord WHERE id = 20002");
        page.click(0, "showcalculate");
        assertEquals(Arrays.asList("数据已更新，请重新查询数据。"), page.getErrors());
        assertEquals(4, forms.size());
    }

    @Test
    public void summaryReportKeepsItsOwnLookupsValuesAndLinks() {
        ReportPage page = query(new ReportPage("wtte_recordsumreport", new AccmtRecordRptPlugin(),
                new AttRecordSumNewRFListPlugin()), "2026-03-01", "2026-03-31");
        assertEquals("考勤记录-汇总项目", page.getFormShowParameter().getCaption());
        // The summary report's item lookup offers only item types 2 and 3 with accumulation on.
        assertEquals("[itemtype in [2, 3], isaccumulation = true]", page.f7("con_attitem").getCustomQFilters().toString());
        page.f7("con_adminorg");
        assertEquals("wtte_atttotalbase", page.getFormShowParameter().getCustomParams().get("customHREntityNumber"));
        assertTrue(page.query());
        // The summary value keeps its full scale here, with no rounding to the item's accuracy.
        assertEquals("[12.3450000000]", values(page, "valuelong").toString());
        page.click(0, "showdetails");
        assertEquals("wtte_recordreport", page.getShownForms().get(0).getFormId());
    }

    @Test
    public void historySwitchAddsHistoryColumnAndOperation() {
        System.setProperty("accmtrecordcheckbox", "true");
        ReportPage page = daily();
        assertTrue(page.query());
        assertFalse(column(page, "showhistory").isHide());
        assertEquals(Arrays.asList("showcalculate", "showhistory"), operations(page));
        // The period report has its own switch, separate from the daily one.
        System.setProperty("accmtperiodcheckbox", "true");
        page = period();
        assertTrue(page.query());
        assertEquals("查看历史", page.getRows().get(0).get("showhistory"));
        assertEquals(Arrays.asList("accmtrecort", "showhistory"), operations(page));
    }

    @Test
    public void dailyFiltersNarrowByPersonItemAndValueRange() {
        ReportPage page = daily();
        page.setValue("con_attperson", Arrays.asList(301L));
        assertTrue(page.query());
        // the person's record under the old file version counts too
        assertEquals(Arrays.asList(20002L, 20001L, 20006L), values(page, "id"));
        page.setValue("con_attitem", Arrays.asList(401L, 402L));
        assertTrue(page.query());
        assertEquals(Arrays.asList(20001L, 20006L), values(page, "id"));
        page = daily();
        // Range mode with min 2.4 and max 3 keeps both ends inclusive, so 3.00 stays in the
        // result.
        page.setValue("con_value", "3");
        page.setValue("con_minvalue", "2.4");
        page.setValue("con_maxvalue", "3");
        assertTrue(page.query());
        assertEquals(Arrays.asList(20006L, 20003L), values(page, "id"));
        // A minimum above the maximum refuses the query and shows a tip.
        page.setValue("con_minvalue", "4");
        assertFalse(page.query());
        assertEquals(Arrays.asList("最大值应大于或等于最小值。"), page.getTips());
        // only the rows of the orgs the user may see
        System.setProperty("kd.perm.orgs", "102");
        page = daily();
        assertTrue(page.query());
        assertTrue(page.getRows().isEmpty());
    }
}
