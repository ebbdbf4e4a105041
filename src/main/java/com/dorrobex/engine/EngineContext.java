/*
 * Wraps the host Context and owns one ImageLoader built on this wrapper, so widgets sharing this
 * context reach the same loader.
 */
package com.dorrobex.engine;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The Context engine widgets are built on.
 */
public class EngineContext extends ContextWrapper {

    private final ImageLoader imageLoader = new ImageLoader(this);

    public EngineContext(Context base) {
        super(base);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
