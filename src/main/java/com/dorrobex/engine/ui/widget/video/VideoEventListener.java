package com.dorrobex.engine.ui.widget.video;

/**
 * What the video widget tells its caller. Times are in seconds.
 */
public interface VideoEventListener {
    void onPlay();

    void onPause();

    void onError();

    void onWaiting();

    void onEnded();

    void onTimeUpdate(int current, int duration);

    void onInfoUpdate(int position, int duration, int bufferedPercent);

    void onStatusChanged(int status);
}
