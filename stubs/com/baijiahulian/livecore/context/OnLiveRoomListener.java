// Stand-in for the live-classroom SDK's room listener; not the real library.
package com.baijiahulian.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
