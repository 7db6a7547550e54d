// Stand-in for the platform: size of a page opened inline.
package kd.bos.form;

public class StyleCss {
    public void setWidth(String width) { }
    public void setHeight(String height) { }
}
