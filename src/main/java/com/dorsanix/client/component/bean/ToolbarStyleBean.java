/*
 * Holds the navigation-bar style a page requests: visibility, colour strings, an alpha, a webviewY
 * offset and a ColorStateList; equals and hashCode cover the same seven fields, so equal styles
 * hash alike.
 */
package com.dorsanix.client.component.bean;

import android.content.res.ColorStateList;

import java.util.Objects;

/** Navigation-bar style a page asks for (configNav); equal when every field is. */
public class ToolbarStyleBean {
    private boolean hidden;
    private String inverseColor;
    private String fontColor;
    private String bgColor;
    private double alpha;
    private int webviewY;
    /**
     * transient, so Java serialization and Gson both skip it, and it has no setter here, yet it
     * still counts in equals and hashCode.
     */
    private transient ColorStateList fontColorStateList;

    public boolean isHidden() { return hidden; }
    public String getInverseColor() { return inverseColor; }
    public String getFontColor() { return fontColor; }
    public String getBgColor() { return bgColor; }
    public double getAlpha() { return alpha; }
    public int getWebviewY() { return webviewY; }
    public ColorStateList getFontColorStateList() { return fontColorStateList; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ToolbarStyleBean)) return false;
        ToolbarStyleBean that = (ToolbarStyleBean) o;
        // Double.compare treats two NaN alphas as equal and 0.0 as different from -0.0, unlike ==.
        return hidden == that.hidden && Double.compare(alpha, that.alpha) == 0 && webviewY == that.webviewY
                && Objects.equals(inverseColor, that.inverseColor) && Objects.equals(fontColor, that.fontColor)
                && Objects.equals(bgColor, that.bgColor) && Objects.equals(fontColorStateList, that.fontColorStateList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hidden, inverseColor, fontColor, bgColor, alpha, webviewY, fontColorStateList);
    }
}
