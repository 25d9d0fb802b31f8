package com.tz.liveplayermodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import coursebackend.CourseBackend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {
    private CourseBackend backend;

    @Before
    public void setUp() {
        backend = CourseBackend.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Intent intent(Class<?> screen, String token) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("token", token)
                .putExtra("urlTitle", backend.url()).putExtra("app", "app").putExtra("major_type", "1")
                .putExtra("username", "mini");
    }

    /** Runs the main looper until no OkHttp call is running for a while. */
    private static void settle() throws InterruptedException {
        for (int quiet = 0; quiet < 4; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet++;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("OkHttp http")) quiet = 0;
            }
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a laid-out list whose text starts with the given text. */
    private static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        fail("no row " + text);
        return null;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void historyFillsFromServerAndOpensTheCourse() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryVideoActivity.class, intent(HistoryVideoActivity.class, "token-anna")).setup().get();
        settle();
        ListView list = history.findViewById(R.id.local_video_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(has(row(list, "Java 入门"), "课时1/3节 已观看至2分钟"));

        list.performItemClick(row(list, "直播答疑"), 1, 0);
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(LiveRoomNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("new", -1));
        assertEquals("12", next.getStringExtra("course_id"));
        assertEquals("直播答疑", next.getStringExtra("item_title"));
        assertEquals("token-anna", next.getStringExtra("token"));
        assertEquals(backend.url(), next.getStringExtra("urlTitle"));
    }

    @Test
    public void historyStaysEmptyOnRefusedToken() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryVideoActivity.class, intent(HistoryVideoActivity.class, "unknown")).setup().get();
        settle();
        assertNull(((ListView) history.findViewById(R.id.local_video_list_view)).getAdapter());
        assertNull(ShadowToast.getLatestToast());
    }

    private Activity recordedCourse(String token) throws Exception {
        Intent i = intent(LiveRoomNewActivity.class, token).putExtra("new", 0).putExtra("is_live", "0")
                .putExtra("item_title", "Java 入门").putExtra("course_id", "11");
        Activity course = Robolectric.buildActivity(LiveRoomNewActivity.class, i).setup().get();
        settle();
        ViewGroup tree = course.findViewById(R.id.listview2);
        row(tree, "一.基础").performClick();
        row(tree, "二.试听").performClick();
        settle();
        ShadowToast.reset();
        return course;
    }

    @Test
    public void lessonWithoutRightsIsRefused() throws Exception {
        Activity course = recordedCourse("token-ben");
        row((ViewGroup) course.findViewById(R.id.listview2), "流程控制").performClick();
        settle();
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((VideoView) course.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void lessonPlaysAndSwitchingReportsProgress() throws Exception {
        Activity course = recordedCourse("token-anna");
        ViewGroup tree = course.findViewById(R.id.listview2);
        row(tree, "流程控制").performClick();
        settle();
        VideoView video = course.findViewById(R.id.video_view);
        assertEquals(backend.url() + "/video/m112.mp4", shadowOf(video).getVideoPath());

        row(tree, "第一个程序").performClick();
        settle();
        assertEquals(backend.url() + "/video/m113.mp4", shadowOf(video).getVideoPath());
        String history = new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/api.php?c=live&a=getHistory")
                .post(new FormBody.Builder().add("token", "token-anna").build()).build()).execute().body().string();
        assertTrue(history, history.contains("\"count\":\"3\",\"current_count\":\"2\""));
    }
}
