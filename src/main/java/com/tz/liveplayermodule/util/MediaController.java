/*
 * Drives the bar from the MediaPlayerControl given through setMediaPlayer, which must come before
 * show or a button tap, since both read it. show starts a refresh loop that updates the button
 * text and seek bar; hide stops it.
 */
package com.tz.liveplayermodule.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pili.pldroid.player.IMediaController;

/**
 * Controller bar of the full-screen player: a play/pause button and a seek bar for the player it
 * is given. It refreshes once a second while shown.
 */
public class MediaController extends LinearLayout implements IMediaController {
    private MediaPlayerControl player;
    private final Button playButton;
    private final SeekBar seekBar;

    /**
     * Reposts itself each second only while the bar is shown, so once hidden or detached the loop
     * ends.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
            if (isShown()) {
                postDelayed(this, 1000);
            }
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ARGB with alpha 0x80, about half-transparent black.
        setBackgroundColor(0x80000000);
        playButton = new Button(context);
        playButton.setTextColor(Color.WHITE);
        playButton.setBackgroundColor(Color.DKGRAY);
        playButton.setText("播放");
        addView(playButton);
        seekBar = new SeekBar(context);
        // Width 0 with weight 1 lets the seek bar fill the width the button leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                update();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek, so the progress set by update does not feed back into the
                // player.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public MediaPlayerControl getPlayer() {
        return player;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        // Removing first keeps repeated show calls from running two loops at once.
        removeCallbacks(refresh);
        post(refresh);
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(refresh);
    }

    private void update() {
        playButton.setText(player.isPlaying() ? "暂停" : "播放");
        // Max and progress use the player's own units, cast to int.
        seekBar.setMax((int) player.getDuration());
        seekBar.setProgress((int) player.getCurrentPosition());
    }
}
