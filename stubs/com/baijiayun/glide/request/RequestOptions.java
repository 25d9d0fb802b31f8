// Stand-in for the live SDK's bundled image loader: hands on to the real Glide's RequestOptions.
package com.baijiayun.glide.request;

import com.baijiayun.glide.load.resource.bitmap.RoundedCorners;

public final class RequestOptions {

    private final com.bumptech.glide.request.RequestOptions options;

    private RequestOptions(com.bumptech.glide.request.RequestOptions options) {
        this.options = options;
    }

    public static RequestOptions bitmapTransform(RoundedCorners corners) {
        return new RequestOptions(com.bumptech.glide.request.RequestOptions.bitmapTransform(corners.unwrap()));
    }

    public RequestOptions override(int width, int height) {
        return new RequestOptions(options.override(width, height));
    }

    public com.bumptech.glide.request.RequestOptions unwrap() {
        return options;
    }
}
