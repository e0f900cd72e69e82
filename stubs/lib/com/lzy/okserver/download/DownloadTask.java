// Stand-in for OkServer's download task (not served by any registry): only the members TaldaDex calls, downloading real files through OkHttp 3.14.9.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadTask {
    private static final int REMOVED = -1;

    public Progress progress;
    private final Request<?, ?> request;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call call;

    public DownloadTask(Progress progress, Request<?, ?> request) {
        this.progress = progress;
        this.request = request;
    }

    /** Stores this task's record. */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    /** Adds a listener; one listener per listener tag. */
    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    /** Downloads the URL into progress.filePath from the start, unless already waiting or loading. */
    public void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        progress.exception = null;
        setStatus(Progress.WAITING);
        final Call c = call = OkGo.getInstance().getOkHttpClient().newCall(request.buildRequest());
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call ignored, IOException e) {
                fail(c, e);
            }

            @Override
            public void onResponse(Call ignored, Response response) {
                try {
                    download(c, response);
                } catch (IOException e) {
                    fail(c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Stops a waiting or loading download; start() begins it again. */
    public synchronized void pause() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            call.cancel();
            setStatus(Progress.PAUSE);
        }
    }

    /** Stops the download and drops the file when deleteFile is true (OkDownload.removeAll). */
    public synchronized void remove(boolean deleteFile) {
        // Here the stored record stays in DownloadManager and the task stays in OkDownload's map;
        // OkDownload.removeAll clears that map itself. OkServer's real task also deletes its
        // record and drops itself from OkDownload.
        if (call != null) {
            call.cancel();
        }
        if (deleteFile) {
            new File(progress.filePath).delete();
        }
        post(REMOVED);
    }

    private void download(Call c, Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        File file = new File(progress.filePath);
        file.getParentFile().mkdirs();
        progress.totalSize = response.body().contentLength();
        // Each start begins again at byte zero, and the file is opened without append, so a paused
        // download restarts from scratch. OkServer's real task instead resumes from the saved
        // currentSize with a range request.
        progress.currentSize = 0;
        progress.fraction = 0;
        update(c, Progress.LOADING);
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long lastPost = System.currentTimeMillis();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
                if (progress.totalSize > 0) {
                    progress.fraction = (float) progress.currentSize / progress.totalSize;
                }
                if (System.currentTimeMillis() - lastPost >= 200) {
                    lastPost = System.currentTimeMillis();
                    post(Progress.LOADING);
                }
            }
        } finally {
            out.close();
        }
        progress.fraction = 1;
        update(c, Progress.FINISH);
    }

    private synchronized void fail(Call c, Throwable e) {
        if (!c.isCanceled()) {
            progress.exception = e;
            setStatus(Progress.ERROR);
        }
    }

    /** A status change from the download thread; dropped once the call is paused or removed. */
    private synchronized void update(Call c, int status) {
        if (!c.isCanceled()) {
            setStatus(status);
        }
    }

    /** Records the new status and tells the listeners. */
    private void setStatus(int status) {
        progress.status = status;
        save();
        post(status);
    }

    private void post(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                    if (event == Progress.WAITING) {
                        listener.onStart(progress);
                    } else if (event == Progress.ERROR) {
                        listener.onError(progress);
                    } else if (event == Progress.FINISH) {
                        listener.onFinish(new File(progress.filePath), progress);
                    } else if (event == REMOVED) {
                        listener.onRemove(progress);
                    } else {
                        listener.onProgress(progress);
                    }
                }
            }
        });
    }
}
