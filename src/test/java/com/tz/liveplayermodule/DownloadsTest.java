/*
 * Checks downloads started from the course screens and the offline-cache list, with the greenDAO
 * DownloadInfo table as the shared record of each download. A row's completeType is "1" while
 * unfinished and "2" once complete. The tests poll that column with waitFor, which also idles the
 * main looper so posted UI updates run. Files are written to the public Downloads directory under
 * the URL's file name, and the tests read them back to compare sizes and bytes. The offline-cache
 * test seeds rows and files directly, then walks the course list, one course's videos, playback
 * and deletion.
 */
package com.tz.liveplayermodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tz.liveplayermodule.downloadUtil.DownloadInfo;
import com.tz.liveplayermodule.greendao.db.DownloadInfoDao;
import com.tz.liveplayermodule.greendao.db.GreenDaoManager;

import coursebackend.CourseBackend;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/** J10 (downloads from the course screens) and J2 (the offline-cache screen). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private CourseBackend backend;
    /**
     * Used to seed rows; the row() helper instead opens a new session for each lookup.
     */
    private DownloadInfoDao dao;

    @Before
    public void setUp() {
        backend = CourseBackend.start(0);
        dao = GreenDaoManager.getInstance(RuntimeEnvironment.getApplication()).getNewSession().getDownloadInfoDao();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls done about every 20 ms for up to 20 seconds, idling the main looper after each sleep
     * so handlers posted from download threads run; it fails with "timed out" once the deadline
     * passes.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the given screen for course 11, "Java 入门", as token-anna with new=0 and the backend
     * url as urlTitle; used for both LiveRoomNewActivity and LiveRoomActivity.
     */
    private <T extends Activity> T openCourse(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("token", "token-anna").putExtra("app", "1").putExtra("major_type", "1").putExtra("new", 0).putExtra("course_id", "11")
                .putExtra("item_title", "Java 入门").putExtra("urlTitle", backend.url());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the first row stored for the url, or null when there is none, which the deletion
     * check relies on.
     */
    private DownloadInfo row(String url) {
        List<DownloadInfo> rows = GreenDaoManager.getInstance(RuntimeEnvironment.getApplication()).getNewSession()
                .getDownloadInfoDao().queryBuilder().where(DownloadInfoDao.Properties.Url.eq(url)).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Renders the row at position through the adapter with no recycled view and reads the TextView
     * with that id, so the text is what the adapter would draw.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Builds a row with a null first argument, fileId passed twice, the given completeType and
     * class fields, and the public Downloads directory as save path, where the tests also write
     * the files.
     */
    private static DownloadInfo stored(String url, String fileId, String type, String classId, String className) {
        DownloadInfo info = new DownloadInfo(null, url, fileId, fileId, null, 0, type, classId, className);
        info.setSavePath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        return info;
    }

    @Test
    public void coursePanelDownloadsARowAndMarksItDone() throws Exception {
        // Both storage permissions are granted before the screen opens, since the download writes
        // into public external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LiveRoomNewActivity activity = openCourse(LiveRoomNewActivity.class);
        activity.findViewById(R.id.down_video_img).performClick();
        final ListView panel = activity.findViewById(R.id.down_listview);
        // The panel fills asynchronously, hence waitFor; course 11 lists three rows, and the first
        // one still reads "下载".
        waitFor(() -> panel.getAdapter().getCount() == 3);
        assertEquals("下载", text(panel, 0, R.id.down_status));

        panel.performItemClick(null, 0, 0);
        final String url = backend.url() + "/video/m111.mp4";
        // The click stores the row at once with completeType "1"; it becomes "2" only once the
        // file is complete.
        assertEquals("1", row(url).getCompleteType());
        waitFor(() -> "2".equals(row(url).getCompleteType()));
        DownloadInfo done = row(url);
        // The finished row carries course id "11" and name "Java 入门", the course_id and item_title
        // extras of the screen.
        assertEquals("11", done.getClassId());
        assertEquals("Java 入门", done.getClassName());
        File file = new File(done.getSavePath() + "/m111.mp4");
        // The file is the URL's file name under savePath, and it must hold 40960 bytes.
        assertEquals(40960, file.length());
        waitFor(() -> "下载完成".equals(text(panel, 0, R.id.down_status)));
        assertTrue(ShadowToast.showedToast("下载完成"));
    }

    @Test
    public void unfinishedRowsRestartWhenACourseOpens() throws Exception {
        // Filled with (byte) (i * 7) rather than zeros, so an append at the wrong offset changes
        // the compared content.
        final byte[] whole = new byte[5000];
        for (int i = 0; i < whole.length; i++) {
            whole[i] = (byte) (i * 7);
        }
        // Holds the Range header of the resumed request for the check after the wait.
        final String[] range = new String[1];
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/part.mp4": // resumed from the partial file's length
                        range[0] = request.getHeader("Range");
                        // Sends bytes 1000 to 4999 with 206, so appending them to the 1000 bytes
                        // already on disk rebuilds the whole 5000-byte array.
                        return new MockResponse().setResponseCode(206).setBody(new Buffer().write(whole, 1000, 4000));
                    case "/full.mp4": // Range ignored: the whole file replaces the partial one
                        return new MockResponse().setBody(new Buffer().write(whole));
                    case "/done.mp4": // nothing left to fetch
                        return new MockResponse().setResponseCode(416);
                    default: // fails: the row stays "1"
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Starting state on disk: part has the first 1000 bytes, full has 300 zero bytes that the
        // full body must overwrite, and done already holds all 5000.
        write(new File(dir, "part.mp4"), whole, 1000);
        write(new File(dir, "full.mp4"), new byte[300], 300);
        write(new File(dir, "done.mp4"), whole, 5000);
        // All four rows are stored unfinished with no class id or name; gone has no file, and its
        // URL answers 404.
        for (String name : new String[]{"part", "full", "done", "gone"}) {
            dao.insert(stored(server.url("/" + name + ".mp4").toString(), name, "1", null, null));
        }
        // the older twin screen restarts them too
        openCourse(LiveRoomActivity.class);
        // Opening the course sends one request per unfinished row, four in all, and the three
        // served rows must reach "2".
        waitFor(() -> server.getRequestCount() == 4 && "2".equals(row(server.url("/part.mp4").toString()).getCompleteType())
                && "2".equals(row(server.url("/full.mp4").toString()).getCompleteType())
                && "2".equals(row(server.url("/done.mp4").toString()).getCompleteType()));
        // The resume asks from byte 1000, which is the length of part.mp4 on disk.
        assertEquals("bytes=1000-", range[0]);
        for (String name : new String[]{"part", "full", "done"}) {
            assertArrayEquals(whole, Files.readAllBytes(new File(dir, name + ".mp4").toPath()));
        }
        // part had no class id when seeded; after it finishes on course 11's screen, the row holds
        // "11".
        assertEquals("11", row(server.url("/part.mp4").toString()).getClassId());
        // The extra sleep and idle give the failed 404 download time to post before the test
        // checks that gone is still "1".
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", row(server.url("/gone.mp4").toString()).getCompleteType());
        server.shutdown();
    }

    /**
     * Writes the first length bytes to file, creating the parent directory first if it is missing.
     */
    private static void write(File file, byte[] bytes, int length) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, length);
        }
    }

    @Test
    public void offlineCacheListsOpensAndDeletesDownloads() throws Exception {
        // Only a1 gets a file, 2048 bytes, so it shows as 2.00KB, while a2 exists only as a row.
        File kept = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a1.mp4");
        write(kept, new byte[2048], 2048);
        dao.insert(stored("http://h/a1.mp4", "a1", "2", "11", "A"));
        dao.insert(stored("http://h/a2.mp4", "a2", "2", "11", "A")); // its file is gone
        dao.insert(stored("http://h/b1.mp4", "b1", "2", "12", "B"));
        dao.insert(stored("http://h/c1.mp4", "c1", "1", "13", "C")); // unfinished: not listed

        // The top level groups finished rows by course, A (a1, a2) and B (b1); c1 is unfinished,
        // so there are two entries.
        LocalVideoActivity activity = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.local_video_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not fixed, so course A's position is found by its name.
        int a = text(list, 0, R.id.video_name).equals("A") ? 0 : 1;
        assertEquals("已缓存：2个", text(list, a, R.id.video_size));

        // Clicking A switches the same list to A's two videos.
        list.performItemClick(null, a, 0);
        assertEquals(2, list.getAdapter().getCount());
        int k = text(list, 0, R.id.video_name).equals("a1") ? 0 : 1;
        assertEquals("大小：2.00KB", text(list, k, R.id.video_size));
        // The video whose file exists opens FullScreenLiveVideoActivity with that file's path; the
        // other one raises "该视频已不存在".
        list.performItemClick(null, k, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenLiveVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(kept.getPath(), play.getStringExtra("filePath"));
        list.performItemClick(null, 1 - k, 0);
        assertEquals("该视频已不存在", ShadowToast.getTextOfLatestToast());

        // In edit mode, item clicks select videos, and the delete button shows how many are
        // selected.
        activity.findViewById(R.id.edit_text).performClick();
        list.performItemClick(null, k, 0);
        assertEquals("删除(1)", ((TextView) activity.findViewById(R.id.delete)).getText().toString());
        // Delete removes a1's file and its row, while a2's row stays with completeType "2".
        activity.findViewById(R.id.delete).performClick();
        assertFalse(kept.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(null, row("http://h/a1.mp4"));
        assertEquals("2", row("http://h/a2.mp4").getCompleteType());

        // Back returns to the course level, where A now counts one cached video.
        activity.onBackPressed();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("已缓存：1个", text(list, text(list, 0, R.id.video_name).equals("A") ? 0 : 1, R.id.video_size));
    }
}
