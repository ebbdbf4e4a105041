/*
 * Receives ControlBar's play and full-screen requests; acting on them is up to the listener.
 */
package com.dorrobex.engine.ui.widget.video.control;

public interface ControlListener {
    void onPlayRequested();

    void onFullScreen(boolean isFullScreen);
}
