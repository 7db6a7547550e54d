// Stand-in for the platform: the event that formats a report's filter summary.
package kd.bos.report.events;

import java.util.EventObject;

import kd.bos.entity.report.FilterInfo;

public class FormatShowFilterEvent extends EventObject {
    private final FilterInfo filter;
    private String formatedFilterString;

    public FormatShowFilterEvent(Object source, FilterInfo filter, String text) {
        super(source);
        this.filter = filter;
        this.formatedFilterString = text;
    }

    public FilterInfo getFilter() { return filter; }
    public String getFormatedFilterString() { return formatedFilterString; }
    public void setFormatedFilterString(String text) { this.formatedFilterString = text; }
}
