// Stand-in for the platform: an item of a list's operation column.
package kd.bos.form.operatecol;

import kd.bos.dataentity.entity.LocaleString;

public class OperationColItem {
    private String operationKey;
    private LocaleString operationName;

    public void setId(String id) { }
    public String getOperationKey() { return operationKey; }
    public void setOperationKey(String key) { this.operationKey = key; }
    public LocaleString getOperationName() { return operationName; }
    public void setOperationName(LocaleString name) { this.operationName = name; }
}
