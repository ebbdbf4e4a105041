/*
 * Combines a poster image, a video surface created on first use, and a control bar into one view
 * group that is driven by setters and playback calls. Each setter stores its value in a field and
 * forwards it to the surface only if the surface already exists. play() reaches setUpPlayer, which
 * builds the surface, applies every stored setting, registers this object as its listener, links
 * the control bar and opens the stored URI. Callbacks from the surface are passed on to a
 * VideoEventListener. Control-bar requests go to an external ControlListener when one is set;
 * otherwise a play request starts playback here. destroy() drops the surface and clears prepared,
 * so the next play() builds and configures a new one.
 */
package com.dorrobex.engine.ui.widget.video;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.dorrobex.engine.EngineContext;
import com.dorrobex.engine.callback.DrawableCallback;
import com.dorrobex.engine.ui.widget.base.WidgetGroup;
import com.dorrobex.engine.ui.widget.image.ImageWidget;
import com.dorrobex.engine.ui.widget.layout.style.StyleLayoutParams;
import com.dorrobex.engine.ui.widget.video.control.ControlBar;
import com.dorrobex.engine.ui.widget.video.control.ControlListener;
import com.dorrobex.engine.util.UnitUtil;
import com.deepe.core.image.ImageRequest;

import java.util.HashMap;
import java.util.Map;

