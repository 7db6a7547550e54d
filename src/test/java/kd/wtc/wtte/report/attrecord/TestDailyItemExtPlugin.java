/*
 * Extension of the detail items report that, while the static flag on is set, replaces the base
 * and detail sort strings and adds a valuelong filter of at most 8 to the detail filters; when the
 * flag is off each method returns its argument unchanged.
 */
package kd.wtc.wtte.report.attrecord;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtte.business.attrecord.report.AttRecordDailyItemRptExtPlugin;

/** A customer's extension of the detail items report, registered in META-INF/services; active while {@link #on}. */
public class TestDailyItemExtPlugin implements AttRecordDailyItemRptExtPlugin {
    /**
     * Static and shared by every instance; tests set it, and AttRecordReportTest.clear resets it.
     */
    static boolean on;

    @Override
    public String getBaseSort(String baseSort) {
        return on ? "attfilevid.empnumber desc,owndate desc" : baseSort;
    }

    @Override
    public String getDetailSort(String detailSort) {
        return on ? "attitemnumber desc " : detailSort;
    }

    @Override
    public List<QFilter> getDetailQFilters(List<QFilter> filters, ReportQueryParam queryParam) {
        if (!on) {
            return filters;
        }
        // The list is copied, so the caller's list is left as it was.
        List<QFilter> replaced = new ArrayList<>(filters);
        replaced.add(new QFilter("valuelong", "<=", new BigDecimal(8)));
        return replaced;
    }
}
