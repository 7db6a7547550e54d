/*
 * Runs the attendance report form plugins through ReportPage, one page job per test: opening the
 * page, the check before a query, clearing dependent filters, narrowing F7 lookups, writing back
 * picked persons, formatting the filter text and sending a query to an archive. Each test opens
 * its own page, most often the detail record report from detailPage, and reads the outcome from
 * the page model, its tips, its F7 events or its query rows. Some tests set system properties
 * before opening or changing a page, so the plugins read those values while the test runs.
 */
package kd.wtc.wtte.report.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import kd.wtc.wtte.report.accmt.AccmtPeriodRptPlugin;
import kd.wtc.wtte.report.attrecord.AccmtRecordRptPlugin;
import kd.wtc.wtte.report.attrecord.AttRecordNewRFListPlugin;
import kd.wtc.wtte.report.attrecord.AttRecordNewRFPlugin;
import kd.wtc.wtte.report.quota.QTSummaryRFPlugin;
import standin.ReportPage;

/** The report pages' own jobs, one test each, on the fixture base.sql. */
public class ReportPageJobsTest extends BaseSqlTest {
    /**
     * Key of the combo that the plugin adds to the page; setting it to one of its item values
     * sends the next query to that archive, as the last test shows.
     */
    private static final String ARCHIVE_COMBO_KEY = "kd.wtc.wtte.report.attArchiveComboKey";

    /**
     * Opens the detail record report with the list plugin as well, so a query yields rows; tests
     * that only need the form plugin pass null for the list plugin.
     */
    static ReportPage detailPage() {
        return new ReportPage("wtte_recordreport", new AttRecordNewRFPlugin(), new AttRecordNewRFListPlugin()).open();
    }

    /**
     * Turns each custom filter of an F7 event into text such as "id in [101]", so narrowing is
     * compared as an ordered list of strings.
     */
    static List<String> filters(BeforeF7SelectEvent event) {
        return event.getCustomQFilters().stream().map(String::valueOf).collect(Collectors.toList());
    }

    /**
     * After opening, the page caption and filter grid entity are set, and a second initialize()
     * must not set the grid again; the entity number is cleared first so that a repeat would show
     * up as a non-null value.
     */
    @Test
    public void openSetsCaptionFilterGridOnceAndArchiveCombo() {
        AttRecordNewRFPlugin plugin = new AttRecordNewRFPlugin();
        ReportPage page = new ReportPage("wtte_recordreport", plugin, null).open();
        assertEquals("考勤记录-明细项目", page.getFormShowParameter().getCaption());
        FilterGrid grid = page.getControl("filtergridap");
        assertEquals("wtte_attrecord_query", grid.getEntityNumber());
        grid.setEntityNumber(null);
        plugin.initialize();
        assertNull(grid.getEntityNumber());
        ComboEdit combo = page.getControl(ARCHIVE_COMBO_KEY);
        // The detail report lists archive arc2025 from the fixture, while the summary report gets
        // a combo with no items.
        assertEquals("arc2025", combo.getComboItems().get(0).getValue());
        ReportPage sumPage = new ReportPage("wtte_recordsumreport", new AttRecordNewRFPlugin(), null).open();
        assertTrue(((ComboEdit) sumPage.getControl(ARCHIVE_COMBO_KEY)).getComboItems().isEmpty());
    }

    @Test
    public void failedCheckShowsTipAndRunsNoQuery() {
        ReportPage page = detailPage();
        // A period is set but no organization, so the check stops at the organization tip, query()
        // returns false and no query parameter is built.
        page.setValue("con_attperiod", 502L);
        assertFalse(page.query());
        assertEquals(Arrays.asList("请选择组织。"), page.getTips());
        assertNull(page.getQueryParam());
    }

    @Test
    public void changedFilterClearsDependentsAndChecksSpan() {
        ReportPage page = detailPage();
        page.setValue("con_attperiod", 502L);
        page.setValue("con_attmain", 7L);
        // Changing the organization clears both the period and the attendance file chosen before
        // it.
        page.setValue("con_org", 101L);
        assertNull(page.getModel().getValue("con_attperiod"));
        assertNull(page.getModel().getValue("con_attmain"));
        page.setValue("con_minvalue", "8");
        page.setValue("con_value", "3");
        // The minimum value stays while con_value is 3 and is dropped once con_value changes to 1.
        assertEquals("8", page.getModel().getValue("con_minvalue"));
        page.setValue("con_value", "1");
        assertNull(page.getModel().getValue("con_minvalue"));
        // The accumulation record report clears the period on an organization change in the same
        // way.
        ReportPage accmt = new ReportPage("wtte_accmtrecordreport", new AccmtRecordRptPlugin(), null).open();
        accmt.setValue("con_attperiod", 502L);
        accmt.setValue("con_org", 101L);
        assertNull(accmt.getModel().getValue("con_attperiod"));

        ReportPage period = new ReportPage("wtte_accmtperiodreport", new AccmtPeriodRptPlugin(), null).open();
        period.setValue("con_begindate", Date.valueOf("2026-01-01"));
        // From 2026-01-01 to 2027-01-01 exceeds the default span of 12 months, so the end date is
        // reset to null and a tip is shown.
        period.setValue("con_enddate", Date.valueOf("2027-01-01"));
        assertNull(period.getModel().getValue("con_enddate"));
        assertEquals("“归属日期”最大范围不得超过12个月。", period.getTips().get(0));
        // With the property raised to 24 the same end date is kept; the page is already open at
        // this point, so the limit is read when the date changes.
        System.setProperty("kd.wtc.wtte.accmtPeriodReport.queryRangeMonth", "24");
        period.setValue("con_enddate", Date.valueOf("2027-01-01"));
        assertEquals(Date.valueOf("2027-01-01"), period.getModel().getValue("con_enddate"));
    }