class VideoPlayerView extends WidgetGroup implements
        ControlListener, VideoSurfaceView.InfoListener, VideoSurfaceView.BufferingListener,
        VideoSurfaceView.ProgressListener, StateListener {

    /**
     * Null until the first play() and again after destroy(), so every method that forwards to it
     * checks for null first.
     */
    private VideoSurfaceView player;
    /**
     * Fills the whole view and stays GONE until a poster drawable arrives; onStateChanged hides it
     * again on the first PLAY state.
     */
    private ImageWidget posterImage;

    /**
     * Kept so that a URI given before the surface exists can be opened later by setUpPlayer.
     */
    private Uri videoUri;
    /**
     * Set by setUpPlayer and cleared only by destroy(); it stops a second surface from being
     * created while one is attached.
     */
    private boolean prepared;
    private int playbackMode;
    private boolean autoPlay = false;
    private int seekPosition;
    private boolean looping = false;
    private boolean muted = false;
    private boolean overlayEnabled = true;

    /**
     * Created once by updateOverlay and then only added or removed, so the same instance and its
     * listener survive toggling.
     */
    private ControlBar overlay;

    /**
     * When set, this listener takes play and fullscreen requests from the control bar in place of
     * the default handling.
     */
    private ControlListener listener;
    private VideoEventListener playerListener;

    /**
     * Cached only to configure a new surface; getPlaybackRate reads the live rate from the surface
     * instead.
     */
    private float playbackRate = 1;

    // Player implementation type, chosen by API level
    public final static int PLAYER_KIND =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 11 : 6;

    public VideoPlayerView(EngineContext context) {
        super(context);
        initViews();
    }

    private void initViews() {
        posterImage = new ImageWidget(getEngineContext());
        posterImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        StyleLayoutParams params = new StyleLayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setPosition(2);
        params.setWidth("100%");
        params.setHeight("100%");
        posterImage.setLayoutParams(params);
        posterImage.setVisibility(View.GONE);
        addView(posterImage);
    }

    /**
     * The settings are applied before the listeners, the layout and the URI, so the surface is
     * fully configured before it opens any media. It is added at index 0, which puts it before the
     * poster and the control bar in child order.
     */
    private void setUpPlayer() {
        if (!prepared) {
            prepared = true;

            player = VideoSurfaceView.create(getContext());
            player.setLooping(looping);
            player.setMuted(muted);
            player.setPlaybackMode(playbackMode);
            player.setPlaybackRate(playbackRate);
            // The seek is applied even when seekPosition is still 0, unlike setSeekPosition, which
            // forwards only positive values.
            player.seekTo(seekPosition);
            player.setAutoPlay(autoPlay);
            player.setInfoListener(this);
            player.setStateListener(this);
            player.setProgressListener(this);
            player.setBufferingListener(this);

            player.setZOrderOnTop(true);
            player.setZOrderMediaOverlay(true);

            StyleLayoutParams params = new StyleLayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setAlignSelf(2);
            params.setWidth("100%");
            params.setHeight("auto");
            params.setMarginTop("auto");
            params.setMarginBottom("auto");
            player.setLayoutParams(params);

            addView(player, 0);

            // Earlier updateOverlay calls returned before linking because player was null; this
            // call attaches the bar to the new surface.
            updateOverlay(overlayEnabled);

            // setVideoUri opens a URI only when prepared, so a URI set before the first play is
            // opened here.
            if (videoUri != null) {
                openUri(videoUri);
            }
        }
    }

    /**
     * Loading is asynchronous, and the poster becomes visible only inside onLoaded, after a
     * drawable has arrived.
     */
    private void loadPoster(String url) {
        ImageRequest request = ImageRequest.fromUrl(url);
        getEngineContext().getImageLoader().load(request, new DrawableCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                posterImage.setImage(drawable);
                posterImage.setVisibility(VISIBLE);
            }
        });
    }

    private void openUri(Uri uri) {
        Map<String, String> headers = new HashMap<>();
        // The referer header carries the full string form of the same URI that is being opened.
        headers.put("referer", uri.toString());
        player.setVideoUri(uri, headers);
    }

    /**
     * updateOverlay is called from setOverlayEnabled, from setUpPlayer and after the view is
     * attached. Without a surface it only adds or removes the bar and returns early; setUpPlayer
     * calls it again to link the bar.
     */
    private void updateOverlay(boolean enabled) {
        if (overlay == null) {
            overlay = new ControlBar(getContext());
            StyleLayoutParams params = new StyleLayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setWidth("100%");
            params.setHeightPixels(UnitUtil.dpToPx(44));
            params.setPosition(2);
            params.setLeft(0);
            params.setBottom(0);
            overlay.setLayoutParams(params);
        }

        if (!enabled) {
            removeView(overlay);
            if (player == null) return;
            player.setControlBar(null);
        } else {
            // The parent check keeps repeated enable calls from adding the bar twice or
            // registering the listener again.
            if (overlay.getParent() == null) {
                addView(overlay);
                overlay.setControlListener(this);
            }
            if (player == null) return;
            player.setControlBar(overlay);
        }
    }

    public final void setPlaybackRate(float playbackRate) {
        // An unchanged rate is not forwarded to the surface.
        if (this.playbackRate == playbackRate) return;
        this.playbackRate = playbackRate;
        if (player != null) {
            player.setPlaybackRate(playbackRate);
        }
    }

    @Override
    public void onPlayerState(int state) {

    }

    @Override
    public void onPlayStarted() {
        // Start and pause events are routed through onStateChanged, so poster hiding and listener
        // dispatch share one path.
        onStateChanged(PlayState.PLAY);
    }

    @Override
    public void onPlayPaused() {
        onStateChanged(PlayState.PAUSE);
    }

    @Override
    public void onPlaybackInfo(int position, int duration, int percent) {
        if (playerListener != null) {
            playerListener.onInfoUpdate(position, duration, percent);
        }
    }

    /**
     * A null URI, or one equal to the current URI, is ignored, so autoplay is not triggered again.
     * With autoPlay on and no surface yet, openUri is skipped here; play() then builds the
     * surface, and setUpPlayer opens the URI exactly once.
     */
    public final void setVideoUri(Uri uri) {
        if (uri == null) return;
        if (!uri.equals(videoUri)) {
            videoUri = uri;
            if (prepared) {
                openUri(uri);
            }
            if (autoPlay) {
                play();
            }
        }
    }

    public final void setControlListener(ControlListener listener) {
        this.listener = listener;
    }

    public final void setEventListener(VideoEventListener playerListener) {
        this.playerListener = playerListener;
    }

    @Override
    public void onStateChanged(PlayState state) {
        // Only PLAY hides the poster, so a poster that loads after playback has started stays
        // visible until the next PLAY.
        if ((state == PlayState.PLAY) && posterImage.isShown()) {
            posterImage.setVisibility(View.GONE);
        }

        if (playerListener == null) return;

        // States not listed here, such as EMPTY, produce no callback.
        switch (state) {
            case PAUSE:
                playerListener.onPause();
                break;
            case PLAY:
                playerListener.onPlay();
                break;
            case FAIL:
                playerListener.onError();
                break;
            case STALE:
                playerListener.onWaiting();
                break;
            case FINISH:
                playerListener.onEnded();
                break;
        }
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (this.player != null) {
            this.player.setAutoPlay(autoPlay);
        }
        // Turning autoPlay on starts playback at once through play(), which creates the surface if
        // there is none yet.
        if (this.autoPlay) {
            play();
        }
    }

    public final boolean isOverlayEnabled() {
        return overlayEnabled;
    }

    /**
     * The first call builds and configures the surface before starting it; later calls only resume
     * playback.
     */
    public final void play() {
        if (prepared) {
            setPlaying(true);
            return;
        }
        setUpPlayer();
        setPlaying(true);
    }

    @Override
    public void onStatusChanged(int state) {
        if (playerListener != null) {
            playerListener.onStatusChanged(state);
        }
    }

    @Override
    public void onProgress(int current, int duration, int buffer) {
        if (playerListener != null) {
            // Integer division truncates: current 65500 and duration 180000 are reported as 65 and
            // 180. The buffer value is not passed on.
            playerListener.onTimeUpdate(current / 1000, duration / 1000);
        }
    }

    public final void setPoster(Uri uri) {
        // A null URI is ignored, so an existing poster stays as it is.
        if (uri == null) return;
        loadPoster(uri.toString());
    }

    public final void setPlaybackMode(int playbackMode) {
        this.playbackMode = playbackMode;
        if (player != null) {
            player.setPlaybackMode(playbackMode);
        }
    }

    public final void setOverlayEnabled(boolean enabled) {
        overlayEnabled = enabled;
        updateOverlay(enabled);
    }

    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public final void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public final void setSeekPosition(int seekPosition) {
        // The value is always stored for setUpPlayer, but it is forwarded now only if it is
        // positive and a surface exists.
        this.seekPosition = seekPosition;
        if (seekPosition > 0 && player != null) {
            seekTo(seekPosition);
        }
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public final void replay() {
        if (player != null) {
            player.replay();
        }
    }

    public final void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null) {
            player.setMuted(muted);
        }
    }

    /**
     * Returns 1.0 when there is no surface, even if a different rate was set and cached.
     */
    public final float getPlaybackRate() {
        if (player != null) {
            return player.getPlaybackRate();
        }
        return 1.0f;
    }

    public void setPlaying(boolean play) {
        if (player != null) {
            player.setPlaying(play);
        }
    }

    public final PlayState getState() {
        if (player != null) {
            return player.getState();
        }
        // Before the first play() and after destroy(), the state is EMPTY.
        return PlayState.EMPTY;
    }

    public final void setFullScreen(boolean isFullScreen) {
        if (player != null) {
            player.setFullScreen(isFullScreen);
        }
    }

    /**
     * An external listener replaces the default play() call rather than running in addition to it.
     */
    @Override
    public void onPlayRequested() {
        if (listener != null) {
            listener.onPlayRequested();
        } else {
            play();
        }
    }

    /**
     * With no external listener, a fullscreen request from the control bar has no effect here.
     */
    @Override
    public void onFullScreen(boolean isFullScreen) {
        if (listener != null) {
            listener.onFullScreen(isFullScreen);
        }
    }

    /**
     * Returns -1 when there is no surface, while getCurrentPosition returns 0 in the same case.
     */
    public final int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return -1;
    }


    public final int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public final void hideControls() {
        if (overlay != null) {
            overlay.hide();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The overlay update is posted to run after attachment finishes; it re-applies the stored
        // overlayEnabled flag.
        post(new Runnable() {
            @Override
            public void run() {
                updateOverlay(overlayEnabled);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new width and height are passed to the surface.
        if (player != null) {
            player.resize(w, h);
        }
    }

    /**
     * The surface is released, removed and set to null, and prepared is cleared, so the next
     * play() creates a new surface with the stored settings. The control bar stays in place.
     */
    public final void destroy() {
        if (player != null) {
            player.release();
            removeView(player);
            player = null;
            prepared = false;
        }
    }

    /**
     * Unlike destroy(), this leaves the surface attached and prepared unchanged.
     */
    public final void release() {
        if (player != null) {
            player.release();
        }
    }
}
