// Stand-in for the PLDroid player library's PLOnInfoListener; not the real library.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    /** what 3: the first video frame was rendered. */
    void onInfo(int what, int extra);
}
