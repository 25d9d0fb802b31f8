package com.tz.liveplayermodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import coursebackend.CourseBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the hybrid-app engine's part under Robolectric: loads LiveCloud into a window, calls the
 * jsmethods named by -Djsmethod with the JSON of -Dparams, opens each screen a call started, taps the
 * views named after the method, and prints what that screen shows. Without urlTitle in the parameters it starts the course-backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCloudExample {

    @Test
    public void run() throws Exception {
        JSONObject params = new JSONObject(System.getProperty("params", "{}"));
        CourseBackend backend = null;
        if (!params.has("urlTitle")) {
            backend = CourseBackend.start(0);
            params.put("urlTitle", backend.url());
        }
        // The user allows storage, which the download panel asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        LiveCloud module = new LiveCloud(new UZWebView(window));
        // Each call is "method" or "method:viewId:viewId…", the views tapped in turn on its screen.
        for (String call : System.getProperty("jsmethod", "openHistory").split(",")) {
            String[] steps = call.split(":");
            LiveCloud.class.getMethod("jsmethod_" + steps[0], UZModuleContext.class)
                    .invoke(module, new UZModuleContext(params));
            Intent started = shadowOf(window).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            settle();
            for (int i = 1; i < steps.length; i++) {
                screen.findViewById(screen.getResources().getIdentifier(steps[i], "id", screen.getPackageName())).performClick();
                settle();
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        }
        if (backend != null) {
            backend.stop();
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
