/*
 * Measures each child from its StyleLayoutParams against the full size offered, and takes that
 * whole size itself. It then stacks the children not at position 2 from the top, letting their
 * "auto" top and bottom margins share the leftover height. Position 2 children are placed by left
 * and bottom over that flow. Every child must carry StyleLayoutParams.
 */
package com.dorrobex.engine.ui.widget.base;

import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.engine.EngineContext;
import com.dorrobex.engine.ui.widget.layout.style.StyleLayoutParams;

/**
 * Lays children in flow top to bottom, "auto" margins sharing the free height; absolute ones over.
 */
public class WidgetGroup extends ViewGroup {

    public WidgetGroup(EngineContext context) {
        super(context);
    }

    public EngineContext getEngineContext() {
        return (EngineContext) getContext();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            StyleLayoutParams params = (StyleLayoutParams) getChildAt(i).getLayoutParams();
            getChildAt(i).measure(spec(params.styleWidth, width), spec(params.styleHeight, height));
        }
        setMeasuredDimension(width, height);
    }

    /**
     * "auto" lets the child take up to the parent size, "N%" is an exact share of it, and anything
     * else is exact pixels; e.g. "25%" of 400 gives exactly 100, "12.6" gives 13, and other text
     * throws NumberFormatException.
     */
    private static int spec(String size, int parent) {
        if (size.equals("auto")) {
            return MeasureSpec.makeMeasureSpec(parent, MeasureSpec.AT_MOST);
        }
        float pixels = size.endsWith("%")
                ? parent * Float.parseFloat(size.substring(0, size.length() - 1)) / 100
                : Float.parseFloat(size);
        return MeasureSpec.makeMeasureSpec(Math.round(pixels), MeasureSpec.EXACTLY);
    }

    /**
     * Any margin other than "auto", null included, adds no space.
     */
    private static int auto(String margin, int size) {
        return "auto".equals(margin) ? size : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int free = b - t;
        int autoMargins = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            StyleLayoutParams params = (StyleLayoutParams) child.getLayoutParams();
            if (params.position != 2) {
                free -= child.getMeasuredHeight();
                autoMargins += auto(params.marginTop, 1) + auto(params.marginBottom, 1);
            }
        }
        // Integer share of the free height, zero when the children overflow; e.g. 300 free over
        // two auto margins gives 150 each.
        int autoMargin = autoMargins > 0 ? Math.max(free, 0) / autoMargins : 0;
        int y = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            StyleLayoutParams params = (StyleLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (params.position == 2) {
                // With no bottom the child sits at the top; otherwise its bottom edge is bottom
                // pixels above the group's, e.g. a group 400 tall, bottom 10 and a child 44 tall
                // give top 346.
                int top = params.bottom == null ? 0 : b - t - params.bottom - height;
                child.layout(params.left, top, params.left + width, top + height);
            } else {
                y += auto(params.marginTop, autoMargin);
                // alignSelf 2 centres the child across the width; other values keep it at the left
                // edge.
                int x = params.alignSelf == 2 ? (r - l - width) / 2 : 0;
                child.layout(x, y, x + width, y + height);
                y += height + auto(params.marginBottom, autoMargin);
            }
        }
    }
}
