// Stand-in for the platform: how a page opens.
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;

    public ShowType getShowType() { return showType; }
    public void setShowType(ShowType showType) { this.showType = showType; }
    public void setInlineStyleCss(StyleCss css) { }
}
