// Stand-in for the platform: the base of a report page's form plug-in.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.report.IReportView;
import kd.bos.report.events.FormatShowFilterEvent;

/** Reacts to a report page's events; every handler does nothing unless overridden. */
public abstract class AbstractReportFormPlugin {
    private IReportView view;

    /** Set by the page that loads the plug-in. */
    public void setView(IReportView view) { this.view = view; }
    public IReportView getView() { return view; }
    public IDataModel getModel() { return view.getModel(); }
    public <T> T getControl(String key) { return view.getControl(key); }
    public IPageCache getPageCache() { return view.getPageCache(); }

    public void preOpenForm(PreOpenFormEventArgs e) { }
    public void registerListener(EventObject e) { }
    public void initialize() { }
    public void afterCreateNewData(EventObject e) { }
    public void afterBindData(EventObject e) { }
    public void propertyChanged(PropertyChangedArgs e) { }
    public void closedCallBack(ClosedCallBackEvent e) { }
    public void afterDoOperation(AfterDoOperationEventArgs e) { }
    /** False stops the query. */
    public boolean verifyQuery(ReportQueryParam queryParam) { return true; }
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) { }
    public void formatDisplayFilterField(FormatShowFilterEvent e) { }
    /** The data count the page shows after a query; null keeps the page's own count. */
    public Integer resetDataCount() { return null; }
}
