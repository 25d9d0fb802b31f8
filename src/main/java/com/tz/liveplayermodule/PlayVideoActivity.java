/*
 * Plays one video full screen from the "filePath" and "fileName" intent extras using
 * JCVideoPlayer. Two CommonUtils calls keep the screen awake from onCreate and are switched off
 * again in onDestroy. Players are released on every pause and again on destroy.
 */
package com.tz.liveplayermodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.view.Window;
import android.view.WindowManager;

import com.tz.liveplayermodule.jcvideoplayer.JCVideoPlayer;
import com.tz.liveplayermodule.util.CommonUtils;

public class PlayVideoActivity extends Activity {
    private JCVideoPlayer videoController;
    private PowerManager.WakeLock wakeLock;


    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removes the support-library fragment key before super.onCreate, so fragment state saved
        // under it is not restored.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);
        //保持屏幕常亮
        CommonUtils.keepScreenOn(wakeLock, this, true);
        //保持屏幕常亮
        CommonUtils.keepScreenLongLight(this, true);
        System.out.println("url:" + getIntent().getStringExtra("filePath"));
        System.out.println("title:" + getIntent().getStringExtra("fileName"));
        videoController = findViewById(R.id.videocontroller);
        // The path and title come straight from the intent extras, and the player is set up in its
        // full-screen form.
        videoController.setUpForFullscreen(getIntent().getStringExtra("filePath"), "", getIntent().getStringExtra("fileName"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops playback whenever the activity leaves the foreground, not only when
        // it is destroyed.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // When the requested orientation is anything but landscape, back asks the player to quit
        // full screen instead of closing; only in landscape does back finish the activity.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoController.quitFullScreen();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        JCVideoPlayer.releaseAllVideos();
        //释放WakeLock，注意为了不使WakeLock常亮，需要在不使用的时候去释放它
        CommonUtils.keepScreenOn(wakeLock, this, false);
        //清除常亮标志位
        CommonUtils.keepScreenLongLight(PlayVideoActivity.this, false);
        super.onDestroy();
    }

}
