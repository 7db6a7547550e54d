/*
 * Tests the quota summary report end to end on qtsummary.sql. Before each test, load reloads the
 * fixture, opens wtte_qtsummary with its form and list plugins and sets the organization to 101;
 * each test then sets its filters, queries and checks rows, columns, drill-down params or tips.
 * Rows are compared as text of the form attfilebo/qtname:ownvalue built by query, and amounts are
 * compared with trailing zeros stripped. open clicks a cell and insists that exactly one form was
 * shown, so tests clear the shown forms between drill-downs. After each test, clear removes the
 * batch size and permission properties that tests set.
 */
package kd.wtc.wtte.report.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import standin.Db;
import standin.ReportPage;

/** The quota summary report on qtsummary.sql. */
public class QTSummaryReportTest {
    /**
     * Built again before every test, so clicks, tips and shown forms never carry over from one
     * test to the next.
     */
    private ReportPage page;

    @Before
    public void load() {
        Db.load("src/test/resources/qtsummary.sql");
        page = new ReportPage("wtte_qtsummary", new QTSummaryRFPlugin(), new QTSummaryRFListPlugin()).open();
        page.setValue("con_org", 101L);
    }

    @After
    public void clear() {
        System.clearProperty("kd.wtc.wtte.attreport.qtReportBatchSize");
        System.clearProperty("kd.perm.deny");
        System.clearProperty("kd.perm.orgs");
    }

    /**
     * Gives 1 June of the year, for example 2025-06-01 for year(2025); the year filters take a
     * date.
     */
    private static Date year(int y) {
        return Date.valueOf(y + "-06-01");
    }

    /** Each row as file/type:ownvalue. */
    private String query() {
        // Fails the test if the pre-query check refuses, instead of yielding empty text; an empty
        // string therefore means the query ran and returned no rows.
        assertTrue(page.query());
        return page.getRows().stream().map(r -> r.getLong("attfilebo") + "/" + r.getLong("qtname") + ":"
                + r.getBigDecimal("ownvalue").stripTrailingZeros().toPlainString()).collect(Collectors.joining(","));
    }

    private String amount(int row, String field) {
        return page.getRows().get(row).getBigDecimal(field).stripTrailingZeros().toPlainString();
    }

    private Map<String, Object> open(int row, String field) {
        page.click(row, field);
        List<FormShowParameter> forms = page.getShownForms();
        // On failure the message shows the tips, which tell why a click opened no form.
        assertEquals(page.getTips().toString(), 1, forms.size());
        return forms.get(0).getCustomParams();
    }

    /**
     * Detail id lists are compared as sets because their order is not part of what is checked.
     */
    private static HashSet<Object> set(Object... ids) {
        return new HashSet<>(List.of(ids));
    }

    @Test
    public void summarisesValidLinesPerFileAndTypeInBatches() {
        // With batch size 1 the query runs in batches of one, yet it gives the same totals as an
        // unbatched run, for example 15 for file 301 and type 801.
        System.setProperty("kd.wtc.wtte.attreport.qtReportBatchSize", "1");
        page.setValue("con_useyear", year(2025));
        assertEquals("301/801:15,301/802:8,303/801:6", query());
        assertEquals(1, page.getQueryParam().byBatchInfo().getCountPerBatch());
        // The file column shows the name with the number in brackets.
        assertEquals("张三(E001)", page.getRows().get(0).getString("attfilebo.textname"));
        assertEquals("6", amount(0, "usedvalue"));
    }

    @Test
    public void registeredExtensionReplacesQuery() {
        page.setValue("con_useyear", year(2025));
        // TypeFilterExtPlugin reads this custom param and adds a qttype filter, so only type 802
        // remains.
        page.param("onlytype", "802");
        assertEquals("301/802:8", query());
    }

    @Test
    public void clickOpensDetailFormWithIds() {
        page.setValue("con_useyear", year(2025));
        query();
        page.click(0, "usedvalue");
        FormShowParameter form = page.getShownForms().get(0);
        assertEquals("wtte_useddetail", form.getFormId());
        Map<String, Object> params = form.getCustomParams();
        assertEquals(set(30102L, 30105L), new HashSet<>((List<?>) params.get("detailIds")));
        assertEquals(Map.of(30001L, 30102L, 30002L, 30105L), params.get("lineToDetailMap"));
        assertEquals("usedvalue", params.get("fieldName"));
        assertEquals("2", params.get("querytype"));
        assertEquals(year(2025), params.get("year"));
    }

    @Test
    public void columnsFrozenOrHidden() {
        page.setValue("con_useyear", year(2025));
        query();
        Map<String, ReportColumn> cols = page.getColumns().stream().filter(c -> c instanceof ReportColumn)
                .collect(Collectors.toMap(AbstractReportColumn::getFieldKey, c -> (ReportColumn) c));
        assertTrue(cols.get("attfilebo").isFreeze() && cols.get("qtname").isFreeze());
        assertTrue(cols.get("invalidvalue").isHide() && cols.get("canbeodinvlidvalue").isHide() && cols.get("settlementvalue").isHide());
        assertFalse(cols.get("ownvalue").isFreeze() || cols.get("ownvalue").isHide());
    }

