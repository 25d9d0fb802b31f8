/*
 * Runs each download as an Observable on the io scheduler. download first admits the URL into the
 * shared set, the subscribe body streams the response into the file and emits the same
 * DownloadInfo after each chunk, and doFinally frees the URL when the stream ends, fails or is
 * disposed. One instance serves every caller through getInstance, so the set guards across the
 * whole app.
 */
package com.tz.liveplayermodule.downloadUtil;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL into the shared Download folder as fileId plus the URL's extension, the path
 * LocalVideoActivity looks for. A partial file is resumed with a Range request. The observer gets
 * progress and completion on the main thread.
 */
public class DownloadManager {

    /**
     * Created once when the class loads.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();

    /**
     * One client for all downloads, so they share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    // URLs being downloaded now; a second request for one of them is dropped, so that two
    // downloads never write the same file.
    private final Set<String> downloading = new HashSet<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final String fileId, DownLoadObserver observer) {
        synchronized (downloading) {
            // add returns false when the URL is already present; the dropped call's observer then
            // receives no events at all.
            if (!downloading.add(url)) {
                return;
            }
        }
        Observable.create(new ObservableOnSubscribe<DownloadInfo>() {
            @Override
            public void subscribe(ObservableEmitter<DownloadInfo> emitter) throws Exception {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                DownloadInfo info = new DownloadInfo();
                info.setUrl(url);
                info.setFileId(fileId);
                // Example: fileId 42 and a URL ending in clip.mp4 give 42.mp4; the extension is
                // everything after the URL's last dot.
                info.setFileName(fileId + "." + url.substring(url.lastIndexOf(".") + 1));
                info.setSavePath(dir.getAbsolutePath());
                File file = new File(dir, info.getFileName());
                // length() is 0 for a missing file, so a first download sends no Range header.
                long done = file.length();
                Request.Builder request = new Request.Builder().url(url);
                if (done > 0) {
                    request.header("Range", "bytes=" + done + "-");
                }
                // try-with-resources closes the response, and with it the body stream, on every
                // path, the thrown IOException included.
                try (Response response = client.newCall(request.build()).execute()) {
                    if (response.code() != 416) { // 416: nothing left after done, the file is whole
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " for " + url);
                        }
                        if (response.code() != 206) { // the whole file came: start again
                            done = 0;
                        }
                        // Example: 1000 bytes on disk and a 206 reply of 500 bytes give total
                        // 1500; after a 200 reply done is 0 and total is the body length alone.
                        info.setTotal(done + response.body().contentLength());
                        InputStream in = response.body().byteStream();
                        // Appends only when resuming after a 206; otherwise writing starts over
                        // from the first byte.
                        try (FileOutputStream out = new FileOutputStream(file, done > 0)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                done += n;
                                info.setProgress(done);
                                // Each chunk re-emits the same info object with its progress
                                // updated in place.
                                emitter.onNext(info);
                            }
                        }
                    }
                }
                // After a 416 no body was read, so total and progress both equal the bytes already
                // on disk; otherwise they equal the bytes written, and the last report shows
                // progress equal to total.
                info.setTotal(done);
                info.setProgress(done);
                emitter.onNext(info);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .doFinally(new Action() {
                    // doFinally sits before observeOn, so the URL leaves the set on the download
                    // thread as soon as the stream completes, errs or is disposed, and a new
                    // request for it is accepted from then on.
                    @Override
                    public void run() {
                        synchronized (downloading) {
                            downloading.remove(url);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
