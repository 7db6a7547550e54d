// Stand-in for the platform: a list of data entities.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

/** A list of {@link DynamicObject}. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<? extends DynamicObject> items) {
        super(items);
    }
}
