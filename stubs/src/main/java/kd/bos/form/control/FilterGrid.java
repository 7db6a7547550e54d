// Stand-in for the platform: the filter grid of a report page.
package kd.bos.form.control;

public class FilterGrid {
    private String entityNumber;
    private String width;

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public void setSchemeKey(String schemeKey) { }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = width; }
}
