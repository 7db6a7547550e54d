// Stand-in for the platform: a field's edit control.
package kd.bos.form.field;

import kd.bos.entity.datamodel.FieldProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private final FieldProperty property;

    public FieldEdit(String key, FieldProperty property) {
        super(key);
        this.property = property;
    }

    public FieldProperty getProperty() { return property; }
}
