/*
 * Checks the detail items and summary items reports: their results, batching, operation columns,
 * clicks that open other forms, and each filter field. Static helpers open the two pages with the
 * shared form plugin and their own list plugins, set the org and month through march, and read row
 * values, columns and operation keys; AttRecordListReportTest reuses them. Each test starts from a
 * fresh attrecord.sql load. clear removes the PROPS properties and switches TestDailyItemExtPlugin
 * off, since a switch left on would change the sorting and filtering in later tests.
 */
package kd.wtc.wtte.report.attrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Statement;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import standin.Db;
import standin.ReportPage;

/** The detail items and summary items reports on attrecord.sql. */
public class AttRecordReportTest {
    /**
     * The batch sizes of the two reports, the app parameter that shows the history column, and the
     * permitted org list; each is cleared after every test.
     */
    private static final String[] PROPS = {"kd.wtc.wtte.attreport.detailRecordReportBatchSize",
            "kd.wtc.wtte.attreport.detailTotalReportBatchSize", "checkboxfield", "kd.perm.orgs"};

    @Before
    public void load() {
        Db.load("src/test/resources/attrecord.sql");
    }

    @After
    public void clear() {
        for (String p : PROPS) {
            System.clearProperty(p);
        }
        TestDailyItemExtPlugin.on = false;
    }

    static ReportPage detail() {
        // A new plugin pair is made on each call, so pages never share plugin state.
        return new ReportPage("wtte_recordreport", new AttRecordNewRFPlugin(), new AttRecordNewRFListPlugin()).open();
    }

    static ReportPage sum() {
        return new ReportPage("wtte_recordsumreport", new AttRecordNewRFPlugin(), new AttRecordSumNewRFListPlugin()).open();
    }

    /**
     * Sets org 101 and a whole month of dates, then returns the same page so the call can wrap an
     * open.
     */
    static ReportPage march(ReportPage page) {
        page.setValue("con_org", 101L);
        page.setValue("con_begindate", Date.valueOf("2026-03-01"));
        page.setValue("con_enddate", Date.valueOf("2026-03-31"));
        return page;
    }

