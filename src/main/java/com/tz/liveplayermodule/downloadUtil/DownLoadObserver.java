package com.tz.liveplayermodule.downloadUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one download. It keeps the latest report in downloadInfo, so that onComplete, which
 * each screen writes, can record the finished file.
 */
public abstract class DownLoadObserver implements Observer<DownloadInfo> {

    protected DownloadInfo downloadInfo;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
