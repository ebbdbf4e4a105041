/*
 * Robolectric tests that drive VideoPlayerView as the engine would and check what reaches its
 * listeners. Each test builds the view on an EngineContext over a Robolectric activity, registers
 * one proxy as both its event and control listener so every call is logged as text, and moves
 * playback on by idling the main looper. The shadow media player gets a fixed clip whose timing
 * the assertions rely on; example only prints, the other tests assert.
 */
package com.dorrobex.engine.ui.widget.video;

import static android.graphics.Bitmap.CompressFormat.PNG;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorrobex.engine.EngineContext;
import com.dorrobex.engine.ui.widget.image.ImageWidget;
import com.dorrobex.engine.ui.widget.video.control.ControlBar;
import com.dorrobex.engine.ui.widget.video.control.ControlListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {

    /**
     * The clip and its length come from system properties; the assertions assume the default
     * length of 10000 ms.
     */
    private final Uri video = Uri.parse(System.getProperty("uri", "https://media.test/clip.mp4"));
    private final int duration = Integer.parseInt(System.getProperty("duration", "10000"));
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final VideoPlayerView view = new VideoPlayerView(new EngineContext(activity));
    private MediaPlayer media;

    /**
     * Robolectric's media player plays a 640x360 video, half buffered at a tenth, stalling at a half.
     */
    public VideoPlayerViewTest() {
        // MediaInfo's second argument is the preparation delay, so playback can start 200 ms after
        // setVideoUri.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 200);
        info.scheduleBufferUnderrunAtOffset(duration / 2, 300);
        // The update goes straight to the surface view's callback, so the listener sees the
        // position at that moment, 1000 ms by default.
        info.scheduleEventAtOffset(duration / 10, (mp, shadow) -> child(VideoSurfaceView.class).onBufferingUpdate(mp, 50));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, video), info);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            media = mp;
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        activity.setContentView(view);
        // One proxy serves both interfaces, logging each call as its name plus bracketed
        // arguments, e.g. onFullScreen[true], and returning null since every method is void.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoEventListener.class, ControlListener.class}, (proxy, method, args) ->
                        events.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null);
        view.setEventListener((VideoEventListener) listener);
        view.setControlListener((ControlListener) listener);
    }

    private static void idle(long ms) throws InterruptedException {
        // The real sleep gives work on other threads time to post to the main looper before it
        // runs.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (type.isInstance(view.getChildAt(i))) return type.cast(view.getChildAt(i));
        }
        return null;
    }

    private void play() throws InterruptedException {
        view.setVideoUri(video);
        view.play();
        // After 500 ms the 200 ms preparation is done and playback has started.
        idle(500);
    }

    private Button button(int index) {
        return (Button) child(ControlBar.class).getChildAt(index);
    }

    private boolean posterShown(String path) throws InterruptedException {
        view.setPoster(Uri.parse(path));
        // Polls up to 60 times, at least 3 s of real sleep in all, before deciding the poster is
        // not shown.
        for (int i = 0; i < 60 && !child(ImageWidget.class).isShown(); i++) {
            idle(0);
        }
        return child(ImageWidget.class).isShown();
    }

    private void show(String calls, long ms) throws InterruptedException {
        idle(ms);
        // Prints the step's label, the calls logged since the last print and the view's state,
        // then clears the log so each print shows only its step.
        System.out.println("> " + calls + "\n  " + String.join("\n  ", events) + "\n  " + view.getState() + " at "
                + view.getCurrentPosition() + " of " + view.getDuration() + " ms, rate " + view.getPlaybackRate()
                + ", poster " + child(ImageWidget.class).isShown() + ", overlay " + view.isOverlayEnabled());
        events.clear();
    }

    /**
     * The widget's start: the engine's calls, printing what they bring.
     */
    @Test
    public void example() throws Exception {
        posterShown(System.getProperty("poster", "none"));
        show("setPoster", 0);
        view.setVideoUri(video);
        view.play();
        show("setVideoUri, play", 1000);
        view.setPlaying(false);
        button(0).performClick();
        button(1).performClick();
        view.setSeekPosition(duration / 4);
        view.setPlaybackRate(2);
        view.setFullScreen(true);
        view.hideControls();
        show("pause, bar's play and full screen, seek, rate 2, full screen, hide bar", 0);
        view.stop();
        view.setOverlayEnabled(false);
        view.replay();
        show("stop, no overlay, replay to the end", duration + 1000);
        // No media info is registered for this URI.
        view.setVideoUri(Uri.parse(video + "-missing"));
        view.release();
        view.destroy();
        show("unplayable video, release, destroy", 0);
    }

    @Test
    public void posterShowsUntilFirstPlayUnlessUnreadable() throws Exception {
        File file = File.createTempFile("poster", ".png");
        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(PNG, 100, new FileOutputStream(file));
        assertFalse(posterShown(file + ".missing"));
        assertTrue(posterShown("file://" + file));
        play();
        assertFalse(child(ImageWidget.class).isShown());
    }

    @Test
    public void settingsMadeBeforeThePlayerApplyAndTheSameUriIsNotReopened() throws Exception {
        view.setLooping(true);
        view.setMuted(true);
        view.setPlaybackRate(1.5f);
        view.setSeekPosition(3000);
        view.setAutoPlay(true);
        view.setVideoUri(video);
        idle(500);
        assertTrue(media.isLooping());
        // Muting sets the left volume to 0, and the rate 1.5 set before any video is kept.
        assertEquals(asList(0f, 1.5f, 3285),
                asList(shadowOf(media).getLeftVolume(), view.getPlaybackRate(), view.getCurrentPosition()));
        view.setMuted(false);
        assertEquals(1f, shadowOf(media).getLeftVolume(), 0);
        // Reusing the same URI must keep the video prepared: the pause right after reaches PAUSE
        // and the log holds only play, pause, play.
        view.setVideoUri(video);
        view.setPlaying(false);
        assertEquals(PlayState.PAUSE, view.getState());
        view.play();
        assertTrue(view.isPlaying());
        assertEquals(asList("onPlay", "onPause", "onPlay"), events);
    }

    @Test
    public void seekStopReplayReleaseAndDestroy() throws Exception {
        assertEquals(-1, view.getDuration());
        play();
        view.setSeekPosition(6000);
        idle(0);
        assertEquals(asList(10000, 6000), asList(view.getDuration(), view.getCurrentPosition()));
        view.stop();
        idle(0);
        assertEquals(asList(PlayState.STOP, 0), asList(view.getState(), view.getCurrentPosition()));
        view.replay();
        idle(1000);
        // Replay starts from 0, so 1000 ms of idling lands at 1000.
        assertEquals(1000, view.getCurrentPosition());
        view.release();
        // release keeps the view's three children; only destroy removes the surface view, and play
        // still works after it.
        assertEquals(asList(PlayState.EMPTY, 3), asList(view.getState(), view.getChildCount()));
        view.destroy();
        assertNull(child(VideoSurfaceView.class));
        play();
        assertTrue(view.isPlaying());
    }

    @Test
    public void controlBarIsAddedOnceAndAsksForPlayOrFullScreen() throws Exception {
        view.setOverlayEnabled(true);
        play();
        assertEquals(3, view.getChildCount());
        button(0).performClick();
        // The second click finds the video paused, so the bar asks the listener for play instead
        // of playing.
        button(0).performClick();
        button(1).performClick();
        assertEquals(asList("onPlay", "onPause", "onPlayRequested", "onFullScreen[true]"), events);
        view.setControlListener(null);
        button(0).performClick();
        view.setFullScreen(true);
        assertEquals(asList("Pause", "Exit full screen"), asList(button(0).getText(), button(1).getText()));
        view.hideControls();
        assertFalse(button(0).isShown());
        view.setOverlayEnabled(false);
        assertNull(child(ControlBar.class));
    }

    @Test
    public void playerEventsReachTheListenerOnce() throws Exception {
        play();
        // 11000 ms runs past the 10000 ms clip, through the halfway underrun to the end.
        idle(11000);
        shadowOf(media).invokeErrorListener(1, 0);
        // onTimeUpdate carries seconds, 9 of 10, while onInfoUpdate carries ms: position 1000 and
        // length 10000 with the 50% set up at a tenth.
        assertTrue(events.contains("onInfoUpdate[1000, 10000, 50]") && events.contains("onTimeUpdate[9, 10]"));
        events.removeIf(event -> event.matches("on(Time|Info)Update.*"));
        // 701 and 702 are MediaPlayer's buffering start and end codes; the underrun brings one
        // onWaiting between them, then playback resumes with a second onPlay.
        assertEquals(asList("onPlay", "onStatusChanged[701]", "onWaiting", "onStatusChanged[702]", "onPlay",
                "onEnded", "onError"), events);
    }

    @Test
    public void barSitsAtTheBottomAndThePictureIsCentredAndResized() throws Exception {
        play();
        View bar = child(ControlBar.class);
        View player = child(VideoSurfaceView.class);
        // The 640x360 video fitted to width 320 is 180 high, and its top 117 is (414 - 180) / 2,
        // centred in the height that ends at the bar's bottom.
        assertEquals(asList(44, 414, 320, 180, 117), asList(bar.getHeight(), bar.getBottom(),
                player.getWidth(), player.getHeight(), player.getTop()));
        view.setLayoutParams(new FrameLayout.LayoutParams(160, 300));
        idle(100);
        // At 160x300 the fit gives 160x90 and top (300 - 90) / 2 = 105.
        assertEquals(asList(160, 90, 105), asList(player.getWidth(), player.getHeight(), player.getTop()));
        view.setPlaybackMode(1);
        idle(100);
        // Mode 1 stretches the picture to the full 300 pixel height.
        assertEquals(300, player.getHeight());
    }
}
