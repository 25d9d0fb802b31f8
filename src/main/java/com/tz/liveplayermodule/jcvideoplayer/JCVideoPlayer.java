/*
 * Plays one video source at a time in a view: setUp or setUpForFullscreen stores the URL and
 * title, playVideo creates a MediaPlayer and prepares it asynchronously, and the prepared listener
 * starts playback. The video surface and the player can appear in either order, so whichever
 * arrives second attaches the surface. A static list tracks each player holding a MediaPlayer so
 * releaseAllVideos can free them; release drops a player from that list and clears prepared, which
 * guards the calls that read the MediaPlayer.
 */
package com.tz.liveplayermodule.jcvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Video player view: the title over a TextureView, played through MediaPlayer. setUp only takes
 * the source; playVideo starts it. A tap pauses or resumes. Times are reported in seconds.
 */
public class JCVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    // Every player that holds a MediaPlayer, for releaseAllVideos().
    private static final List<JCVideoPlayer> PLAYERS = new ArrayList<>();

    private final TextView titleText;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next release; getPlayTime, getPlayTotalTime,
     * setPlaySpeed and playStart check it because the MediaPlayer may be null or still preparing.
     */
    private boolean prepared;
    private boolean fullScreen;
    private String url;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setPadding(20, 20, 20, 20);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A tap before the video is ready does nothing: isPlaying is false and playStart waits on
        // prepared.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    playStart(JCVideoPlayer.this);
                }
            }
        });
    }

    /** thumb is the cover image; the callers pass none. */
    public void setUp(String url, String thumb, String title) {
        // Release first so a new source never plays through the old player.
        release();
        this.url = url;
        titleText.setText(title);
    }

    /** For a player that fills its own screen: it plays at once, and quitFullScreen leaves that screen. */
    public void setUpForFullscreen(String url, String thumb, String title) {
        setUp(url, thumb, title);
        fullScreen = true;
        playVideo();
    }

    public void playVideo() {
        release();
        mediaPlayer = new MediaPlayer();
        // Registered here and removed in release, so PLAYERS holds only players with a live
        // MediaPlayer.
        PLAYERS.add(this);
        // The TextureView may not have its surface yet; onSurfaceTextureAvailable attaches it
        // later.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
            }
        });
        try {
            // A local file path or an http URL.
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // A source that cannot be set leaves no MediaPlayer behind, so later calls see
            // prepared false.
            release();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            PLAYERS.remove(this);
        }
        prepared = false;
    }

    public static void releaseAllVideos() {
        // Iterates over a copy because release removes each player from PLAYERS.
        for (JCVideoPlayer player : new ArrayList<>(PLAYERS)) {
            player.release();
        }
    }

    private boolean isPlaying() {
        // prepared is checked first, which also keeps mediaPlayer from being read while null.
        return prepared && mediaPlayer.isPlaying();
    }

    /** Position in seconds, 0 before the video is ready. */
    public int getPlayTime() {
        // Milliseconds cut to whole seconds: 65400 ms gives 65.
        return prepared ? mediaPlayer.getCurrentPosition() / 1000 : 0;
    }

    /** Length in seconds, 0 before the video is ready. */
    public int getPlayTotalTime() {
        return prepared ? mediaPlayer.getDuration() / 1000 : 0;
    }

    public void setPlaySpeed(Context context, float speed) {
        if (!prepared) {
            Toast.makeText(context, "视频加载中，请稍后再试", Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read before setPlaybackParams so the earlier state is known.
            boolean playing = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            // A non-zero speed starts a paused player; keep it paused.
            if (!playing) {
                mediaPlayer.pause();
            }
        } else {
            Toast.makeText(context, "您的手机版本过低，无法倍数播放", Toast.LENGTH_SHORT).show();
        }
    }

    public void quitFullScreen() {
        if (fullScreen) {
            // getContext must be an Activity here; release comes first so playback stops before
            // the screen finishes.
            release();
            ((Activity) getContext()).finish();
        }
    }

    /** Resumes player once it is ready. */
    public static void playStart(JCVideoPlayer player) {
        if (player.prepared) {
            player.mediaPlayer.start();
        }
    }

    public void playPause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Kept for a MediaPlayer made later; one that already exists gets it now.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
