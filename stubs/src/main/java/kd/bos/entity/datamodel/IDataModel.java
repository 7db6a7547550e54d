// Stand-in for the platform: the data model of a page.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    Object getValue(String key);

    /** Sets a field's value; a change fires propertyChanged. */
    void setValue(String key, Object value);

    /** All field values, as one object. */
    DynamicObject getDataEntity();
}
