package com.dorrobex.engine.ui.widget.video;

/**
 * Each change of state is told once; onPlayerState gives its ordinal first.
 */
public interface StateListener {
    void onPlayerState(int state);

    void onStateChanged(PlayState state);

    void onPlayStarted();

    void onPlayPaused();
}
