// Stand-in for the platform: what a page is opened with.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String appId;
    private String pageId;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    /** The app whose rights are checked: the custom param checkRightAppId, else the page's app. */
    public String getCheckRightAppId() {
        Object app = customParams.get("checkRightAppId");
        return app == null ? appId : app.toString();
    }
    public String getPageId() { return pageId; }
    public void setPageId(String pageId) { this.pageId = pageId; }
    /**
     * The status is dropped in this stub, while the platform's parameter keeps it for the page it
     * opens.
     */
    public void setStatus(OperationStatus status) { }
    public OpenStyle getOpenStyle() { return openStyle; }
    public void setCustomParam(String key, Object value) { customParams.put(key, value); }
    public void setCustomParams(Map<String, Object> params) { customParams.putAll(params); }
    public Map<String, Object> getCustomParams() { return customParams; }
}