    @Test
    public void lookupsAreNarrowed() {
        // With only org 101 permitted, the org lookup is limited to id 101.
        System.setProperty("kd.perm.orgs", "101");
        ReportPage page = detailPage();
        assertEquals(Arrays.asList("id in [101]"), filters(page.f7("con_org")));
        assertEquals(Arrays.asList("id in [112]"), filters(page.f7("con_adminorg")));
        // Item types are limited to 1 and 2 on the detail report and to 2 and 3 on the summary
        // report.
        assertEquals(Arrays.asList("itemtype in [1, 2]"), filters(page.f7("con_attitem")));
        ReportPage sum = new ReportPage("wtte_recordsumreport", new AttRecordNewRFPlugin(), null).open();
        assertEquals(Arrays.asList("itemtype in [2, 3]"), filters(sum.f7("con_attitem")));
        BeforeF7SelectEvent person = page.f7("con_attperson");
        // The person lookup gets a custom id filter and also a list filter on the permitted org.
        assertEquals(Arrays.asList("id in [301]"), filters(person));
        assertEquals("[org in [101]]", ((ListShowParameter) person.getFormShowParameter())
                .getListFilterParameter().getQFilters().toString());
        // The period lookup is cancelled while no organization is chosen; once org 101 is set, it
        // opens with useorg 101 in its custom params.
        assertTrue(page.f7("con_attperiod").isCancel());
        page.setValue("con_org", 101L);
        assertEquals(101L, page.f7("con_attperiod").getFormShowParameter().getCustomParams().get("useorg"));

        ReportPage accmt = new ReportPage("wtte_accmtrecordreport", new AccmtRecordRptPlugin(), null).open();
        // The accumulation reports add isaccumulation = true; the period report drops the item
        // type filter.
        assertEquals(Arrays.asList("itemtype in [1, 2]", "isaccumulation = true"), filters(accmt.f7("con_attitem")));
        ReportPage accmtPeriod = new ReportPage("wtte_accmtperiodreport", new AccmtPeriodRptPlugin(), null).open();
        assertEquals(Arrays.asList("isaccumulation = true"), filters(accmtPeriod.f7("con_attitem")));

        System.setProperty("kd.perm.orgs", "100");
        ReportPage quota = new ReportPage("wtte_qtsummary", new QTSummaryRFPlugin(), null).open();
        // With only org 100 permitted and no org chosen on the page, the quota type lookup opens
        // under use org 100.
        assertEquals(Long.valueOf(100L), ((ListShowParameter) quota.f7("con_qttype").getFormShowParameter()).getUseOrgId());
        String lookupPageId = quota.f7("con_adminorg").getFormShowParameter().getPageId();
        // The admin org lookup gets the ids 100, 101 and 102, joined by commas, in the page cache
        // of its own page under hasPermOrgIds.
        assertEquals("100,101,102", new PageCache(lookupPageId).get("hasPermOrgIds"));
    }

    @Test
    public void pickedPersonsAreWrittenIntoTheField() {
        ReportPage page = detailPage();
        page.setValue("con_attmain", 7L);
        // Returns ids 301 and 303 as if they were picked in the person lookup; the field then
        // holds their records and the attendance file is cleared.
        page.back("con_attperson", Arrays.asList(301L, 303L));
        DynamicObjectCollection persons = (DynamicObjectCollection) page.getModel().getValue("con_attperson");
        // The names are sorted because the test does not rely on the order of the picked records.
        assertEquals("[张三(E001), 李四(E002)]", persons.stream().map(p -> p.getString("textname"))
                .sorted().collect(Collectors.toList()).toString());
        assertNull(page.getModel().getValue("con_attmain"));
    }

    @Test
    public void decimalFilterValuesLoseTrailingZeros() {
        ReportPage page = new ReportPage("wtte_accmtrecordreport", new AccmtRecordRptPlugin(), null).open();
        page.setValue("con_minvalue", new BigDecimal("8.500"));
        page.setValue("con_maxvalue", new BigDecimal("100.00"));
        // 8.500 is shown as 8.5 and 100.00 as 100; stripping the zeros alone would give 1E+2, so
        // the text uses the plain form.
        assertEquals("con_minvalue：8.5; con_maxvalue：100", page.filterText());
    }

    @Test
    public void archiveComboRoutesTheQueryToTheArchive() {
        ReportPage page = detailPage();
        page.setValue("con_org", 101L);
        page.setValue("con_attperiod", 501L);
        // Period 501 for org 101 returns no rows from the live data, but after arc2025 is chosen
        // the same query returns one row, for attmain 1003.
        assertTrue(page.query());
        assertTrue(page.getRows().isEmpty());
        page.setValue(ARCHIVE_COMBO_KEY, "arc2025");
        assertTrue(page.query());
        assertEquals(1, page.getRows().size());
        assertEquals(1003L, page.getRows().get(0).getLong("attmain"));
    }
}
