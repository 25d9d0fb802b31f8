// Stand-in for the live-classroom SDK's recorder; not the real library.
package com.baijiahulian.livecore.wrapper;

import com.baijiahulian.livecore.context.LPConstants;

import rx.Observable;

public class LPRecorder {
    private final Observable<LPConstants.LPLinkType> linkType;

    public LPRecorder(Observable<LPConstants.LPLinkType> linkType) {
        this.linkType = linkType;
    }

    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkType;
    }
}
