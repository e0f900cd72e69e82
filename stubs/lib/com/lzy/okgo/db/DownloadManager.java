// Stand-in for OkGo's download record store (not served by any registry): the records TaldaDex reads, kept across runs as JSON in SharedPreferences.
package com.lzy.okgo.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final String KEY = "records";
    private final Gson gson = new Gson();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return OkGo.getInstance().getContext().getSharedPreferences("okgo_download", Context.MODE_PRIVATE);
    }

    /** The stored records, oldest first. */
    public synchronized List<Progress> getAll() {
        List<Progress> list = gson.fromJson(prefs().getString(KEY, "[]"), new TypeToken<List<Progress>>() {
        }.getType());
        return list != null ? list : new ArrayList<Progress>();
    }

    /** Stores the record of progress.tag, replacing an older one. */
    public synchronized void replace(Progress progress) {
        List<Progress> list = getAll();
        int i = 0;
        while (i < list.size() && !list.get(i).tag.equals(progress.tag)) {
            i++;
        }
        if (i < list.size()) {
            list.set(i, progress);
        } else {
            list.add(progress);
        }
        prefs().edit().putString(KEY, gson.toJson(list)).commit();
    }

    /** Clears every record; true when they are cleared. */
    public synchronized boolean deleteAll() {
        return prefs().edit().clear().commit();
    }
}
