// Stand-in for the live SDK's bundled image loader: hands on to the real Glide's RoundedCorners.
package com.baijiayun.glide.load.resource.bitmap;

public final class RoundedCorners {

    private final com.bumptech.glide.load.resource.bitmap.RoundedCorners corners;

    public RoundedCorners(int roundingRadius) {
        corners = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(roundingRadius);
    }

    public com.bumptech.glide.load.resource.bitmap.RoundedCorners unwrap() {
        return corners;
    }
}
