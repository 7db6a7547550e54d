/*
 * Checks the rules behind the filter checks and lookups of several report form plugins: date pairs
 * and their order, period or dates, the value range, quota years, and org permission on lookup
 * fields. tips builds a FilterInfo from key, value pairs, calls verifyQuery directly on a page
 * that is built but never opened, and asserts that a false result comes with at least one tip. The
 * permission test sets the kd.perm properties one after another, each narrowing the lookups
 * further, and BaseSqlTest clears them after each test.
 */
package kd.wtc.wtte.report.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.wtc.wtte.report.accmt.AccmtPeriodRptPlugin;
import kd.wtc.wtte.report.attrecord.AccmtRecordRptPlugin;
import kd.wtc.wtte.report.attrecord.AttRecordNewRFPlugin;
import kd.wtc.wtte.report.quota.QTSummaryRFPlugin;
import standin.ReportPage;

/** The rules under the filter checks and lookups: date order, value range, years, permission. */
public class ReportFilterRulesTest extends BaseSqlTest {

    /** The tips of verifyQuery on a new page, filter given as key, value pairs; false comes with a tip. */
    private static List<String> tips(String formId, AbstractReportFormPlugin plugin, Object... items) {
        // The page is built but not opened and has no list plugin; its tips are whatever
        // verifyQuery reported.
        ReportPage page = new ReportPage(formId, plugin, null);
        FilterInfo filter = new FilterInfo();
        // Items are read in pairs, so an odd count would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < items.length; i += 2) {
            filter.addFilterItem((String) items[i], items[i + 1]);
        }
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        boolean passed = plugin.verifyQuery(param);
        // Ties the result to the tips: true with no tip, false with at least one.
        assertEquals(passed, page.getTips().isEmpty());
        return page.getTips();
    }

    @Test
    public void dateOrder() {
        DynamicObject org = new DynamicObject(101L);
        Date march1 = Date.valueOf("2026-03-01");
        Date march5 = Date.valueOf("2026-03-05");
        String daily = "wtte_accmtrecordreport";
        String period = "wtte_accmtperiodreport";
        assertEquals(Arrays.asList("“归属日期”的开始日期和结束日期需同时填写。"), tips(daily, new AccmtRecordRptPlugin(),
                "con_org", org, "con_begindate", march1));
        assertEquals(Arrays.asList("“归属日期”的开始日期不能晚于结束日期。"), tips(period, new AccmtPeriodRptPlugin(),
                "con_org", org, "con_begindate", march5, "con_enddate", march1));
        assertEquals(Collections.emptyList(), tips(daily, new AccmtRecordRptPlugin(),
                "con_org", org, "con_begindate", march1, "con_enddate", march1));
        assertEquals(Collections.emptyList(), tips(period, new AccmtPeriodRptPlugin(), "con_org", org));

        // On an opened page, a begin date later than the end date is cleared, and the end date is
        // kept.
        ReportPage detail = new ReportPage("wtte_recordreport", new AttRecordNewRFPlugin(), null).open();
        detail.setValue("con_enddate", march1);
        detail.setValue("con_begindate", march5);
        assertNull(detail.getModel().getValue("con_begindate"));
        assertEquals(march1, detail.getModel().getValue("con_enddate"));
    }

    @Test
    public void periodOrBothDatesAndValueRange() {
        DynamicObject org = new DynamicObject(101L);
        DynamicObject period = new DynamicObject(502L);
        String detail = "wtte_recordreport";
        // A begin date alone, with neither a period nor an end date, fails with the
        // period-or-dates tip.
        assertEquals(Arrays.asList("“考勤期间”和“归属日期”至少填一个。"), tips(detail, new AttRecordNewRFPlugin(),
                "con_org", org, "con_begindate", Date.valueOf("2026-03-01")));
        // With value mode 3 a max below the min fails while equal bounds pass; mode 1 passes with
        // the same reversed bounds, so the range check applies in mode 3 only.
        assertEquals(Arrays.asList("最大值应大于或等于最小值。"), tips(detail, new AttRecordNewRFPlugin(),
                "con_org", org, "con_attperiod", period, "con_value", "3", "con_minvalue", "5", "con_maxvalue", "3"));
        assertEquals(Collections.emptyList(), tips(detail, new AttRecordNewRFPlugin(),
                "con_org", org, "con_attperiod", period, "con_value", "3", "con_minvalue", "5", "con_maxvalue", "5"));
        assertEquals(Collections.emptyList(), tips(detail, new AttRecordNewRFPlugin(),
                "con_org", org, "con_attperiod", period, "con_value", "1", "con_minvalue", "5", "con_maxvalue", "3"));
    }

    @Test
    public void quotaNeedsAnOrgAndExactlyOneYear() {
        Date year = Date.valueOf("2026-01-01");
        DynamicObject org = new DynamicObject(101L);
        String quota = "wtte_qtsummary";
        // With a use year but no org, only the org tip is shown.
        assertEquals(Arrays.asList("请选择组织。"), tips(quota, new QTSummaryRFPlugin(), "con_useyear", year));
        assertEquals(Arrays.asList("“生成年份”和“使用年份”至少1项必填。"), tips(quota, new QTSummaryRFPlugin(), "con_org", org));
        assertEquals(Arrays.asList("“生成年份”和“使用年份”只能保留1项。"), tips(quota, new QTSummaryRFPlugin(),
                "con_org", org, "con_useyear", year, "con_genyear", year));
        // An org given through con_multorg meets the org rule, and a generation year on its own
        // counts as one year.
        assertEquals(Collections.emptyList(), tips(quota, new QTSummaryRFPlugin(),
                "con_multorg", new DynamicObjectCollection(Collections.singletonList(org)), "con_genyear", year));
    }

    @Test
    public void permissionBranch() {
        // Without permission properties the org lookups get no custom filters, and the employee
        // group lookup gets only its bussinessfield filter.
        ReportPage all = ReportPageJobsTest.detailPage();
        assertTrue(all.f7("con_org").getCustomQFilters().isEmpty());
        assertTrue(all.f7("con_adminorg").getCustomQFilters().isEmpty());
        assertEquals(Arrays.asList("bussinessfield in [1, 2]"), ReportPageJobsTest.filters(all.f7("con_empgroup")));
        ReportPage quotaAll = new ReportPage("wtte_qtsummary", new QTSummaryRFPlugin(), null).open();
        assertTrue(quotaAll.f7("con_multorg").getCustomQFilters().isEmpty());

        // Permitting only org 102 adds a number filter to the employee group lookup, narrows
        // bussinessfield to 1, and limits con_multorg to id 102.
        System.setProperty("kd.perm.orgs", "102");
        assertEquals(Arrays.asList("number in [EG01]", "bussinessfield in [1]"), ReportPageJobsTest.filters(all.f7("con_empgroup")));
        assertEquals(Arrays.asList("id in [102]"), ReportPageJobsTest.filters(quotaAll.f7("con_multorg")));

        // Denying wtte_attrecordbase leaves the org and person lookups with an empty id list.
        System.setProperty("kd.perm.deny", "wtte_attrecordbase");
        assertEquals(Arrays.asList("id in []"), ReportPageJobsTest.filters(all.f7("con_org")));
        assertEquals(Arrays.asList("id in []"), ReportPageJobsTest.filters(all.f7("con_attperson")));
    }
}
