package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the hybrid-app host's page view: the page a module is bound to.
 */
public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
