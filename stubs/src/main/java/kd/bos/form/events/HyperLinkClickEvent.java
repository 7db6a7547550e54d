// Stand-in for the platform: a click on a hyperlink cell of a list.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** The field clicked and its row's data (null when there is no such row). */
public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;
    private final DynamicObject rowData;

    public HyperLinkClickEvent(Object source, String fieldName, DynamicObject rowData) {
        super(source);
        this.fieldName = fieldName;
        this.rowData = rowData;
    }

    public String getFieldName() { return fieldName; }
    public DynamicObject getRowData() { return rowData; }
}
