// Stand-in for the live-classroom SDK's PPT page adapter; not the real library. One plain page
// view per document page; no slide images, shapes or gestures are drawn.
package com.baijiayun.ppt;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.photoview.OnDoubleTapListener;
import com.baijiayun.photoview.OnViewTapListener;

import java.util.ArrayList;
import java.util.List;

class PPTPageAdapter extends PagerAdapter {
    private final PPTView pptView;
    private final ShapeVM shapeVM = new ShapeVM();
    private List<LPDocListViewModel.DocModel> docList = new ArrayList<LPDocListViewModel.DocModel>();

    PPTPageAdapter(PPTView pptView) {
        this.pptView = pptView;
    }

    void setDocList(List<LPDocListViewModel.DocModel> docList) {
        this.docList = docList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return docList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LPDocListViewModel.DocModel doc = docList.get(position);
        TextView page = new TextView(pptView.getContext());
        page.setText(doc.docId + " - " + (doc.index + 1));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    ShapeVM getShapeVM() {
        return shapeVM;
    }

    // Drawing shapes, show way, gestures and picture hosts belong to the real renderer: no-ops here.
    void destroy() {
    }

    void setShapeTouchable(boolean touchable) {
    }

    void setTouchAble(boolean touchAble) {
    }

    void setFlipEnable(boolean flipEnable) {
    }

    void setShowWay(LPConstants.LPPPTShowWay showWay) {
    }

    /** Pages whose shapes were asked for, in order; there is no whiteboard service to answer. */
    final List<Integer> shapeRequests = new ArrayList<Integer>();

    void requestPageAllShapes(int pageIndex) {
        shapeRequests.add(pageIndex);
    }

    void setOnViewTapListener(OnViewTapListener listener) {
    }

    void setOnDoubleTapListener(OnDoubleTapListener listener) {
    }

    void setDoubleTapScaleEnable(boolean enable) {
    }

    void setDefaultPicHost(String host) {
    }

    void setBackupPicHost(List<String> hosts) {
    }

    static class ShapeVM {
        void eraseAllShape(String docId, int pageIndex) {
        }
    }
}
