// Stand-in for the hybrid-app engine's module base class (the engine is the host program, not
// rebuilt here): a module runs in the activity of the web view that loaded it.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Activity context() {
        return webView.getContext();
    }

    public void startActivity(Intent intent) {
        context().startActivity(intent);
    }

    /** Called by the engine with the results of activities the module started for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called by the engine when the page that loaded the module goes away. */
    protected void onClean() {
    }
}