    @Test
    public void yearOverlap() {
        page.setValue("con_useyear", year(2024));
        assertEquals("301/801:5,303/802:50", query());
        // the amount's details are those of the year's lines too
        assertEquals(List.of(30105L), open(0, "usedvalue").get("detailIds"));
        page.setValue("con_useyear", null);
        page.setValue("con_genyear", year(2025));
        assertEquals("301/801:10,301/802:8,303/801:6", query());
    }

    @Test
    public void filtersNarrowLines() {
        // Org 102 is chosen but only 101 is permitted, so row 304, which appears in
        // clicksRefusedWithTip, is missing here.
        System.setProperty("kd.perm.orgs", "101");
        page.setValue("con_multorg", List.of(101L, 102L));
        page.setValue("con_useyear", year(2025));
        assertEquals("301/801:15,301/802:8,303/801:6", query());
        // Restricting to type 801 removes 301/802.
        page.setValue("con_qttype", List.of(801L));
        assertEquals("301/801:15,303/801:6", query());
        // listed through its version 301, file 301 sums and opens the lines of both its versions
        page.setValue("con_adminorg", List.of(112L));
        assertEquals("301/801:15,303/801:6", query());
        assertEquals("6", amount(0, "usedvalue"));
        assertEquals(set(30102L, 30105L), new HashSet<>((List<?>) open(0, "usedvalue").get("detailIds")));
        // Employee group 151 leaves only file 303; adding person 301 as well matches no line, so
        // the filters combine.
        page.setValue("con_empgroup", List.of(151L));
        assertEquals("303/801:6", query());
        page.setValue("con_attperson", List.of(301L));
        assertEquals("", query());
    }

    @Test
    public void mergedAmounts() {
        page.setValue("con_useyear", year(2025));
        query();
        assertEquals(List.of("4.5", "5", "0.5", "1"), List.of(amount(0, "pastvalue"), amount(0, "cdedvalue"),
                amount(0, "invalidodvalue"), amount(0, "invalidvalue")));
    }

    @Test
    public void carryDownColumnsTakeIdsFromCarryRecords() {
        page.setValue("con_useyear", year(2025));
        query();
        // an empty invalid, convertible or settlement amount counts as zero
        List.of("invalidvalue", "canbeodinvlidvalue", "settlementvalue").forEach(f -> page.getRows().get(0).set(f, null));
        Map<String, Object> past = open(0, "pastvalue");
        assertEquals(set(30108L, 30103L, 30107L, 30111L), new HashSet<>((List<?>) past.get("detailIds")));
        assertEquals(Map.of(30001L, 30107L, 30002L, 30111L), past.get("lineToDetailMap"));
        // Cleared because open expects exactly one shown form.
        page.getShownForms().clear();
        assertEquals(set(30109L, 30110L, 30112L), new HashSet<>((List<?>) open(0, "cdedvalue").get("detailIds")));
        page.getShownForms().clear();
        assertEquals(List.of(30108L), open(0, "invalidodvalue").get("detailIds"));
    }

    @Test
    public void frozenAmountWithoutDetailAndFileNameOpen() {
        page.setValue("con_useyear", year(2025));
        query();
        assertTrue(((List<?>) open(1, "freezevalue").get("detailIds")).contains(Long.MIN_VALUE));
        page.click(0, "attfilebo");
        BillShowParameter file = (BillShowParameter) page.getShownForms().get(1);
        assertEquals(List.of("wtp_attfilebase", 301L), List.of(file.getFormId(), file.getPkId()));
    }

    @Test
    public void clicksRefusedWithTip() {
        page.setValue("con_multorg", List.of(101L, 102L));
        page.setValue("con_useyear", year(2025));
        assertEquals("301/801:15,301/802:8,303/801:6,304/801:3", query());
        page.click(2, "ownvalue");
        page.click(1, "invalidodvalue");
        page.click(3, "usedvalue");
        System.setProperty("kd.perm.deny", "wtte_qtsummary");
        page.click(0, "usedvalue");
        assertEquals(List.of("定额核算未生成此数据，无法跳转。", "未存储到透支失效时长的考勤项目中，无法查看核算详情。",
                "数据已发生变更，请刷新列表。", "无“定额汇总”的“查询”权限，请联系管理员。"), page.getTips());
        assertTrue(page.getShownForms().isEmpty());
    }

    @Test
    public void lookupsOfferValuesOfPermittedOrgsLines() {
        System.setProperty("kd.perm.orgs", "102");
        assertEquals("[id in [304]]", page.f7("con_attperson").getCustomQFilters().toString());
        assertEquals("number in [EG01]", page.f7("con_empgroup").getCustomQFilters().get(0).toString());
    }
}
