// Stand-in for the hybrid-app engine's web view (the engine is the host program, not rebuilt here):
// it only holds the activity that shows the engine's window.
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {

    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getContext() {
        return activity;
    }
}
