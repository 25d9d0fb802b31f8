/*
 * Plays a video full screen with the platform VideoView, starting from a position passed in the
 * intent, and returns the current position as a result when the user leaves through the back or
 * full-screen button. Intent flags of exactly 10001 load the path as a URI with stop-on-completion
 * and stop-on-error handlers. Any other value plays it as a path and seeks once prepared. The
 * MediaPlayer captured when the video is prepared backs the speed menu. onPause saves the
 * position, and onRestart reloads the video and seeks back to that position.
 */
package com.tz.liveplayermodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.tz.liveplayermodule.util.CommonUtils;

public class FullScreenLiveVideoActivity extends Activity{

	String videoPath;
	ImageButton fullScreenImage;
	private VideoView videoView;
	private LinearLayout loadingView;
	/**
	 * Millis to resume from: first the intent's Current extra, then refreshed in onPause.
	 */
	private int playCurrent;
	/**
	 * Captured in onPrepared; null until then, which setPlaySpeed reports with a toast.
	 */
	private MediaPlayer mediaPlayer;
	private MediaController mController;
	private PowerManager.WakeLock wakeLock;

	@Override
	@SuppressLint("WrongConstant")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		CommonUtils.keepScreenOn(wakeLock, this, true);

        setContentView(R.layout.activity_full_screen_live_video);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithData();
			}
		});
        videoView = findViewById(R.id.video_view);
		loadingView = findViewById(R.id.loading_view);
        mController = new MediaController(this);
        // Controller and view are wired both ways so the controller's buttons drive the VideoView.
        videoView.setMediaController(mController);
        mController.setMediaPlayer(videoView);
		// Stays visible until a prepared callback hides it.
		loadingView.setVisibility(View.VISIBLE);
		fullScreenImage = findViewById(R.id.full_screen_image);
		fullScreenImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithData();
			}
		});
        videoPath = getIntent().getStringExtra("filePath");
        playCurrent = getIntent().getIntExtra("Current", 0);
        // Only a flags value of exactly 10001 takes the URI route; that route starts from the
        // beginning with no seek.
        if (getIntent().getFlags() == 10001) {
            setupVideo();
        } else {
            videoView.setVideoPath(videoPath);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadingView.setVisibility(View.GONE);
                    mediaPlayer = mp;
                    mediaPlayer.start();
                    // Seeks after starting, so playback continues from playCurrent, which is 0
                    // when the extra is absent.
                    videoView.seekTo(playCurrent);
                }
            });
        }

        /** 以下为播放速度功能设置； **/
        final ImageView changeSizeImg = findViewById(R.id.change_size_img);
        final LinearLayout change_size_layout = findViewById(R.id.change_size_layout);
        final ImageView changeSizeImg1 = findViewById(R.id.change_size_img1);
        final ImageView changeSizeImg2 = findViewById(R.id.change_size_img2);
        final ImageView changeSizeImg3 = findViewById(R.id.change_size_img3);
        final ImageView changeSizeImg4 = findViewById(R.id.change_size_img4);
        // The opener shows the choice row; each choice hides it again and applies a speed of 1,
        // 1.25, 1.5 or 2 times.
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
                setPlaySpeed(1.0f);
            }
        });
        changeSizeImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.GONE);
                setPlaySpeed(1.25f);
            }
        });
        changeSizeImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.GONE);
                setPlaySpeed(1.5f);
            }
        });
        changeSizeImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_size_layout.setVisibility(View.GONE);
                setPlaySpeed(2.0f);
            }
        });
    }

    private void setPlaySpeed(float speed) {
        if (mediaPlayer != null) {
            // PlaybackParams need API level M; older devices only get a toast. A non-zero speed on
            // a paused MediaPlayer starts it, so a player that was not playing is paused again
            // right after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                } else {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                    mediaPlayer.pause();
                }
            } else {
                Toast.makeText(this, "您的手机版本过低，无法倍数播放", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "视频加载中，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

	private void finishWithData() {
        Bundle bundle = new Bundle();
		// Position in ms goes back under Current, the same key the intent supplies, so the caller
		// can continue from it.
		bundle.putInt("Current", videoView.getCurrentPosition());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	private void setupVideo() {
		// Both the MediaPlayer and the view are started, with no seek.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loadingView.setVisibility(View.GONE);
                mediaPlayer = mp;
				mediaPlayer.start();
				videoView.start();
			}
		});

		// Completion and any error both stop playback; returning true marks the error as handled,
		// so no completion callback follows it.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlaybackVideo();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlaybackVideo();
				return true;
			}
		});

		// A failure to parse or set the URI is only printed.
		try {
			Uri uri = Uri.parse(videoPath);
			videoView.setVideoURI(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlaybackVideo() {
		try {
			videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlaybackVideo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("onRestart");
		// Back from a stop, the video is reloaded by path and sought to the position onPause
		// saved, whichever route onCreate took; an empty path skips the reload.
		if (!CommonUtils.isEmpty(videoPath)) {
			loadingView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoPath);
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					loadingView.setVisibility(View.GONE);
                    mediaPlayer = mp;
                    mediaPlayer.start();
					videoView.seekTo(playCurrent);
				}
			});
		}

		// The screen-on settings are applied again whenever the activity comes back.
		CommonUtils.keepScreenOn(wakeLock, this, true);
		CommonUtils.keepScreenLongLight(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is read after pausing so onRestart can seek to it.
		if (videoView.canPause()) {
			videoView.pause();
		}
		playCurrent = videoView.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!videoView.isPlaying()) {
			videoView.resume();
		}
	}
}
