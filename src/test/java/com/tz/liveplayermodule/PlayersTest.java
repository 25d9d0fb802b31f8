/*
 * Runs the player screens under Robolectric and checks what each does with its launch intent:
 * which source the player gets, its state, position and speed, which views hide, and what a screen
 * returns when left. A custom MediaPlayer shadow records playback speed, and a static create
 * listener collects every player in creation order, so `player(i)` reaches the i-th player a
 * screen made. Media info must be registered for a source before a screen prepares it.
 */
package com.tz.liveplayermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registering the shadow here makes every MediaPlayer in these tests use SpeedShadow, which is
 * what lets `player(i)` cast its extracted shadow to that type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayersTest.SpeedShadow.class)
public class PlayersTest {
    /** Keeps the speed handed to the platform player, which Robolectric drops. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Starts at normal speed, so a test that reads it before any speed change sees 1.
         */
        float speed = 1f;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    /**
     * Players in the order they were made: index 0 is a screen's first player and index 1 the one
     * made by a restart. JUnit builds a new test instance per test, so the list starts empty each
     * time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The listener is static on the shadow, so it is set again before each test to feed this
        // instance's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void addMedia(DataSource source) {
        // Robolectric's player shadow must know a source before it can prepare it; this gives the
        // source a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private SpeedShadow player(int i) {
        return Shadow.extract(players.get(i));
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // `setup()` takes the activity through create, start and resume, and idling the main
        // looper then runs the work those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playVideoPlaysFileWithTitleAndLeavesOnBack() {
        addMedia(DataSource.toDataSource("/sdcard/a.mp4"));
        PlayVideoActivity activity = start(PlayVideoActivity.class, new Intent()
                .putExtra("filePath", "/sdcard/a.mp4").putExtra("fileName", "第一课"));
        // State STARTED shows the screen prepared and started the player on its own.
        assertEquals(State.STARTED, player(0).getState());
        ArrayList<View> titles = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(titles, "第一课", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // END is the state after `release()`, so leaving with back must free the player.
        assertEquals(State.END, player(0).getState());
    }

    @Test
    public void fullScreenPlayVideoLoopsLocalFileRestartsFromCoverAndChangesSpeed() {
        String path = "/sdcard/b.mp4";
        // The source is registered as the file's Uri with the application context; this only
        // matches if the screen sets its source the same way, unlike the plain-path source of the
        // first test.
        addMedia(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(path))));
        Activity activity = start(FullScreenPlayVideoActivity.class, new Intent().putExtra("filePath", path));
        assertEquals(State.STARTED, player(0).getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());

        // Rendering started: cover, play button and controller go away.
        player(0).invokeInfoListener(3, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.cover_image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cover_stop_play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.media_controller).getVisibility());

        activity.findViewById(R.id.change_size_img3).performClick();
        // A delta of 0 demands exactly 1.5 from this button.
        assertEquals(1.5f, player(0).speed, 0f);

        activity.findViewById(R.id.cover_image).performClick();
        // The restart finishes through posted work, so the looper is idled before the second
        // player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.END, player(0).getState());
        assertEquals(State.STARTED, player(1).getState());
        // The restarted player is a fresh one, released and replaced rather than rewound, and it
        // begins at position 0.
        assertEquals(0, players.get(1).getCurrentPosition());
    }

    @Test
    public void fullScreenPlayVideoTakesUrlAsIsWithFlag10002() {
        String url = "http://127.0.0.1/course.mp4";
        addMedia(DataSource.toDataSource(url));
        start(FullScreenPlayVideoActivity.class, new Intent().putExtra("filePath", url).setFlags(10002));
        // With flag 10002 the URL must reach the player unchanged, as a plain string source.
        assertEquals(DataSource.toDataSource(url), player(0).getDataSource());
        assertEquals(State.STARTED, player(0).getState());
    }

    /** The player a VideoView hands to its prepared listener. */
    private static MediaPlayer preparedPlayer() throws IOException {
        // The VideoView shadow makes no player, so the test builds one on the same source and
        // hands it to the prepared listener by hand. Synchronous `prepare()` needs this media info
        // registered first.
        addMedia(DataSource.toDataSource("/sdcard/c.mp4"));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("/sdcard/c.mp4");
        mp.prepare();
        return mp;
    }

    @Test
    public void fullScreenLiveVideoStartsFromBeginningWithFlag10001() throws IOException {
        Activity activity = start(FullScreenLiveVideoActivity.class, new Intent()
                .putExtra("filePath", "/sdcard/c.mp4").putExtra("Current", 5000).setFlags(10001));
        VideoView videoView = activity.findViewById(R.id.video_view);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals("/sdcard/c.mp4", video.getVideoURIString());
        video.getOnPreparedListener().onPrepared(preparedPlayer());
        // START means the screen called `start()` on the view once prepared.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // With flag 10001 the extra of 5000 is ignored and playback stays at 0.
        assertEquals(0, videoView.getCurrentPosition());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void fullScreenLiveVideoSeeksToCurrentAndReturnsItOnBack() throws IOException {
        Activity activity = start(FullScreenLiveVideoActivity.class, new Intent()
                .putExtra("filePath", "/sdcard/c.mp4").putExtra("Current", 5000));
        VideoView videoView = activity.findViewById(R.id.video_view);
        shadowOf(videoView).getOnPreparedListener().onPrepared(preparedPlayer());
        // Without the flag the view is seeked to the 5000 passed in, and the shadow reports that
        // as its position.
        assertEquals(5000, videoView.getCurrentPosition());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // The back button finishes with RESULT_OK and hands the position back under the same extra
        // key.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5000, shadowOf(activity).getResultIntent().getIntExtra("Current", -1));
    }
}
