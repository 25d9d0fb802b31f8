// Stand-in for the live-classroom SDK's player; not the real library.
package com.baijiahulian.livecore.wrapper;

import com.baijiahulian.livecore.context.LPConstants;

import rx.Observable;

public class LPPlayer {
    private final Observable<LPConstants.LPLinkType> linkType;

    public LPPlayer(Observable<LPConstants.LPLinkType> linkType) {
        this.linkType = linkType;
    }

    /** Audio is not streamed by this stand-in. */
    public void playAudio(String userId) {
    }

    public Observable<LPConstants.LPLinkType> getObservableOfLinkType() {
        return linkType;
    }
}
