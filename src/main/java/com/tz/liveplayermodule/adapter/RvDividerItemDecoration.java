package com.tz.liveplayermodule.adapter;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A line between rows, drawn with the theme's list divider; orientation as in
 * DividerItemDecoration (0 horizontal, 1 vertical).
 */
public class RvDividerItemDecoration extends DividerItemDecoration {

    public RvDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
