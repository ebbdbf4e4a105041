package com.dorrobex.engine.ui.widget.video;

/**
 * STALE is buffering while playing; STOP is stopped at the start.
 */
public enum PlayState {
    EMPTY, PLAY, PAUSE, FAIL, STALE, FINISH, STOP
}
