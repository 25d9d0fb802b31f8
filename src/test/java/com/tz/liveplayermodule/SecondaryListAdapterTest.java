/*
 * Drives the two-level adapter in a real RecyclerView and checks that group taps expand and
 * collapse groups and swap their arrow icon. The test also checks that every tap reports group and
 * child indexes, counted within the data rather than by screen row. Rows are tapped by their
 * position among the list's children. The list must be laid out again after each change before
 * child positions mean anything.
 */
package com.tz.liveplayermodule;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tz.liveplayermodule.adapter.RecyclerAdapter;
import com.tz.liveplayermodule.adapter.SecondaryListAdapter;
import com.tz.liveplayermodule.bean.PlayBackListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecondaryListAdapterTest {

    /**
     * Taps are logged as text in order, so one final assertion checks both the indexes and their
     * sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void groupTapsExpandAndCollapseAndReportTheirIndexes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // Without a layout manager the RecyclerView lays out no rows at all.
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerAdapter adapter = new RecyclerAdapter(activity);
        adapter.setOnGroupClickListener(new RecyclerAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClickListener(int group) {
                events.add("group " + group);
            }
        });
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int group, int sub) {
                events.add("item " + group + "," + sub);
            }
        });
        list.setAdapter(adapter);
        List<SecondaryListAdapter.DataTree> data = new ArrayList<>();
        data.add(new SecondaryListAdapter.DataTree<>("一.A", Arrays.asList(row("a1"), row("a2"))));
        data.add(new SecondaryListAdapter.DataTree<>("二.B", Arrays.asList(row("b1"))));
        adapter.setData(data);
        layout(list);
        // Both groups start collapsed, so only their two header rows exist.
        assertEquals(2, list.getChildCount());

        tap(list, 1);               // B expands: A, B, b1
        // Checked before relaying out: the tapped header shows its open arrow straight away.
        assertArrow(list, 1, R.mipmap.group_down);
        layout(list);
        // The expanded children appear only after a new layout pass, which puts b1 in row 2.
        assertEquals("b1", ((TextView) list.getChildAt(2).findViewById(R.id.play_item_title)).getText().toString());
        tap(list, 2);               // b1
        tap(list, 0);               // A expands: A, a1, a2, B, b1
        layout(list);
        assertEquals(5, list.getChildCount());
        // a2 is screen row 2 but is reported as group 0, child 1.
        tap(list, 2);               // a2
        tap(list, 0);               // A collapses: A, B, b1
        assertArrow(list, 0, R.mipmap.group_up);
        layout(list);
        assertEquals(3, list.getChildCount());
        // After A collapses, b1 is back in row 2 and again reports group 1, child 0. The indexes
        // follow the data, not the rows.
        tap(list, 2);               // b1 again
        assertEquals(Arrays.asList("group 1", "item 1,0", "group 0", "item 0,1", "group 0", "item 1,0"), events);

        // Giving the same data again returns every group to collapsed. The assertion below shows
        // B's header back on the closed arrow.
        adapter.setData(data);      // a refresh collapses all; B's row drops its open arrow
        layout(list);
        assertArrow(list, 1, R.mipmap.group_up);
    }

    private static PlayBackListBean row(String title) {
        PlayBackListBean bean = new PlayBackListBean();
        bean.setType(2);
        bean.setTitle(title);
        bean.setDuration("60");
        return bean;
    }

    private static void tap(RecyclerView list, int index) {
        list.getChildAt(index).performClick();
    }

    private static void assertArrow(RecyclerView list, int index, int resId) {
        ImageView arrow = list.getChildAt(index).findViewById(R.id.item_play_title_img);
        // Robolectric's drawable shadow keeps the resource id the drawable was loaded from, which
        // is how the icon is identified.
        assertEquals(resId, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    private static void layout(RecyclerView list) {
        // A 3000-pixel height leaves room for all five rows, so each gets a view. Laying out is
        // what makes the RecyclerView add its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
    }
}
