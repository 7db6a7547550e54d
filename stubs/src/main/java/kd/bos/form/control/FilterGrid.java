// Stand-in for the platform: the filter grid of a report page.
package kd.bos.form.control;

public class FilterGrid extends Control {
    private String entityNumber;
    private String schemeKey;
    private String width;

    public FilterGrid(String key) { super(key); }

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public void setSchemeKey(String schemeKey) { this.schemeKey = schemeKey; }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
}
