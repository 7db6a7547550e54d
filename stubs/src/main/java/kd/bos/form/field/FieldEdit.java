// Stand-in for the platform: a field's edit control.
package kd.bos.form.field;

import kd.bos.entity.datamodel.FieldProperty;

public class FieldEdit {
    private final FieldProperty property;

    public FieldEdit(FieldProperty property) {
        this.property = property;
    }

    public FieldProperty getProperty() { return property; }
}
