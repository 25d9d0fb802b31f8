// Stand-in for the PLDroid player library's AVOptions; not the real library. The stand-in plays
// through android.media.MediaPlayer, which takes none of these options, so they are not kept.
package com.pili.pldroid.player;

public class AVOptions {
    public static final String KEY_PREPARE_TIMEOUT = "prepare-timeout";
    public static final String KEY_LIVE_STREAMING = "live-streaming";

    public void setInteger(String key, int value) {
    }
}
