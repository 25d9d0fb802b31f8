// Stand-in for the live-classroom SDK's video renderer; not the real library. The view stays
// blank: no stream is drawn.
package com.baijia.baijiashilian.liveplayer;

import android.content.Context;
import android.view.TextureView;

public class ViETextureViewRenderer {
    public static TextureView CreateRenderer(Context context, boolean useOpenGL) {
        return new TextureView(context);
    }
}
