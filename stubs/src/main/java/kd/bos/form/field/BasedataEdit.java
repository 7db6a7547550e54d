// Stand-in for the platform: a basedata field with a lookup.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.FieldProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/** A basedata field; its lookup (F7) tells its listeners before it opens. */
public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(FieldProperty property) { super(property); }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { listeners.add(listener); }

    /** Fires beforeF7Select on every listener, in the order they were added. */
    public void fireBeforeF7Select(BeforeF7SelectEvent event) {
        for (BeforeF7SelectListener l : listeners) {
            l.beforeF7Select(event);
        }
    }
}
