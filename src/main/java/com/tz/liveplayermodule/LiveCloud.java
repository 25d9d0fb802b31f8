/*
 * Exposes methods to the hybrid page through the UZModule host. Each jsmethod_ method reads its
 * arguments from a UZModuleContext, turns them into Intent extras and starts one of this module's
 * screens. openHistory passes the session fields to HistoryVideoActivity, and openDownload opens
 * LocalVideoActivity with no extras. enterRoom first starts crash reporting and the database
 * manager, then launches LiveRoomNewActivity. onActivityResult hands a JSON result back through
 * the stored callback, and onClean clears that callback.
 */
package com.tz.liveplayermodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.tencent.bugly.crashreport.CrashReport;
import com.tz.liveplayermodule.greendao.db.GreenDaoManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCloud extends UZModule {

    /**
     * Only results carrying this request code are passed back to the page.
     */
    static final int ACTIVITY_REQUEST_CODE_A = 100;
    /**
     * Holds the page callback for a pending result. It is cleared after one successful delivery
     * and on onClean, so each result is sent at most once.
     */
    private UZModuleContext mJsCallback;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * module constructor
	 */
    public LiveCloud(UZWebView webView) {
		super(webView);
	}

	// API export
    @SuppressLint("WrongConstant")
    public void jsmethod_openHistory(UZModuleContext moduleContext) {

        Intent intent = new Intent(context(), HistoryVideoActivity.class);
        // These extra names must match the ones HistoryVideoActivity reads; that screen forwards
        // each of them again to the room screen.
        intent.putExtra("token",moduleContext.optString("token"));
        intent.putExtra("app",moduleContext.optString("app"));
        intent.putExtra("major_type",moduleContext.optString("major_type"));
        intent.putExtra("urlTitle",moduleContext.optString("urlTitle"));
        intent.putExtra("username",moduleContext.optString("username"));

        startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    public void jsmethod_openDownload(UZModuleContext moduleContext) {
        Intent intent = new Intent(context(), LocalVideoActivity.class);
        startActivity(intent);
    }

    public void jsmethod_enterRoom(UZModuleContext moduleContext) {

        // Crash reporting and the database manager are set up on every room entry, before the room
        // screen starts. getInstance is called only for its setup, and its return value is
        // dropped.
        CrashReport.initCrashReport(context(), "YOUR_BUGLY_APP_ID", true);

        GreenDaoManager.getInstance(context());
        System.out.println("app："+moduleContext.optString("app"));
        System.out.println("major_type："+moduleContext.optString("major_type"));
        System.out.println("new："+moduleContext.optString("new"));
        System.out.println("is_live："+moduleContext.optString("is_live"));
        System.out.println("item_title："+moduleContext.optString("item_title"));
        System.out.println("course_id："+moduleContext.optString("course_id"));
        System.out.println("urlTitle："+moduleContext.optString("urlTitle"));
        System.out.println("username："+moduleContext.optString("username"));
        Intent intent = new Intent(context(), LiveRoomNewActivity.class);
        intent.putExtra("token",moduleContext.optString("token"));
        intent.putExtra("app",moduleContext.optString("app"));
        intent.putExtra("major_type",moduleContext.optString("major_type"));
        // new goes in as an int, while every other field here is passed as a string.
        intent.putExtra("new",moduleContext.optInt("new"));
        intent.putExtra("is_live",moduleContext.optString("is_live"));
        intent.putExtra("item_title",moduleContext.optString("item_title"));
        intent.putExtra("course_id",moduleContext.optString("course_id"));
        intent.putExtra("urlTitle",moduleContext.optString("urlTitle"));
        intent.putExtra("username",moduleContext.optString("username"));
        startActivity(intent);
    }


    /**
     * 获取返回值方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE_A) {
            // The result arrives as JSON text under the result extra; a null string or a missing
            // callback skips delivery.
            String result = data.getStringExtra("result");
            if (null != result && null != mJsCallback) {

                try {
                    JSONObject ret = new JSONObject(result);
                    mJsCallback.success(ret, true);
                    mJsCallback = null;
                } catch (JSONException e) {
                    // On a parse failure the callback is kept, so a later valid result can still
                    // reach the page.
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    protected void onClean() {
        // Drops the page callback when the module is cleaned up, so no result is delivered after
        // that.
        if (null != mJsCallback) {
            mJsCallback = null;
        }
    }

}
