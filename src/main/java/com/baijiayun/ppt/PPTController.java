/*
 * Drives a paged document viewer: init builds a ViewPager subclass and its page adapter for the
 * owning PPTView and listens for page changes. The other methods push settings such as the
 * document list, show way, flip, touch and tap listeners down to the adapter. The controller and
 * the pager each hold a current page index and a page limit, and the controller keeps both copies
 * in step. The pager uses them to treat the page at index maxPage as a blank page and blocks
 * leftward swipes on it. Several setters store their value but forward it only once init has
 * created the adapter, while the page-index methods need setDocList called first.
 */
package com.baijiayun.ppt;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.baijiahulian.livecore.context.LPConstants;
import com.baijiahulian.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.photoview.OnDoubleTapListener;
import com.baijiayun.photoview.OnViewTapListener;

import java.util.List;

class PPTController {
    private PPTViewPager viewPager;
    private PPTPageAdapter pageAdapter;
    private Context context;
    private boolean isEditable = false;
    private boolean flipEnabled = true;
    private boolean touchEnabled = true;
    /**
     * Controller's copy of the shown page; the pager keeps its own copy, which onPageSelected and
     * updateCurrentPage set alongside this one.
     */
    private int currentPageIndex = 0;
    /**
     * Integer.MAX_VALUE by default, meaning no blank trailing page is ever reached; init copies it
     * onto the pager, whose own field starts at 0.
     */
    private int maxPage = Integer.MAX_VALUE;
    private List<LPDocListViewModel.DocModel> docList;
    private PPTView pptView;
    private float scrollOffset = 0;
    private OnViewTapListener onViewTapListener;
    private OnDoubleTapListener onDoubleTapListener;
    private LPConstants.LPPPTShowWay showWay;

    PPTController(PPTView pptView) {
        this.context = pptView.getContext();
        this.pptView = pptView;
    }

