// Stand-in for the platform: the result list of a report page.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/** Holds the rows of the last query and tells its listeners of row and hyperlink clicks. */
public class ReportList {
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowListeners = new ArrayList<>();
    private final Model model = new Model();

    public void addHyperClickListener(HyperLinkClickListener l) { hyperListeners.add(l); }
    public void addRowClickListener(RowClickEventListener l) { rowListeners.add(l); }
    public Model getReportModel() { return model; }
    public Model getAbstractReportModel() { return model; }

    /** Keeps the rows and the query they came from. */
    public void setData(DynamicObjectCollection rows, ReportQueryParam queryParam) {
        model.rows = rows;
        model.queryParam = queryParam;
    }

    /** Clicks row (from 0) on field: entryRowClick, then hyperLinkClick with that row's data. */
    public void click(int row, String field) {
        for (RowClickEventListener l : rowListeners) {
            l.entryRowClick(new RowClickEvent(this, row));
        }
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, field, model.getRowData(row));
        for (HyperLinkClickListener l : hyperListeners) {
            l.hyperLinkClick(event);
        }
    }

    /** The list's rows and query. */
    public static class Model {
        private DynamicObjectCollection rows = new DynamicObjectCollection();
        private ReportQueryParam queryParam;

        /** The row at that index (from 0), or null. */
        public DynamicObject getRowData(int row) { return row >= 0 && row < rows.size() ? rows.get(row) : null; }
        public ReportQueryParam getReportQueryParam() { return queryParam; }
        public DynamicObjectCollection getRows() { return rows; }
    }
}
