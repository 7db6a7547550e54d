// Stand-in for the platform: the filter values of a report query.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** The filter fields' values, in order; a typed getter answers null when the value is not of its type. */
public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() { return filterItems; }

    public void addFilterItem(String propName, Object value) { filterItems.add(new FilterItemInfo(propName, value)); }

    /** The value of that field (the last one added), or null. */
    public Object getValue(String propName) {
        Object v = null;
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                v = item.getValue();
            }
        }
        return v;
    }

    public DynamicObject getDynamicObject(String propName) {
        Object v = getValue(propName);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        Object v = getValue(propName);
        return v instanceof DynamicObjectCollection ? (DynamicObjectCollection) v : null;
    }

    public Date getDate(String propName) {
        Object v = getValue(propName);
        return v instanceof Date ? (Date) v : null;
    }

    public String getString(String propName) {
        Object v = getValue(propName);
        return v == null ? null : v.toString();
    }
}
