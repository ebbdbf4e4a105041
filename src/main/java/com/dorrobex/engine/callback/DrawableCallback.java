/*
 * ImageLoader delivers a decoded image here on the main thread.
 */
package com.dorrobex.engine.callback;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onLoaded(Drawable drawable);
}