    void init() {
        viewPager = new PPTViewPager(context);
        viewPager.maxPage = maxPage;
        pageAdapter = new PPTPageAdapter(pptView);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: maxPage 5, currentPageIndex 5, settling, position 4, view width 1000
                // and 300 offset pixels give scrollBy(700).
                if (position == maxPage - 1 && currentPageIndex == maxPage && viewPager.mState == ViewPager.SCROLL_STATE_SETTLING && positionOffset != 0) {
                    //表示最后一页空白页往回滑动
                    viewPager.scrollHorizontal(pptView.getWidth() - positionOffsetPixels);
                }
                // When the reported position is the blank page itself, the content is shifted back
                // by the same pixel offset.
                if (position == maxPage) {
                    viewPager.scrollHorizontal(-positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Both index copies are updated and the owning view is told; the pager's copy
                // decides whether its blank-page touch rules apply.
                currentPageIndex = position;
                pptView.onPageSelected(currentPageIndex);
                viewPager.currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Kept on the pager so the SCROLL_STATE_SETTLING check in onPageScrolled can read
                // it.
                viewPager.mState = state;
            }
        });
    }

    public View getView() {
        return viewPager;
    }

    /**
     * Methods guarded on a non-null adapter become no-ops after this.
     */
    void destroy() {
        viewPager = null;
        if (pageAdapter != null) {
            pageAdapter.destroy();
            pageAdapter = null;
        }
    }

    /**
     * 展示模式是否可编辑
     */
    void changePPTCanvasMode() {
        // The flag lives on the view; it is flipped and the touch routing is reapplied to match
        // it.
        pptView.isEditable = !pptView.isEditable;
        updateShapeTouchable();
    }

    /**
     * 编辑模式下 shape 可点击，同时 ViewPager 不处理 touch 事件
     */
    void updateShapeTouchable() {
        // Here shapes and pager never both take touches: while editing, the pager is blocked. Does
        // nothing before init().
        if (pptView.isEditable) {
            if (pageAdapter != null) {
                pageAdapter.setShapeTouchable(true);
                viewPager.setTouchBlocked(true);
            }
        } else {
            if (pageAdapter != null) {
                pageAdapter.setShapeTouchable(false);
                viewPager.setTouchBlocked(false);
            }
        }
    }

    /**
     * 为PPT控件设置数据
     */
    void setDocList(List<LPDocListViewModel.DocModel> docList) {
        // The list is kept even before init so the index methods can range-check against it; once
        // the adapter exists it gets the list, and the current page is shown again with its shapes
        // requested.
        this.docList = docList;
        if (pageAdapter != null) {
            pageAdapter.setDocList(docList);
            updateCurrentPage(currentPageIndex);
        }
    }

    int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * 调用此方法前请先调用setDocList
     */
    void setCurrentPageIndex(int pageIndex) {
        // Indices at or past the list size are ignored; docList must already be set or this throws
        // a NullPointerException.
        if (pageIndex >= docList.size()) {
            return;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(pageIndex);
        }
        // Shapes are requested only when the index differs from the stored one.
        if (pageIndex != currentPageIndex) {
            pageAdapter.requestPageAllShapes(pageIndex);
        }
        currentPageIndex = pageIndex;
    }

    void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        // Setting the same way again does nothing; otherwise the value is stored and pushed to the
        // adapter, which must already exist.
        if (showWay == this.showWay) {
            return;
        }
        this.showWay = showWay;
        pageAdapter.setShowWay(this.showWay);
    }

    LPConstants.LPPPTShowWay getShowWay() {
        return showWay;
    }

    /**
     * 设置 ppt 翻页能力
     */
    void setFlipEnable(boolean flipEnable) {
        flipEnabled = flipEnable;
        if (pageAdapter != null) {
            pageAdapter.setFlipEnable(flipEnable);
        }
    }

    /**
     * 修改 ppt 区域是否可交互
     */
    void changeTouchAble(boolean canTouchAble) {
        // Page touch, shape touch and pager blocking are set together: true makes pages and shapes
        // touchable and unblocks the pager, false does the reverse. Unlike updateShapeTouchable,
        // this ignores the edit flag.
        if (pageAdapter != null) {
            pageAdapter.setTouchAble(canTouchAble);
            pageAdapter.setShapeTouchable(canTouchAble);
            viewPager.setTouchBlocked(!canTouchAble);
        }
    }

    /**
     * 切换到指定页并请求该页的全部画笔
     */
    void updateCurrentPage(int pageIndex) {
        // Adopted before the range check, so an out-of-range index still updates both copies when
        // the current index was 0. The shapes request below compares with the index from before.
        int previousPageIndex = currentPageIndex;
        if (currentPageIndex == 0) {
            currentPageIndex = pageIndex;
            if (viewPager != null) {
                viewPager.currentPageIndex = currentPageIndex;
            }
        }
        if (pageIndex >= docList.size()) {
            return;
        }
        // Example with 5 docs: stored 0, asked 3 gives both copies 3, moves the pager to 3 and
        // requests its shapes; stored 2, asked 2 sets the pager again but requests nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(pageIndex);
        }
        // A first load from index 0 always requests the shapes, whichever page it shows.
        if (previousPageIndex != pageIndex || previousPageIndex == 0) {
            pageAdapter.requestPageAllShapes(pageIndex);
        }
        currentPageIndex = pageIndex;
    }

    /**
     * 设置最大展示页数
     */
    void setMaxPage(int maxPage) {
        // init() copies the limit onto the pager, whose touch handlers compare against that copy.
        this.maxPage = maxPage;
        if (viewPager != null) {
            viewPager.maxPage = maxPage;
        }
    }

    /**
     * 擦除全部画笔
     */
    void eraseAllShapes() {
        // Erases through the adapter's shape view model, using the current document's docId and
        // index; nothing happens past the list end or on a null entry.
        if (currentPageIndex < docList.size() && docList.get(currentPageIndex) != null) {
            pageAdapter.getShapeVM().eraseAllShape(docList.get(currentPageIndex).docId, docList.get(currentPageIndex).index);
        }
    }

    /**
     * Empty; page selection reaches the view through the listener set up in init.
     */
    void onPageSelected(int position) {
    }

    /**
     * Stored even before init, but handed to the adapter only when it exists; the double-tap
     * setter below works the same way.
     */
    void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
        if (pageAdapter != null) {
            pageAdapter.setOnViewTapListener(onViewTapListener);
        }
    }

    void setOnDoubleTapListener(OnDoubleTapListener l) {
        this.onDoubleTapListener = l;
        if (pageAdapter != null) {
            pageAdapter.setOnDoubleTapListener(l);
        }
    }

    void setDoubleTapScaleEnable(boolean isDoubleTapScaleEnable) {
        if (pageAdapter != null) {
            pageAdapter.setDoubleTapScaleEnable(isDoubleTapScaleEnable);
        }
    }


    /**
     * The hosts are not stored, so they reach only an adapter that already exists.
     */
    public void setPicHosts(String defaultHost, List<String> backupHosts) {
        if (pageAdapter != null) {
            pageAdapter.setDefaultPicHost(defaultHost);
            pageAdapter.setBackupPicHost(backupHosts);
        }
    }


    /**
     * 修复包含非法指针的IllegalArgumentException
     */
    static class PPTViewPager extends ViewPager {

        public boolean canScroll = true;
        private boolean pagerTouchBlocked = false;           //是否拦截touch事件
        /**
         * Index and limit are copies set by the controller; an index at or past maxPage means the
         * blank trailing page.
         */
        private int currentPageIndex = 0;
        private int maxPage = 0;
        private float startX;//按下的横坐标
        /**
         * Last scroll state, written by the controller's page-change listener.
         */
        private int mState;

        public PPTViewPager(Context context) {
            super(context);
        }

        public void setTouchBlocked(boolean pagerTouchBlocked) {
            this.pagerTouchBlocked = pagerTouchBlocked;
        }

        public void scrollHorizontal(int offset) {
            scrollBy(offset, 0);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (currentPageIndex < maxPage) {
                //低于最大页数时事件正常，等于最大页数时为空白页
                return !pagerTouchBlocked && super.onTouchEvent(event);
            } else {
                // On the blank page the down x is recorded, and move or up events at or left of it
                // are consumed without paging, while rightward ones fall through. Example: down at
                // 500, move to 420 gives -80, so the event is consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getRawX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() - startX <= 0) {
                        //手指向左滑
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getRawX() - startX <= 0) {
                        //手指向左滑
                        return true;
                    }
                }
            }
            return !pagerTouchBlocked && super.onTouchEvent(event);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            try {
                // On the blank page the event is fed to onTouchEvent directly so the down x is
                // recorded, and false leaves the event to the children.
                if (currentPageIndex >= maxPage) {
                    onTouchEvent(event);
                    return false;
                }
                return !pagerTouchBlocked && super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }
    }
}
