// Stand-in for the live-classroom SDK's entry point; not the real library. Nothing is fetched:
// the room is made in memory from what enterRoom is given.
package com.baijiahulian.livecore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.context.LPError;
import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiahulian.livecore.launch.LPLaunchListener;

public class LiveSDK {

    /**
     * Returns the room, or null when the room id or sign is refused. The listener hears the
     * outcome later on the main thread, as callers touch views from it.
     */
    public static LiveRoom enterRoom(Context context, long roomId, String userId, String userName,
                                     LPConstants.LPUserType userType, String avatar, String sign,
                                     final LPLaunchListener listener) {
        final LPError error = roomId <= 0 ? new LPError(1, "房间号错误")
                : TextUtils.isEmpty(sign) ? new LPError(2, "签名为空") : null;
        final LiveRoom room = error == null ? new LiveRoom(userId, userName, userType, avatar) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onLaunchError(error);
                } else {
                    listener.onLaunchSuccess(room);
                }
            }
        });
        return room;
    }
}
