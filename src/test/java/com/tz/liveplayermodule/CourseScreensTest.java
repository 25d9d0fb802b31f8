/*
 * Drives the course history list and the recorded-course screen under Robolectric against a
 * CourseBackend, checking what the screens show and which intent they send. Each test builds an
 * activity from an intent that carries a token. It then calls settle() before reading views,
 * because the rows come from server replies. Rows are found by their text through Screens.row and
 * Screens.has. The recordedCourse helper expands two chapter rows and clears toasts, so later
 * assertions only see toasts raised by the lesson click itself.
 */
package com.tz.liveplayermodule;

import static com.tz.liveplayermodule.Screens.has;
import static com.tz.liveplayermodule.Screens.row;
import static com.tz.liveplayermodule.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import coursebackend.CourseBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {
    private CourseBackend backend;

    @Before
    public void setUp() {
        // Each test gets its own backend instance, and tearDown stops it.
        backend = CourseBackend.start(0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Passes this test's backend to Screens.intent along with the screen class and token.
     */
    private Intent intent(Class<?> screen, String token) {
        return Screens.intent(backend, screen, token);
    }

    @Test
    public void historyFillsFromServerAndOpensTheCourse() throws Exception {
        Activity history = Robolectric.buildActivity(HistoryVideoActivity.class, intent(HistoryVideoActivity.class, "token-anna")).setup().get();
        settle();
        ListView list = history.findViewById(R.id.local_video_list_view);
        // token-anna has two history rows; the "Java 入门" row shows the lesson count and the
        // watched position as one text, and its image must load.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(has(row(list, "Java 入门"), "课时1/3节 已观看至2分钟"));
        Screens.assertImageLoads((ImageView) row(list, "Java 入门").findViewById(R.id.class_img));

        // Clicking the "直播答疑" row must start LiveRoomNewActivity with new=1, course id "12" and
        // that title, and it must forward the token and the backend url as urlTitle.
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
        // A token the server refuses leaves the list with no adapter at all and raises no toast.
        assertNull(((ListView) history.findViewById(R.id.local_video_list_view)).getAdapter());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Opens recorded course 11 (new=0, is_live "0") and clicks "一.基础" and "二.试听" so their lesson
     * rows appear; ShadowToast.reset() drops toasts raised while loading.
     */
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
        // token-ben has no rights to "流程控制": a "没有权限" toast appears and the video view never gets
        // a path.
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
        // The expected path is the backend url plus /video/ plus the lesson's file, here m112.mp4.
        assertEquals(backend.url() + "/video/m112.mp4", shadowOf(video).getVideoPath());

        row(tree, "第一个程序").performClick();
        settle();
        assertEquals(backend.url() + "/video/m113.mp4", shadowOf(video).getVideoPath());
        // Switching lessons must report progress, so token-anna's history then holds count 3 and
        // current_count 2.
        String history = Screens.history(backend, "token-anna");
        assertTrue(history, history.contains("\"count\":\"3\",\"current_count\":\"2\""));
    }
}
