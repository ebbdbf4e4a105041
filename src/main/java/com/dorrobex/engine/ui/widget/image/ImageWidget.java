/*
 * An ImageView that engine code builds on an EngineContext; setImage shows the drawable it is
 * given.
 */
package com.dorrobex.engine.ui.widget.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dorrobex.engine.EngineContext;

public class ImageWidget extends ImageView {

    public ImageWidget(EngineContext context) {
        super(context);
    }

    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
