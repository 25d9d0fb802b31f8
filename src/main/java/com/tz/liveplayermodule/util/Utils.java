/*
 * Builds a new AVOptions on each call, with a prepare timeout given in milliseconds and live
 * streaming switched off.
 */
package com.tz.liveplayermodule.util;

import com.pili.pldroid.player.AVOptions;

/**
 * Player options of FullScreenPlayVideoActivity.
 */
public class Utils {

    public static AVOptions createAVOptions() {
        AVOptions options = new AVOptions();
        // 准备超时 10 秒
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        // 点播，不是直播流
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, 0);
        return options;
    }
}
