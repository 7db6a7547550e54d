// Stand-in for the platform: the filter grid of a report page.
package kd.bos.form.control;

public class FilterGrid {
    private String entityNumber;

    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public void setSchemeKey(String schemeKey) { }
    public void setWidth(String width) { }
}
