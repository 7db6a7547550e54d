// Stand-in for the platform: the event after a field's value changed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.FieldProperty;

public class PropertyChangedArgs extends EventObject {
    private final FieldProperty property;

    public PropertyChangedArgs(Object source, FieldProperty property) {
        super(source);
        this.property = property;
    }

    public FieldProperty getProperty() { return property; }
}
