/*
 * Runs the live-room screens, LiveRoomNewActivity and the older LiveRoomActivity, against a
 * CourseBackend or a MockWebServer. The tests check layout, chat, roll call, leaving the room for
 * a recording, and refused launches. Each backend test opens live course 12 as token-anna, and
 * enterRoom waits until the PPT fragment is attached, which marks the room as entered. Private
 * LiveRoom state is read through field(), so a test can fire the roll-call listener and watch the
 * room's chat stream complete when the screen leaves. Server replies arrive on OkHttp threads, so
 * await alternates looper idling with short sleeps.
 */
package com.tz.liveplayermodule;

import static android.os.Looper.getMainLooper;
import static com.tz.liveplayermodule.Screens.row;
import static com.tz.liveplayermodule.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.listener.OnPhoneRollCallListener;
import com.baijiahulian.livecore.models.imodels.IMessageModel;
import com.baijiahulian.livecore.ppt.LPPPTFragment;

import coursebackend.CourseBackend;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * Builds an intent for live course 12 (new=1, is_live "3", "直播答疑") with url as urlTitle; the
     * refusal tests pass a MockWebServer address here.
     */
    private static <A extends FragmentActivity> A openLiveCourse(Class<A> screen, String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("token", "token-anna").putExtra("app", "app").putExtra("major_type", "1")
                .putExtra("new", 1).putExtra("is_live", "3").putExtra("course_id", "12")
                .putExtra("item_title", "直播答疑").putExtra("urlTitle", url);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Runs the main looper until done holds; the server answers on OkHttp's threads. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Runs at most 250 rounds of idle plus a 20 ms sleep, about five seconds, after which done
        // must hold or the test fails.
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static <A extends FragmentActivity> A enterRoom(Class<A> screen, CourseBackend backend) throws Exception {
        final A a = openLiveCourse(screen, backend.url());
        // The room counts as entered once an LPPPTFragment is in the video container; the later
        // checks depend on this.
        await(() -> a.getSupportFragmentManager().findFragmentById(R.id.activity_join_code_video) instanceof LPPPTFragment);
        return a;
    }

    @Test
    public void liveCourseEntersItsRoomInTheLiveLayout() throws Exception {
        CourseBackend backend = CourseBackend.start(0);
        try {
            LiveRoomNewActivity a = enterRoom(LiveRoomNewActivity.class, backend);
            assertEquals(View.VISIBLE, a.findViewById(R.id.layout1).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.layout_bottom1).getVisibility());
            // In the live layout, both bars are shown and the recorded-video controller is hidden.
            assertEquals(View.GONE, a.findViewById(R.id.videocontroller).getVisibility());
            ViewGroup live = a.findViewById(R.id.activity_join_code_video);
            assertEquals(View.VISIBLE, live.getVisibility());
            // The container holds a TextureView first and a shown view second.
            assertTrue(live.getChildAt(0) instanceof TextureView);
            assertTrue(live.getChildAt(1).isShown());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void typedMessageGoesThroughTheRoomIntoTheChatList() throws Exception {
        CourseBackend backend = CourseBackend.start(0);
        try {
            LiveRoomNewActivity a = enterRoom(LiveRoomNewActivity.class, backend);
            EditText input = a.findViewById(R.id.activity_login_text_et);
            ListView chat = a.findViewById(R.id.listview1);
            // Sending with an empty input adds nothing to the chat list.
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals(0, chat.getAdapter().getCount());

            input.setText("老师好");
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
            // A typed message appears once, labelled with the nickname and a full-width colon, and
            // the input is then cleared.
            assertEquals(1, chat.getAdapter().getCount());
            View row = chat.getAdapter().getView(0, null, chat);
            assertEquals("Anna：", ((TextView) row.findViewById(R.id.chat_name)).getText().toString());
            assertEquals("老师好", ((TextView) row.findViewById(R.id.chat_content)).getText().toString());
            assertEquals("", input.getText().toString());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void rollCallIsAnsweredAndChoosingARecordingLeavesTheRoom() throws Exception {
        CourseBackend backend = CourseBackend.start(0);
        try {
            LiveRoomNewActivity a = enterRoom(LiveRoomNewActivity.class, backend);
            // Fires the room's registered roll-call listener directly with 30; confirming the
            // dialog must run the callback.
            LiveRoom room = (LiveRoom) field(LiveRoomNewActivity.class, a, "liveRoom");
            final boolean[] answered = {false};
            ((OnPhoneRollCallListener) field(LiveRoom.class, room, "onRollCallListener")).onRollCall(30,
                    new OnPhoneRollCallListener.RollCall() {
                        @Override
                        public void call() {
                            answered[0] = true;
                        }
                    });
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertTrue(answered[0]);

            // Subscribing to this room's chat stream lets the test see it complete when the screen
            // leaves the room.
            TestSubscriber<IMessageModel> chat = new TestSubscriber<>();
            room.getChatVM().getObservableOfReceiveMessage().subscribe(chat);
            ViewGroup tree = a.findViewById(R.id.listview2);
            row(tree, "一.第一次答疑").performClick();
            settle();
            // Choosing the recording completes the chat stream, hides the live container and plays
            // m121.mp4 in the video view.
            row(tree, "第一次答疑 回放").performClick();
            settle();
            chat.assertCompleted();
            assertEquals(View.GONE, a.findViewById(R.id.activity_join_code_video).getVisibility());
            assertEquals(backend.url() + "/video/m121.mp4", shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
            EditText input = a.findViewById(R.id.activity_login_text_et);
            input.setText("还在吗");
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
            // With no room left, sending keeps the typed text in the input instead of clearing it.
            assertEquals("还在吗", input.getText().toString());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void tappingTheLiveLessonAgainLeavesTheRoomForOneNewRoom() throws Exception {
        CourseBackend backend = CourseBackend.start(0);
        try {
            LiveRoomNewActivity a = enterRoom(LiveRoomNewActivity.class, backend);
            // Keeps the first room so the test can check that tapping the live lesson again
            // replaces it.
            LiveRoom first = (LiveRoom) field(LiveRoomNewActivity.class, a, "liveRoom");
            TestSubscriber<IMessageModel> chat = new TestSubscriber<>();
            first.getChatVM().getObservableOfReceiveMessage().subscribe(chat);
            ViewGroup tree = a.findViewById(R.id.listview2);
            row(tree, "一.第一次答疑").performClick();
            settle();
            row(tree, "第一次答疑").performClick();
            settle();
            chat.assertCompleted();
            assertNotSame(first, field(LiveRoomNewActivity.class, a, "liveRoom"));
            // Exactly two children after re-entering, so no earlier renderer or PPT view is left
            // beside the new ones.
            assertEquals(2, ((ViewGroup) a.findViewById(R.id.activity_join_code_video)).getChildCount());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void olderScreenLeavesTheRoomForARecordingAndComesBackToOneRendererAndPpt() throws Exception {
        CourseBackend backend = CourseBackend.start(0);
        try {
            // Registers a 60000 ms duration for the recording, so ShadowMediaPlayer knows this
            // source when the older screen plays it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.url() + "/video/m121.mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
            LiveRoomActivity a = enterRoom(LiveRoomActivity.class, backend);
            ViewGroup tree = a.findViewById(R.id.listview2);
            row(tree, "一.第一次答疑").performClick();
            settle();
            row(tree, "第一次答疑 回放").performClick();
            settle();
            EditText input = a.findViewById(R.id.activity_login_text_et);
            input.setText("还在吗");
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals("还在吗", input.getText().toString());

            row(tree, "第一次答疑").performClick();
            settle();
            ViewGroup live = a.findViewById(R.id.activity_join_code_video);
            assertEquals(View.VISIBLE, live.getVisibility());
            // Back on the live lesson, the container is visible again and holds two children.
            assertEquals(2, live.getChildCount());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void refusedLessonListLetsGoOfTheLoadingDialog() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Every request gets code 403, so the lesson list is refused on both screens.
                return new MockResponse().setBody("{\"code\":\"403\"}");
            }
        });
        server.start();
        try {
            for (Class<? extends FragmentActivity> screen : Arrays.asList(LiveRoomActivity.class, LiveRoomNewActivity.class)) {
                openLiveCourse(screen, "http://" + server.getHostName() + ":" + server.getPort());
                final Dialog loading = ShadowDialog.getLatestDialog();
                // For each screen in turn, the loading dialog shown on opening must be dismissed
                // after the refusal.
                await(() -> !loading.isShowing());
            }
        } finally {
            server.shutdown();
        }
    }

    /**
     * Reads a private field declared on type itself (getDeclaredField does not search
     * superclasses), bypassing access checks.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void refusedLaunchToastsAndCloses() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The lesson list and sign requests succeed, but sign comes back empty; any other
                // request gets code 403.
                String body = r.getPath().contains("getLiveRoomApp")
                        ? "{\"code\":\"200\",\"result\":{\"list\":[{\"id\":\"1\",\"is_live\":3,\"room_id\":\"7\",\"playback\":[],\"children\":[]}]}}"
                        : r.getPath().contains("a=sign")
                        ? "{\"code\":\"200\",\"result\":{\"sign\":\"\",\"user\":{\"id\":\"1\",\"nickname\":\"n\",\"avatar\":\"\"}}}"
                        : "{\"code\":403}";
                return new MockResponse().setBody(body);
            }
        });
        server.start();
        try {
            final LiveRoomNewActivity a = openLiveCourse(LiveRoomNewActivity.class, "http://" + server.getHostName() + ":" + server.getPort());
            // An empty sign must make the screen finish itself and toast "签名为空".
            await(a::isFinishing);
            assertEquals("签名为空", ShadowToast.getTextOfLatestToast());
        } finally {
            server.shutdown();
        }
    }
}
