/*
 * Plays one MediaPlayer onto this view's surface and keeps a PlayState that listeners and a linked
 * ControlBar follow. Looping, mute, rate, seeks and play requests are stored at once and applied
 * once the player is prepared, so they may come before or after setVideoUri. Every state change
 * goes through setState, which also runs a one-second progress tick while playing. MediaPlayer's
 * info, buffering, completion and error callbacks feed the same state, and onMeasure fits the
 * picture to the video's aspect.
 */
package com.dorrobex.engine.ui.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrobex.engine.ui.widget.video.control.ControlBar;

import java.io.IOException;
import java.util.Map;

/**
 * The engine's player over MediaPlayer.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Gets each raw MediaPlayer info code, e.g. 701 or 702 for buffering start and end.
     */
    public interface InfoListener {
        void onStatusChanged(int what);
    }

    public interface BufferingListener {
        void onPlaybackInfo(int position, int duration, int percent);
    }

    /**
     * Position and duration in ms plus the last buffered percent, once a second while in PLAY.
     */
    public interface ProgressListener {
        void onProgress(int current, int duration, int buffer);
    }

    private MediaPlayer mediaPlayer;
    private PlayState state = PlayState.EMPTY;
    /**
     * prepared holds from onPrepared until the next reset, error or release; playRequested keeps
     * the last setPlaying for onPrepared.
     */
    private boolean prepared, playRequested, autoPlay, looping, muted, fullScreen, surfaceReady;
    private float playbackRate = 1;
    /**
     * pendingSeek is a seek made before preparation.
     */
    private int playbackMode, pendingSeek, bufferPercent, maxWidth, maxHeight;
    private InfoListener infoListener;
    private BufferingListener bufferingListener;
    private ProgressListener progressListener;
    private StateListener stateListener;
    private ControlBar controlBar;

    /**
     * setState removes this on every change and posts it only on PLAY, so it ticks only while
     * playing; a ProgressListener must be set.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            progressListener.onProgress(getCurrentPosition(), getDuration(), bufferPercent);
            postDelayed(this, 1000);
        }
    };

    private VideoSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public static VideoSurfaceView create(Context context) {
        return new VideoSurfaceView(context);
    }

    /**
     * The first call creates the player and wires every callback to this view; later calls reset
     * it for the new source.
     */
    public void setVideoUri(Uri uri, Map<String, String> headers) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            mediaPlayer.reset();
        }
        prepared = false;
        setState(PlayState.EMPTY);
        try {
            mediaPlayer.setDataSource(getContext(), uri, headers);
            if (surfaceReady) {
                mediaPlayer.setDisplay(getHolder());
            }
            // Success ends in onPrepared; a source that cannot be set ends in FAIL.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setState(PlayState.FAIL);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        setLooping(looping);
        setMuted(muted);
        // A pending seek of 0 is dropped, as playback starts there anyway.
        if (pendingSeek > 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = 0;
        }
        // The video size is known only now, so onMeasure can fit the picture.
        requestLayout();
        setPlaying(playRequested || autoPlay);
    }

    private void setState(PlayState newState) {
        if (state == newState) return;
        state = newState;
        removeCallbacks(progressTask);
        if (newState == PlayState.PLAY) {
            postDelayed(progressTask, 1000);
        }
        if (controlBar != null) {
            controlBar.update();
        }
        // A StateListener must be set before the first change; it gets the ordinal, then exactly
        // one of the three calls below.
        stateListener.onPlayerState(newState.ordinal());
        if (newState == PlayState.PLAY) {
            stateListener.onPlayStarted();
        } else if (newState == PlayState.PAUSE) {
            stateListener.onPlayPaused();
        } else {
            stateListener.onStateChanged(newState);
        }
    }

    public void setPlaying(boolean play) {
        playRequested = play;
        // Unprepared, only the request is kept; a request equal to the player's own playing flag
        // changes nothing.
        if (!prepared || play == mediaPlayer.isPlaying()) return;
        if (play) {
            // The stored rate is applied at each start, so a rate set while paused counts from
            // here.
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackRate));
            mediaPlayer.start();
            setState(PlayState.PLAY);
        } else {
            mediaPlayer.pause();
            setState(PlayState.PAUSE);
        }
    }

    public boolean isPlaying() {
        // Reads the state, so STALE buffering counts as not playing.
        return state == PlayState.PLAY;
    }

    public PlayState getState() {
        return state;
    }

    public void stop() {
        // A playing video reports PAUSE and then STOP; unprepared, the seek to 0 just clears a
        // pending seek.
        setPlaying(false);
        seekTo(0);
        setState(PlayState.STOP);
    }

    public void replay() {
        seekTo(0);
        setPlaying(true);
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (prepared) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (prepared) {
            mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
        }
    }

    public void setPlaybackRate(float playbackRate) {
        this.playbackRate = playbackRate;
        // Applies at once only in PLAY; otherwise setPlaying applies it at the next start.
        if (isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackRate));
        }
    }

    public float getPlaybackRate() {
        return playbackRate;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * 0 keeps the picture's aspect; others stretch it.
     */
    public void setPlaybackMode(int playbackMode) {
        this.playbackMode = playbackMode;
        requestLayout();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        setSystemUiVisibility(fullScreen ? SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
        if (controlBar != null) {
            controlBar.update();
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void resize(int w, int h) {
        maxWidth = w;
        maxHeight = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both caps apply once maxWidth is positive.
        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);
            height = Math.min(height, maxHeight);
        }
        int videoWidth = prepared ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = prepared ? mediaPlayer.getVideoHeight() : 0;
        if (playbackMode == 0 && videoWidth > 0 && videoHeight > 0) {
            // A box wider than the video's aspect is narrowed, otherwise the height shrinks; e.g.
            // 400x400 with a 640x360 video gives 400x225, and 160x300 gives 160x90.
            if (width * videoHeight > height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setControlBar(ControlBar bar) {
        controlBar = bar;
        if (bar != null) {
            bar.setPlayer(this);
        }
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setBufferingListener(BufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The player is dropped, so a later setVideoUri builds a new one.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        setState(PlayState.EMPTY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(PlayState.FINISH);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Getters fall back to -1 and 0 until a new source is prepared; returning true keeps
        // MediaPlayer from also calling onCompletion.
        prepared = false;
        setState(PlayState.FAIL);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // An InfoListener must be set; only a buffering end after STALE goes back to PLAY.
        infoListener.onStatusChanged(what);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(PlayState.STALE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == PlayState.STALE) {
            setState(PlayState.PLAY);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Kept for the progress tick; a BufferingListener must be set.
        bufferPercent = percent;
        bufferingListener.onPlaybackInfo(getCurrentPosition(), getDuration(), percent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // A player created later gets the surface from setVideoUri through surfaceReady.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
