/*
 * Checks that the LiveCloud module's three JS methods each start their screen from the hosting
 * window, built from one set of page parameters. enterRoom copies new (as an int), is_live,
 * course_id and item_title into the room intent. openHistory passes token and urlTitle, and
 * openDownload opens LocalVideoActivity.
 */
package com.tz.liveplayermodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveCloudTest {

    @Test
    public void jsMethodsOpenTheirScreensWithThePageParameters() throws Exception {
        // A plain activity hosts the web view, and each intent the module starts is read back from
        // this activity's shadow.
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        LiveCloud module = new LiveCloud(new UZWebView(window));
        // new arrives as the string "1", but the room intent must carry it as the int 1.
        JSONObject params = new JSONObject("{\"token\":\"t1\",\"new\":\"1\",\"is_live\":\"3\",\"course_id\":\"12\","
                + "\"item_title\":\"直播答疑\",\"urlTitle\":\"http://127.0.0.1:9\",\"username\":\"mini\"}");

        module.jsmethod_enterRoom(new UZModuleContext(params));
        Intent room = shadowOf(window).getNextStartedActivity();
        assertEquals(LiveRoomNewActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("new", 0));
        assertEquals("3", room.getStringExtra("is_live"));
        assertEquals("12", room.getStringExtra("course_id"));
        assertEquals("直播答疑", room.getStringExtra("item_title"));

        module.jsmethod_openHistory(new UZModuleContext(params));
        Intent history = shadowOf(window).getNextStartedActivity();
        assertEquals(HistoryVideoActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("t1", history.getStringExtra("token"));
        assertEquals("http://127.0.0.1:9", history.getStringExtra("urlTitle"));

        module.jsmethod_openDownload(new UZModuleContext(params));
        assertEquals(LocalVideoActivity.class.getName(), shadowOf(window).getNextStartedActivity().getComponent().getClassName());
    }
}
