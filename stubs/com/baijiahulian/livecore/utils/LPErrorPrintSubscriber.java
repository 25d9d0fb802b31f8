// Stand-in for the live-classroom SDK's subscriber; not the real library.
package com.baijiahulian.livecore.utils;

import rx.Subscriber;

/** Hands each item to call(T) and prints errors. */
public abstract class LPErrorPrintSubscriber<T> extends Subscriber<T> {
    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onCompleted() {
    }
}
