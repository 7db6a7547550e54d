// Stand-in for the platform: entity reads of the HR base layer.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Orm;

/** Reads one entity's rows as DynamicObjects. */
public class HRBaseServiceHelper {
    private final String entity;

    public HRBaseServiceHelper(String entity) {
        this.entity = entity;
    }

    /** The row with that id, or null. */
    public DynamicObject queryOriginalOne(String selects, Object pk) {
        DynamicObject[] rows = Orm.queryObjects(entity, selects, new QFilter[]{new QFilter("id", "=", pk)}, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(String selects, QFilter[] filters) {
        return Orm.queryObjects(entity, selects, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selects, QFilter[] filters) {
        return Orm.queryObjects(entity, selects, filters, null);
    }
}
