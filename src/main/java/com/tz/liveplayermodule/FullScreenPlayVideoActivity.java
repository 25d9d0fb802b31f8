/*
 * Plays a local video full screen with PLVideoTextureView, showing a cover image and play button
 * until the first frame renders. Intent flags of exactly 10002 play the path string directly; any
 * other value goes through startCurVideoView, which treats it as a file. Tapping the cover stops
 * and restarts playback from scratch. Speed buttons set the play speed on the view, playback
 * loops, and onDestroy stops it.
 */
package com.tz.liveplayermodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.tz.liveplayermodule.util.CommonUtils;
import com.tz.liveplayermodule.util.MediaController;
import com.tz.liveplayermodule.util.Utils;

import java.io.File;

public class FullScreenPlayVideoActivity extends Activity {
    String coverPath;
    ImageView coverImage;
    ImageButton stopPlayImage;
    /**
     * Given to the view as its buffering indicator, and also shown or hidden directly by the
     * start, pause and stop methods.
     */
    View loadingView;
    ImageButton fullScreenImage;
    String videoPath;
    PLVideoTextureView videoView;
    TextView nameText;
    TextView detailText;
    private PowerManager.WakeLock wakeLock;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CommonUtils.keepScreenOn(wakeLock, this, true);

        setContentView(R.layout.activity_full_screen_video);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        coverImage = findViewById(R.id.cover_image);
        stopPlayImage = findViewById(R.id.cover_stop_play);
        videoView = findViewById(R.id.video_texture_view);
        loadingView = findViewById(R.id.loading_view);
        fullScreenImage = findViewById(R.id.full_screen_image);

        final MediaController mediaController = findViewById(R.id.media_controller);
        // Options, buffering indicator and controller are set on the view before any path is given
        // to it.
        videoView.setAVOptions(Utils.createAVOptions());
        videoView.setBufferingIndicator(loadingView);
        videoView.setMediaController(mediaController);
        // resetConfig restores this same aspect mode 2 after a stop.
        videoView.setDisplayAspectRatio(2);
        // At the end, playback starts again rather than stopping.
        videoView.setLooping(true);
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // 开始渲染画面后隐藏封面和播放按钮
                if (what == 3) {
                    coverImage.setVisibility(View.GONE);
                    stopPlayImage.setVisibility(View.GONE);
                    // The controller is hidden together with the cover and play button.
                    mediaController.hide();
                }
            }
        });
        mediaController.getPlayer();

        coverImage.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(View view) {
                // Stop resets rotation, mirror and aspect and shows the cover again; start then
                // reloads from the file and hides the play button, and the cover stays until
                // rendering begins.
                stopCurVideoView();
                startCurVideoView();
            }
        });

        /** 以下为播放速度功能设置； **/
        final ImageView changeSizeImg = findViewById(R.id.change_size_img);
        final LinearLayout change_size_layout = findViewById(R.id.change_size_layout);
        final ImageView changeSizeImg1 = findViewById(R.id.change_size_img1);
        final ImageView changeSizeImg2 = findViewById(R.id.change_size_img2);
        final ImageView changeSizeImg3 = findViewById(R.id.change_size_img3);
        final ImageView changeSizeImg4 = findViewById(R.id.change_size_img4);
        changeSizeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.VISIBLE);
            }
        });
        changeSizeImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.GONE);
                videoView.setPlaySpeed(1.0f);
            }
        });
        changeSizeImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.GONE);
                videoView.setPlaySpeed(1.25f);
            }
        });
        changeSizeImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.GONE);
                videoView.setPlaySpeed(1.5f);
            }
        });
        changeSizeImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.GONE);
                videoView.setPlaySpeed(2.0f);
            }
        });

        videoPath = getIntent().getStringExtra("filePath");
        if (getIntent().getFlags() == 10002) {
            // The Current extra is only printed on this route; nothing seeks to it.
            System.out.println("Current=2=:" + getIntent().getLongExtra("Current", 0));
            videoView.setVideoPath(videoPath);
            videoView.start();
            loadingView.setVisibility(View.VISIBLE);
            stopPlayImage.setVisibility(View.GONE);
        } else {
            startCurVideoView();
        }
    }

    public void startCurVideoView() {
        if (videoView != null) {
            // new File(null) throws a NullPointerException, so a filePath extra must be present.
            Uri uri = Uri.fromFile(new File(videoPath));
            videoView.setVideoURI(uri);
            videoView.start();
            loadingView.setVisibility(View.VISIBLE);
            stopPlayImage.setVisibility(View.GONE);
        }
    }

    /**
     * 继续播放当前视频并隐藏播放按钮
     */
    public void restartCurVideoView() {
        // Continues the loaded source without reloading it, unlike startCurVideoView.
        if (videoView != null) {
            videoView.start();
            stopPlayImage.setVisibility(View.GONE);
        }
    }

    public boolean isCurVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public boolean needBackstagePlay() {
        // True only when the view's tag is the string backstage_play; a null tag gives false.
        return videoView != null && "backstage_play".equals(videoView.getTag());
    }

    public void pauseCurVideoView() {
        if (videoView != null) {
            videoView.pause();
            // The loading view is hidden on pause; the cover and play button are left as they are.
            loadingView.setVisibility(View.GONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void resetConfig() {
        if (videoView != null) {
            // Rotation 0, no mirror and aspect mode 2, the same values onCreate starts with.
            videoView.setRotation(0);
            videoView.setMirror(false);
            videoView.setDisplayAspectRatio(2);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void stopCurVideoView() {
        if (videoView != null) {
            resetConfig();
            videoView.stopPlayback();
            loadingView.setVisibility(View.GONE);
            // After a stop the cover and play button are shown again, and tapping the cover starts
            // playback anew.
            coverImage.setVisibility(View.VISIBLE);
            stopPlayImage.setVisibility(View.VISIBLE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped when the activity is destroyed.
        stopCurVideoView();
    }
}
