/*
 * Two equal-width buttons on a translucent black strip: one pauses the linked player or asks the
 * ControlListener to play, the other asks to toggle full screen. Labels are redrawn by update,
 * which VideoSurfaceView calls on each state and full-screen change. Pausing is the only thing the
 * bar does to the player directly.
 */
package com.dorrobex.engine.ui.widget.video.control;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrobex.engine.ui.widget.video.VideoSurfaceView;

/**
 * The bar over the video: play/pause and full screen, in step with the player linked to it.
 */
public class ControlBar extends LinearLayout implements View.OnClickListener {

    private final Button playButton = new Button(getContext());
    private final Button fullScreenButton = new Button(getContext());
    private ControlListener listener;
    private VideoSurfaceView player;

    public ControlBar(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        // Weight 1 with zero width splits the bar's width evenly between the two buttons.
        for (Button button : new Button[] {playButton, fullScreenButton}) {
            button.setOnClickListener(this);
            addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        update();
    }

    public void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    public void setPlayer(VideoSurfaceView player) {
        this.player = player;
        update();
    }

    public void update() {
        // With no player linked, the labels read Play and Full screen.
        playButton.setText(player != null && player.isPlaying() ? "Pause" : "Play");
        fullScreenButton.setText(player != null && player.isFullScreen() ? "Exit full screen" : "Full screen");
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        // Pausing needs no listener; play and full screen are only requests, dropped when no
        // listener is set. A STALE player counts as not playing, so this button then asks for
        // play.
        if (view == playButton && player != null && player.isPlaying()) {
            player.setPlaying(false);
        } else if (listener == null) {
            return;
        } else if (view == playButton) {
            listener.onPlayRequested();
        } else {
            // Asks for the opposite of the player's full-screen flag; with no player it asks for
            // true.
            listener.onFullScreen(!(player != null && player.isFullScreen()));
        }
    }
}
