package com.tz.liveplayermodule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import coursebackend.CourseBackend;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** What the screen tests share: launch intents, waiting for the server, finding list rows. */
final class Screens {

    private Screens() {
    }

    static Intent intent(CourseBackend backend, Class<?> screen, String token) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("token", token)
                .putExtra("urlTitle", backend.url()).putExtra("app", "app").putExtra("major_type", "1")
                .putExtra("username", "mini");
    }

    /** A course screen's launch intent, as LiveCloud and the history screen give it. */
    static Intent course(CourseBackend backend, Class<?> screen, String token, String courseId, int mode) {
        return intent(backend, screen, token).putExtra("new", mode).putExtra("course_id", courseId)
                .putExtra("item_title", "Java 入门");
    }

    /** Runs the main looper until no OkHttp call is running for a while. */
    static void settle() throws InterruptedException {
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
    static View row(ViewGroup list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        fail("no row " + text);
        return null;
    }

    static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Waits for an image to arrive in the view, as Glide delivers it on the main thread. */
    static void assertImageLoads(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the image loads", view.getDrawable());
    }

    /**
     * A server in front of the backend. A request that own answers gets that answer; the rest go on
     * to the backend, and the URLs in its replies point back at the front.
     */
    static MockWebServer front(final CourseBackend backend, final Dispatcher own) throws IOException {
        final MockWebServer front = new MockWebServer();
        final OkHttpClient forward = new OkHttpClient();
        front.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse answer = own.dispatch(request);
                if (answer != null) return answer;
                try {
                    return new MockResponse().setBody(forward.newCall(new Request.Builder()
                            .url(backend.url() + request.getPath()).header("Host", front.getHostName() + ":" + front.getPort())
                            .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"),
                                    request.getBody().readByteArray())).build()).execute().body().string());
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        front.start();
        return front;
    }

    /** The token's watch history as the server gives it. */
    static String history(CourseBackend backend, String token) throws IOException {
        return new OkHttpClient().newCall(new Request.Builder().url(backend.url() + "/api.php?c=live&a=getHistory")
                .post(new FormBody.Builder().add("token", token).build()).build()).execute().body().string();
    }
}
