// Stand-in for OkServer's download manager (not served by any registry): only the members TaldaDex calls; tasks download through OkHttp 3.14.9.
package com.lzy.okserver;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();
    private String folder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** A new task for tag, not started, whose file is named after the tag in the download folder. */
    public static DownloadTask request(String tag, Request<?, ?> request) {
        Progress progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        String last = request.getUrl().replaceAll("[?#].*$", "");
        last = last.substring(last.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        progress.fileName = tag.replaceAll("[\\\\/:*?\"<>|]", "_") + (dot >= 0 ? last.substring(dot) : "");
        progress.filePath = new File(INSTANCE.folder, progress.fileName).getPath();
        DownloadTask task = new DownloadTask(progress, request);
        INSTANCE.tasks.put(tag, task);
        return task;
    }

    /** Tasks for stored records; existing tasks are kept, and a restored unfinished download is paused. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> result = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = INSTANCE.tasks.get(progress.tag);
            if (task == null) {
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.PAUSE;
                }
                task = new DownloadTask(progress, OkGo.get(progress.url));
                INSTANCE.tasks.put(progress.tag, task);
            }
            result.add(task);
        }
        return result;
    }

    public boolean hasTask(String tag) {
        return tasks.containsKey(tag);
    }

    public DownloadTask getTask(String tag) {
        return tasks.get(tag);
    }

    /** Drops every task, and their files when deleteFiles is true. */
    public void removeAll(boolean deleteFiles) {
        for (DownloadTask task : tasks.values()) {
            task.remove(deleteFiles);
        }
        tasks.clear();
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
