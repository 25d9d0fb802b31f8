package com.tz.liveplayermodule.util;

import android.content.Context;

import java.io.File;

/**
 * File helpers for downloaded videos.
 */
public class FileUtil {

    /**
     * Removes the file at path; true when it was deleted.
     */
    public static boolean delete(Context context, String path) {
        return new File(path).delete();
    }
}
