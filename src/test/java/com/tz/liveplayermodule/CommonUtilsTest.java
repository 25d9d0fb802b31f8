/*
 * Checks the number, size and time texts of CommonUtils with worked values, and that keepScreenOn
 * tracks its own wake lock when the caller passes null.
 */
package com.tz.liveplayermodule;

import android.app.Activity;
import android.os.PowerManager;

import com.tz.liveplayermodule.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void numberToChineseGivesGroupNumbers() {
        assertEquals("一", CommonUtils.numberToChinese(1));
        assertEquals("十", CommonUtils.numberToChinese(10));
        assertEquals("十二", CommonUtils.numberToChinese(12));
        assertEquals("二十", CommonUtils.numberToChinese(20));
        assertEquals("一百零五", CommonUtils.numberToChinese(105));
        // 1010 traces as 一千, then 零 for the hundreds zero, then 一十, and the trailing zero is
        // dropped; the 一十 is kept since only a leading one is shortened.
        assertEquals("一千零一十", CommonUtils.numberToChinese(1010));
    }

    @Test
    public void formetFileSizePicksTheUnit() {
        assertEquals("512B", CommonUtils.FormetFileSize(512));
        assertEquals("1.50KB", CommonUtils.FormetFileSize(1536));
        assertEquals("5.00MB", CommonUtils.FormetFileSize(5L * 1024 * 1024));
        // 3L keeps the product in long; as int, 3 × 1024³ = 3221225472 would overflow.
        assertEquals("3.00GB", CommonUtils.FormetFileSize(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void secToTimeDropsEmptyLeadingUnits() {
        assertEquals("0s", CommonUtils.secToTime(0));
        assertEquals("1m5s", CommonUtils.secToTime(65));
        assertEquals("1h2m5s", CommonUtils.secToTime(3725));
        // Minutes show as 0m whenever hours are shown.
        assertEquals("1h0m0s", CommonUtils.secToTime(3600));
    }

    @Test
    public void keepScreenOnReleasesTheLockItTookThoughTheScreenPassesNull() {
        // The screens hand in a WakeLock field that stays null, as PlayVideoActivity does.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.keepScreenOn(null, activity, true);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // A second on-call must not acquire again, or the reference-counted lock would still be
        // held after one release.
        CommonUtils.keepScreenOn(null, activity, true);
        // Passing null again, the lock is found through the stored map entry.
        CommonUtils.keepScreenOn(null, activity, false);
        assertFalse(lock.isHeld());
    }
}
