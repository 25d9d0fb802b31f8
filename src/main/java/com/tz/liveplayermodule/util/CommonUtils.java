package com.tz.liveplayermodule.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Small helpers shared by the screens: texts for numbers, sizes and durations, screen size,
 * keyboard and keeping the screen on.
 */
public class CommonUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};
    // The screens hand in a WakeLock field they never assign, so the lock taken is kept here.
    private static final Map<Context, PowerManager.WakeLock> WAKE_LOCKS = new WeakHashMap<>();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Chinese numeral for 0 to 9999: 1 is 一, 10 is 十, 12 is 十二, 105 is 一百零五.
     */
    public static String numberToChinese(int number) {
        String s = String.valueOf(number);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            if (d != 0) {
                sb.append(DIGITS[d]).append(UNITS[s.length() - 1 - i]);
            } else if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '零') {
                sb.append('零');
            }
        }
        while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '零') {
            sb.deleteCharAt(sb.length() - 1);
        }
        if (sb.length() == 0) {
            return DIGITS[0];
        }
        String result = sb.toString();
        return result.startsWith("一十") ? result.substring(1) : result;
    }

    /**
     * Seconds as hours, minutes and seconds: 3725 is "1h2m5s", 65 is "1m5s", 0 is "0s".
     */
    public static String secToTime(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        String text = (hour > 0 ? hour + "h" : "") + (hour > 0 || minute > 0 ? minute + "m" : "");
        return text + seconds % 60 + "s";
    }

    /**
     * Bytes as B, KB, MB or GB text with two decimals above bytes: 1536 is "1.50KB".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hindInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Takes (on) or releases (off) a screen wake lock for this context.
     */
    public static void keepScreenOn(PowerManager.WakeLock wakeLock, Context context, boolean on) {
        if (wakeLock == null) {
            wakeLock = WAKE_LOCKS.get(context);
        }
        if (on) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "liveplayer:screen");
                WAKE_LOCKS.put(context, wakeLock);
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            WAKE_LOCKS.remove(context);
        }
    }

    /**
     * Sets or clears the window's keep-screen-on flag.
     */
    public static void keepScreenLongLight(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
