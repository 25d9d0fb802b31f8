// Stand-in for the live-classroom SDK's PPT fragment; not the real library.
package com.baijiahulian.livecore.ppt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.livecore.context.LiveRoom;
import com.baijiayun.ppt.PPTView;

/** Shows the room's documents in a PPTView. */
public class LPPPTFragment extends Fragment {
    private LiveRoom liveRoom;
    private boolean flingEnable;
    private PPTView pptView;

    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    /** May come before the view exists; it is applied when the view is made. */
    public void setFlingEnable(boolean flingEnable) {
        this.flingEnable = flingEnable;
        if (pptView != null) {
            pptView.setFlingEnable(flingEnable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pptView = new PPTView(getContext());
        pptView.setDocList(liveRoom.getDocList());
        pptView.setFlingEnable(flingEnable);
        return pptView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pptView.destroy();
        pptView = null;
    }
}
