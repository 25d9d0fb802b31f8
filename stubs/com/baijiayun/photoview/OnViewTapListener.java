// Stand-in for the live-classroom SDK's photo view listener; not the real library.
package com.baijiayun.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
