// Stand-in for the platform: a data column of a report list.
package kd.bos.entity.report;

import kd.bos.entity.format.FormatObject;

public class ReportColumn extends AbstractReportColumn {
    private String fieldType;
    private int scale;
    private boolean hyperlink;
    private boolean freeze;
    private FormatObject userFormat;

    public String getFieldType() { return fieldType; }
    public void setFieldType(String fieldType) { this.fieldType = fieldType; }
    /**
     * The zero-show flag is dropped in this stub, while the platform's column keeps it for
     * display.
     */
    public void setZeroShow(boolean zeroShow) { }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    public void setHideSingleColumnRow(boolean v) { }
    public boolean isHyperlink() { return hyperlink; }
    public void setHyperlink(boolean hyperlink) { this.hyperlink = hyperlink; }
    public boolean isFreeze() { return freeze; }
    public void setFreeze(boolean freeze) { this.freeze = freeze; }
    public FormatObject getUserFormat() { return userFormat; }
    public void setUserFormat(FormatObject userFormat) { this.userFormat = userFormat; }
}
