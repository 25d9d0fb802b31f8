// Stand-in for the PLDroid player library's IMediaController; not the real library.
package com.pili.pldroid.player;

/** A controller view the video view drives; it plays, pauses and seeks through MediaPlayerControl. */
public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void show();

    interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);
    }
}
