// Stand-in for the platform: the event after an operation ran.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(FormOperate source, OperationResult result) {
        super(source);
        this.operationResult = result;
    }

    public OperationResult getOperationResult() { return operationResult; }
}
