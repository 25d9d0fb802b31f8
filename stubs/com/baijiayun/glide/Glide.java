// Stand-in for the live SDK's bundled image loader: hands every call on to the real Glide
// (com.github.bumptech.glide 4.9.0), which loads the image.
package com.baijiayun.glide;

import android.content.Context;
import android.widget.ImageView;

import com.baijiayun.glide.request.RequestOptions;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(com.bumptech.glide.Glide.with(context));
    }

    public static final class RequestManager {
        private final com.bumptech.glide.RequestManager manager;

        RequestManager(com.bumptech.glide.RequestManager manager) {
            this.manager = manager;
        }

        public RequestBuilder load(String url) {
            return new RequestBuilder(manager.load(url));
        }
    }

    public static final class RequestBuilder {
        private com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder;

        RequestBuilder(com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder) {
            this.builder = builder;
        }

        public RequestBuilder apply(RequestOptions options) {
            builder = builder.apply(options.unwrap());
            return this;
        }

        /**
         * into returns nothing in this stub, unlike Glide, whose into(ImageView) returns the
         * target the image is loaded into.
         */
        public void into(ImageView view) {
            builder.into(view);
        }
    }
}
