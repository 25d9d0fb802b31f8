// Stand-in for the live-classroom SDK's PPT view; not the real library. Paging is left to the
// module's PPTController; pages are plain views.
package com.baijiayun.ppt;

import android.content.Context;
import android.widget.FrameLayout;

import com.baijiahulian.livecore.viewmodels.impl.LPDocListViewModel;

import java.util.List;

public class PPTView extends FrameLayout {
    /** Edit mode, toggled by PPTController.changePPTCanvasMode. */
    boolean isEditable;
    final PPTController controller;

    public PPTView(Context context) {
        super(context);
        controller = new PPTController(this);
        controller.init();
        addView(controller.getView());
    }

    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        controller.setDocList(docList);
    }

    public void setFlingEnable(boolean flingEnable) {
        controller.setFlipEnable(flingEnable);
    }

    /** Called by PPTController when a page is selected; no whiteboard to sync here. */
    public void onPageSelected(int position) {
    }

    public void destroy() {
        removeAllViews();
        controller.destroy();
    }
}
