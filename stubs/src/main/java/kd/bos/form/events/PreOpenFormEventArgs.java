// Stand-in for the platform: the event before a page opens.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    public PreOpenFormEventArgs(FormShowParameter parameter) { super(parameter); }

    public FormShowParameter getFormShowParameter() { return (FormShowParameter) getSource(); }
}
