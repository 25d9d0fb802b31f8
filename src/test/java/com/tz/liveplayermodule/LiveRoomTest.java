package com.tz.liveplayermodule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private static LiveRoomNewActivity openLiveCourse(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveRoomNewActivity.class)
                .putExtra("token", "token-anna").putExtra("app", "app").putExtra("major_type", "1")
                .putExtra("new", 1).putExtra("is_live", "3").putExtra("course_id", "12")
                .putExtra("item_title", "直播答疑").putExtra("urlTitle", url);
        return Robolectric.buildActivity(LiveRoomNewActivity.class, i).setup().get();
    }

    /** Runs the main looper until done holds; the server answers on OkHttp's threads. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static LiveRoomNewActivity enterRoom(CourseBackend backend) throws Exception {
        final LiveRoomNewActivity a = openLiveCourse(backend.url());
        await(() -> a.getSupportFragmentManager().findFragmentById(R.id.activity_join_code_video) instanceof LPPPTFragment);
        return a;
    }

    @Test
    public void liveCourseEntersItsRoomInTheLiveLayout() throws Exception {
        CourseBackend backend = CourseBackend.start(0);
        try {
            LiveRoomNewActivity a = enterRoom(backend);
            assertEquals(View.VISIBLE, a.findViewById(R.id.layout1).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.layout_bottom1).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.videocontroller).getVisibility());
            ViewGroup live = a.findViewById(R.id.activity_join_code_video);
            assertEquals(View.VISIBLE, live.getVisibility());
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
            LiveRoomNewActivity a = enterRoom(backend);
            EditText input = a.findViewById(R.id.activity_login_text_et);
            ListView chat = a.findViewById(R.id.listview1);
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
            assertEquals(0, chat.getAdapter().getCount());

            input.setText("老师好");
            input.onEditorAction(EditorInfo.IME_ACTION_GO);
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
    public void refusedLaunchToastsAndCloses() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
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
            final LiveRoomNewActivity a = openLiveCourse("http://" + server.getHostName() + ":" + server.getPort());
            await(a::isFinishing);
            assertEquals("签名为空", ShadowToast.getTextOfLatestToast());
        } finally {
            server.shutdown();
        }
    }
}