    public static List<Object> values(ReportPage page, String field) {
        // One value per row, in row order, including any total row.
        return page.getRows().stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    public static <T extends AbstractReportColumn> T column(ReportPage page, String key) {
        // The cast is unchecked and its type comes from the caller's assignment; when no column
        // has the key the result is null, and a caller that uses it then fails.
        return (T) page.getColumns().stream().filter(c -> key.equals(c.getFieldKey())).findFirst().orElse(null);
    }

    public static List<String> operations(ReportPage page) {
        // The column keyed operationcolumnap is cast to ReportOperationColumn; its item keys are
        // returned in column order.
        ReportOperationColumn op = column(page, "operationcolumnap");
        return op.getOperationColItems().stream().map(i -> i.getOperationKey()).collect(Collectors.toList());
    }

    /**
     * Runs the detail report for the month after the given filter changes, asserts that the query
     * passed, and returns the ids.
     */
    private static List<Object> ids(Consumer<ReportPage> filters) {
        ReportPage page = march(detail());
        filters.accept(page);
        assertTrue(page.query());
        return values(page, "id");
    }

    /**
     * With a batch size of 1 every record is still listed once, in the order shown, and the batch
     * info reports 1 per batch; without the app parameter the history operation is missing from
     * both the row and the operation column.
     */
    @Test
    public void detailItemsListTheRecordsInBatches() {
        System.setProperty(PROPS[0], "1");
        ReportPage page = march(detail());
        assertTrue(page.query());
        assertEquals(List.of(10101L, 10102L, 10104L, 10105L, 10103L), values(page, "id"));
        assertEquals(1, page.getQueryParam().byBatchInfo().getCountPerBatch());
        assertEquals("核算步骤", page.getRows().get(0).get("showcalculate"));
        assertFalse(page.getRows().get(0).containsProperty("showhistory"));
        assertEquals(List.of("showcalculate"), operations(page));
        assertTrue(((ReportColumn) column(page, "textname")).isFreeze());
        assertEquals("yyyy-MM-dd HH:mm:ss",
                ((ReportColumn) column(page, "calculatedate")).getUserFormat().getDateFormat().getDateFormat());
    }

    @Test
    public void historyColumnFollowsTheAppParameter() {
        System.setProperty("checkboxfield", "true");
        ReportPage page = march(detail());
        assertTrue(page.query());
        assertEquals("查看历史", page.getRows().get(0).get("showhistory"));
        assertEquals(List.of("showcalculate", "showhistory"), operations(page));
        assertFalse(((ReportColumn) column(page, "showhistory")).isHide());
    }

    @Test
    public void summaryItemsRoundTheValueHalfDownAtTheItemAccuracy() {
        System.setProperty(PROPS[1], "1");
        ReportPage page = march(sum());
        assertTrue(page.query());
        assertEquals(List.of(10301L, 10302L, 10303L, 10304L), values(page, "id"));
        assertEquals(1, page.getQueryParam().byBatchInfo().getCountPerBatch());
        assertEquals(List.of("176.12", "10.2", "160.50", "3.0"), values(page, "valuestring"));
        assertEquals("明细项目", page.getRows().get(0).get("showdetails"));
        assertEquals(List.of("showdetails", "showsumhistory"), operations(page));
    }

    @Test
    public void detailClicksOpenTheClickedRowsPages() throws Exception {
        // The plugin is kept in a variable so afterDoOperation can be called on it directly.
        AttRecordNewRFPlugin plugin = new AttRecordNewRFPlugin();
        ReportPage page = march(new ReportPage("wtte_recordreport", plugin, new AttRecordNewRFListPlugin()).open());
        page.query();
        page.click(0, "attitemvid");
        page.click(4, "textname");
        List<FormShowParameter> forms = page.getShownForms();
        assertEquals(List.of("wtbd_attitem", 401L), List.of(forms.get(0).getFormId(), ((BillShowParameter) forms.get(0)).getPkId()));
        assertEquals(List.of("wtp_attfilebase", 303L), List.of(forms.get(1).getFormId(), ((BillShowParameter) forms.get(1)).getPkId()));
        // Rows keep the queried order, so row 2 is record 10104.
        page.click(2, "showcalculate");
        assertEquals("wtte_viewcalsteps", forms.get(2).getFormId());
        assertEquals(10104L, forms.get(2).getCustomParams().get("id"));
        assertEquals(Date.valueOf("2026-03-03").getTime(), forms.get(2).getCustomParams().get("owndate"));
        page.click(3, "showhistory");
        assertEquals("wtte_attrecorddetailhis", ((ListShowParameter) forms.get(3)).getBillFormId());
        assertEquals(10105L, forms.get(3).getCustomParams().get("id"));
        // a plain row click caches the row for the operation; a failed operation opens nothing
        page.click(1, "owndate");
        // The failed result adds no form; the next invokeOperation adds one for record 10102, the
        // row cached by the plain click on row 1.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("showcalculate"), new OperationResult(false)));
        page.invokeOperation("showcalculate");
        assertEquals(5, forms.size());
        assertEquals(10102L, forms.get(4).getCustomParams().get("id"));
        try (Statement st = Db.connection().createStatement()) {
            // Deleting a record after the query makes the next operation click on it show the
            // error and open no form.
            st.execute("DELETE FROM wtte_attrecorddetail WHERE id = 10101");
        }
        page.click(0, "showcalculate");
        assertEquals(5, forms.size());
        assertEquals(List.of("数据已更新，请重新查询数据。"), page.getErrors());
    }

    @Test
    public void summaryClicksOpenTheDetailsAndTheHistory() {
        ReportPage page = march(sum());
        page.query();
        page.click(0, "showdetails");
        ReportShowParameter details = (ReportShowParameter) page.getShownForms().get(0);
        assertEquals("wtte_recordreport", details.getFormId());
        assertEquals(301L, details.getQueryParam().getFilter().getValue("con_attperson"));
        assertEquals(Date.valueOf("2026-03-31").getTime(), details.getQueryParam().getFilter().getValue("con_enddate"));
        page.click(1, "showsumhistory");
        ListShowParameter history = (ListShowParameter) page.getShownForms().get(1);
        assertEquals("wtte_atttotaldetailhis", history.getBillFormId());
        assertEquals(403L, history.getCustomParams().get("attitemvid"));
    }

    @Test
    public void resetDataCountIsTheQuerysRowCount() {
        ReportPage page = march(new ReportPage("wtte_recordreport", new AttRecordNewRFPlugin(), new AttRecordNewRFListPlugin()).open());
        page.query();
        // The count matches the five rows the month query returns.
        assertEquals(5, page.getDataCount());
    }

    @Test
    public void extensionPluginReplacesTheSortsAndTheDetailFilters() {
        // The switch is static and shared, which is why clear turns it off after each test.
        TestDailyItemExtPlugin.on = true;
        ReportPage page = march(detail());
        assertTrue(page.query());
        // values up to 8 only; employee number and date descending, then item number descending
        assertEquals(List.of(10103L, 10105L, 10102L, 10101L), values(page, "id"));
    }

    @Test
    public void everyFilterFieldNarrowsTheRows() {
        // With both dates cleared, the period alone selects its single record.
        assertEquals(List.of(10107L), ids(p -> {
            p.setValue("con_begindate", null);
            p.setValue("con_enddate", null);
            p.setValue("con_attperiod", 501L);
        }));
        // An earlier end date keeps only the records up to it.
        assertEquals(List.of(10101L, 10102L, 10103L), ids(p -> p.setValue("con_enddate", Date.valueOf("2026-03-02"))));
        assertEquals(List.of(10103L), ids(p -> p.setValue("con_attperson", List.of(303L))));
        assertEquals(List.of(10103L), ids(p -> p.setValue("con_affiliateadminorg", List.of(110L))));
        // An org with no matching records gives an empty list and no error.
        assertEquals(List.of(), ids(p -> p.setValue("con_adminorg", List.of(113L))));
        assertEquals(List.of(10103L), ids(p -> p.setValue("con_empgroup", List.of(151L))));
        assertEquals(List.of(10102L, 10105L), ids(p -> p.setValue("con_attitem", List.of(402L))));
        // Value mode 3 with bounds 8 and 9 keeps two of the records.
        assertEquals(List.of(10101L, 10104L), ids(p -> {
            p.setValue("con_value", "3");
            p.setValue("con_minvalue", "8");
            p.setValue("con_maxvalue", "9");
        }));
        // a record matching through two of its items is one base id, so batches do not repeat it
        System.setProperty(PROPS[0], "1");
        // Two items that both match record 10101 and record 10102 still list each record once,
        // even with batches of 1.
        assertEquals(List.of(10101L, 10102L, 10104L, 10105L, 10103L), ids(p -> p.setValue("con_attitem", List.of(401L, 402L))));
        // a period overlapping the dates is a summary row
        ReportPage page = march(sum());
        // A begin date in the month before lets a period that crosses into the month match, and
        // 10305 comes first.
        page.setValue("con_begindate", Date.valueOf("2026-02-15"));
        page.setValue("con_enddate", Date.valueOf("2026-03-15"));
        assertTrue(page.query());
        assertEquals(List.of(10305L, 10301L, 10302L, 10303L, 10304L), values(page, "id"));
        // only the rows of the orgs the user may see
        System.setProperty(PROPS[3], "102");
        assertEquals(List.of(), ids(p -> { }));
    }
}
