/*
 * Drives a real PPTView holding three documents through its controller and pager with synthetic
 * touch swipes, and checks page selection, the max-page limit, shape requests, touch enablement
 * and canvas mode.
 */
package com.baijiayun.ppt;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.baijiahulian.livecore.viewmodels.impl.LPDocListViewModel.DocModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// In PPTController's package, as the controller is package-private.
@RunWith(RobolectricTestRunner.class)
public class PPTControllerTest {
    private final List<Integer> selected = new ArrayList<Integer>();
    private PPTView pptView;
    private PPTController controller;
    private ViewPager pager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each page index the view is told about, in order, for the assertions.
        pptView = new PPTView(activity) {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        };
        activity.setContentView(pptView);
        pptView.setDocList(Arrays.asList(new DocModel("d", 0), new DocModel("d", 1), new DocModel("d", 2)));
        // Runs posted work so the view is set up before controller and pager are read.
        shadowOf(getMainLooper()).idle();
        controller = pptView.controller;
        pager = (ViewPager) controller.getView();
    }

    /** Drags a finger across the pager, from fromX to toX, and lets the page settle. */
    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Down at fromX, one move halfway, then move and up at toX: swipe(300, 20) gives 300,
            // 160, 20, 20.
            float x = i == 0 ? fromX : i == 1 ? (fromX + toX) / 2 : toX;
            // Events are 10 ms apart, at y 50, with no meta state.
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], x, 50, 0);
            pager.dispatchTouchEvent(e);
            e.recycle();
        }
        // One second of main-looper time lets the pager's settle scroll finish.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void swipingPagesThroughTheDocumentsAndReachesThePPTView() {
        swipe(300, 20);
        swipe(300, 20);
        // Two left swipes from page 0 are expected to select pages 1 and 2 once each.
        assertEquals(Arrays.asList(1, 2), selected);
        assertEquals(2, controller.getCurrentPageIndex());
    }

    @Test
    public void theEmptyPageAtMaxPageStopsForwardSwipesButNotBackward() {
        // With the max page at 1, the test expects the second forward swipe to select nothing
        // while a backward swipe still reaches page 0.
        controller.setMaxPage(1);
        swipe(300, 20);
        swipe(300, 20);
        assertEquals(Arrays.asList(1), selected);
        swipe(20, 300);
        assertEquals(Arrays.asList(1, 0), selected);
    }

    @Test
    public void eachPageShownAsksForItsShapes() {
        controller.updateCurrentPage(2);
        controller.updateCurrentPage(1);
        // Page 0's request from setup is expected first, then one for each page moved to.
        assertEquals(Arrays.asList(0, 2, 1), ((PPTPageAdapter) pager.getAdapter()).shapeRequests);
    }

    @Test
    public void anInertPptAreaDoesNotPageAndAnInteractiveOneDoes() {
        controller.changeTouchAble(false);
        swipe(300, 20);
        assertEquals(0, pager.getCurrentItem());
        controller.changeTouchAble(true);
        swipe(300, 20);
        assertEquals(Arrays.asList(1), selected);
    }

    @Test
    public void editModeBlocksThePager() {
        controller.setMaxPage(3);
        // Called twice, the mode toggles: once to block paging, once to allow it again.
        controller.changePPTCanvasMode();
        swipe(300, 20);
        assertEquals(0, pager.getCurrentItem());
        controller.changePPTCanvasMode();
        swipe(300, 20);
        assertEquals(Arrays.asList(1), selected);
    }
}
