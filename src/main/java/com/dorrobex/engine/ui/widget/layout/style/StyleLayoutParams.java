package com.dorrobex.engine.ui.widget.layout.style;

import android.view.ViewGroup;

/**
 * A widget's style in a WidgetGroup: sizes are "N%", "auto" or pixels; position 2 is absolute,
 * placed by left and bottom (null: at the top); alignSelf 2 centres across the flow.
 */
public class StyleLayoutParams extends ViewGroup.LayoutParams {

    public int position, alignSelf, left;
    public Integer bottom;
    public String styleWidth = "auto", styleHeight = "auto", marginTop, marginBottom;

    public StyleLayoutParams(int width, int height) {
        super(width, height);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAlignSelf(int alignSelf) {
        this.alignSelf = alignSelf;
    }

    public void setWidth(String width) {
        styleWidth = width;
    }

    public void setHeight(String height) {
        styleHeight = height;
    }

    public void setHeightPixels(float pixels) {
        styleHeight = String.valueOf(pixels);
    }

    public void setMarginTop(String marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(String marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
