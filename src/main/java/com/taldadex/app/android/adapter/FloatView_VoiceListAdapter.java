/*
 * Lists voices in a floating view, where tapping one downloads it through OkDownload or, once
 * downloaded, plays it, optionally after a countdown read from SharePreference. Each voice's
 * download task is keyed by a tag built from its id and name, so rebinding a row can find the
 * existing task again. The last tapped row is kept in currentPositon and currentHolder, which the
 * download listeners, the countdown runnable and rebinding all read. ListDownloadListener
 * refreshes a row only when its tag matches the current holder's, and on finish it starts playback
 * or the countdown. The countdown runs as a runnable reposting itself on a Handler once per second
 * until it plays the file.
 */
package com.taldadex.app.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.event.EventBus_DelayTimeChange;
import com.taldadex.app.android.event.EventBus_DownLoadSuccess;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.MusicPlayListener;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.util.MediaPlayerUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class FloatView_VoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<VoiceInfo> list;
    /**
     * Holds the tasks restored from the download database by updateData.
     */
    private List<DownloadTask> values;
    CommCallBack onPlayCallBack;

    public FloatView_VoiceListAdapter(Context mContext, CommCallBack onPlayCallBack) {
        this.mContext = mContext;
        this.onPlayCallBack = onPlayCallBack;

        // Stored tasks are restored before any voices are set; getItemCount stays zero until
        // setData is called.
        updateData();
    }

    public void setData(List<VoiceInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds task objects from every record in the download database, then redraws all rows.
     */
    public void updateData() {
        values = OkDownload.restore(DownloadManager.getInstance().getAll());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_floatview_voicelist, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.i("onBindViewHolder:" + position);
        // The list may hold null entries, which are skipped below.
        final VoiceInfo itemsBean = list.get(position);
        // A null voice returns before any text or listener is set. A locked voice shows only its
        // name and takes no tap, so a recycled row keeps neither the name nor the click action of
        // the voice it showed before.
        if (itemsBean == null) {
            return;
        }
        if (itemsBean.locked){
            ((ContentViewHolder) holder).tv_name.setText(itemsBean.voiceName);
            holder.itemView.setOnClickListener(null);
            return;
        }

        final ContentViewHolder mHolder = (ContentViewHolder) holder;
        Log.i("currentPositon" + currentPositon);
        // Only the row last tapped shows the countdown text; other rows are cleared because
        // holders are recycled. A rebound row last tapped takes over the seconds left and becomes
        // currentHolder, so the countdown goes on in it.
        if (currentPositon == position) {
            // currentPositon and currentHolder are only ever set together in the click handler, so
            // when this matches, currentHolder is non-null.
            mHolder.timeRelese = currentHolder.timeRelese;
            currentHolder = mHolder;
            // For example, timeRelese 0 shows nothing and 2 shows "2s".
            mHolder.tv_time.setText(mHolder.timeRelese == 0 ? "" : mHolder.timeRelese + "s");
        } else {
            mHolder.tv_time.setText("");
        }

        // The countdown runnable compares this with currentPositon to tell whether this holder
        // still shows the tapped row.
        mHolder.positon = position;
        // For id 12 and name "rain" the key is "12_rain"; the same voice always maps to the same
        // download task.
        final String tagStr = itemsBean.id + "_" + itemsBean.voiceName;

        mHolder.tv_name.setText(itemsBean.voiceName);
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A voice without a URL only shows a toast; selection, playback and countdown
                // state are left untouched.
                if (TextUtils.isEmpty(itemsBean.url)) {
                    Toast.makeText(view.getContext(), "下载链接不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Switching to another voice stops current playback and any pending countdown, and
                // clears the old row's countdown text.
                if (currentPositon != position) {
                    setHolderStatu(TYPE_DETAULT);
                    if (currentHolder != null) {
                        currentHolder.tv_time.setText("");
                    }
                    MediaPlayerUtil.stop();
                    handler.removeCallbacks(runnable);
                }

                // The play count is reported on every tap that has a URL, before the download or
                // playback starts, including taps that only pause a download.
                ApiManager.updatePlayCount(mContext, itemsBean.id, null);

                // First tap creates, saves and starts the task; later taps either play the
                // finished file or toggle the download through start(), after registering this
                // list's listener, which a task restored from storage does not have yet.
                if (!OkDownload.getInstance().hasTask(tagStr)) {
                    // A GET request for the voice's URL, saved to the database and given a new
                    // listener whose retry count starts at zero.
                    GetRequest<File> request = OkGo.get(itemsBean.url);
                    DownloadTask task = OkDownload.request(tagStr, request)
                            .save()
                            .register(new ListDownloadListener(tagStr));
                    mHolder.setTask(task);
                    mHolder.setTag(tagStr);
                    mHolder.start();
                } else {
                    Progress progress = OkDownload.getInstance().getTask(tagStr).progress;
                    if (progress.status == Progress.FINISH) {
                        currentTime = 0;
                        // Any pending tick is removed first so two countdowns never run at once.
                        handler.removeCallbacks(runnable);
                        if (SharePreference.getBoolValue(mContext, "IS_OPEN_PlayoutDelay", false)) {
                            // A stored delay of 3 gives delayTime 4: ticks show 3s, 2s and 1s, and
                            // the fourth tick clears the text and plays. With no stored value the
                            // default of 3 is used.
                            delayTime = SharePreference.getIntValue(mContext, "PlayoutDelay_Time", 3) + 1;
                            delayFilePath = progress.filePath;
                            // post runs the first tick right away on the handler's thread; later
                            // ticks are posted one second apart by the runnable itself.
                            handler.post(runnable);
                        } else {
                            MediaPlayerUtil.play(progress.filePath, listener);
                        }
                    } else {
                        // A task still downloading or not yet started gets a fresh listener, and
                        // start() then pauses or resumes it depending on its status.
                        mHolder.setTask(OkDownload.getInstance().getTask(tagStr).register(new ListDownloadListener(tagStr)));
                        mHolder.start();
                    }
                }

                // Recorded after every tap with a URL, including taps that only toggle the
                // download.
                currentPositon = position;
                currentHolder = mHolder;
            }
        });

        // Rows without a URL skip the task lookup entirely.
        if (TextUtils.isEmpty(itemsBean.url)) {
            return;
        }
        // On rebind, an existing task is attached and refreshed; it is neither paused nor
        // resumed.
        if (OkDownload.getInstance().hasTask(tagStr)) {
            mHolder.setTask(OkDownload.getInstance().getTask(tagStr));
            mHolder.setTag(tagStr);
            mHolder.refresh(mHolder.task.progress);
        } else {
            // Clearing the tag means listener callbacks for other voices no longer match this
            // holder.
            mHolder.setTask(null);
            mHolder.setTag(null);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        /**
         * Adapter position this holder was last bound to.
         */
        public int positon;

        TextView tv_name;
        TextView tv_time;

        /**
         * Seconds left in the countdown as shown by this holder; carried over to the new holder
         * when the tapped row is rebound.
         */
        int timeRelese;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_time = itemView.findViewById(R.id.tv_time);
        }


        private DownloadTask task;
        /**
         * Download key compared by ListDownloadListener against the current holder's tag.
         */
        private String tag;

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        /**
         * Of all statuses only LOADING changes state, by calling setHolderStatu(TYPE_LOADING);
         * every other status leaves it as it is.
         */
        public void refresh(Progress progress) {
            switch (progress.status) {
                case Progress.PAUSE:
                    break;
                case Progress.NONE:
                    break;
                case Progress.ERROR:
                    break;
                case Progress.LOADING:
                    setHolderStatu(TYPE_LOADING);
                    break;
                case Progress.WAITING:
                    break;
                case Progress.FINISH:
                    break;
            }
        }


        /**
         * Acts as a toggle: NONE, PAUSE and ERROR start the task, LOADING pauses it, and FINISH or
         * WAITING do nothing. It needs a non-null task and refreshes with the progress object read
         * before the call.
         */
        public void start() {
            Progress progress = task.progress;
            switch (progress.status) {
                case Progress.NONE:
                    task.start();
                    break;
                case Progress.PAUSE:
                case Progress.ERROR:
                    task.start();
                    break;
                case Progress.LOADING:
                    task.pause();
                    break;
                case Progress.FINISH:
                    break;
                case Progress.WAITING:
                    break;
            }
            refresh(progress);
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return this.tag;
        }
    }


    private class ListDownloadListener extends DownloadListener {

        /**
         * The tag given here is the voice key, which the callbacks compare with the current
         * holder's tag.
         */
        ListDownloadListener(Object tag) {
            super(tag);
        }

        /**
         * Kept per listener instance, so each tap that registers a new listener starts counting
         * from zero.
         */
        int reloadTimes = 0;

        @Override
        public void onStart(Progress progress) {
            // Before any tap there is no current holder, so progress events are ignored.
            if (currentHolder == null) {
                return;
            }
            if (tag.equals(currentHolder.getTag())) {
                currentHolder.refresh(progress);
            }
        }

        @Override
        public void onProgress(Progress progress) {
            if (currentHolder == null) {
                return;
            }
            if (tag.equals(currentHolder.getTag())) {
                currentHolder.refresh(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null)
                throwable.printStackTrace();

            // retry up to three times before telling the user
            if (reloadTimes < 3) {
                OkDownload.getInstance().getTask(progress.tag).start();
                reloadTimes++;
            } else {
                // On the fourth straight error for this listener the count resets to 0 and a toast
                // is shown, so a later error begins a new round of three retries.
                reloadTimes = 0;
                CommToast.showToast(mContext, "下载失败，请重试");
            }

        }

        @Override
        public void onFinish(File file, Progress progress) {
            // Posted for every finished download, whether or not its row is the current one.
            EventBus.getDefault().post(new EventBus_DownLoadSuccess());

            if (currentHolder == null) {
                return;
            }
            // Only a download belonging to the current holder plays, so a download that finishes
            // after the user tapped another voice stays silent.
            if (tag.equals(currentHolder.getTag())) {
                currentTime = 0;
                handler.removeCallbacks(runnable);
                if (SharePreference.getBoolValue(mContext, "IS_OPEN_PlayoutDelay", false)) {
                    delayTime = SharePreference.getIntValue(mContext, "PlayoutDelay_Time", 3) + 1;
                    delayFilePath = progress.filePath;
                    handler.post(runnable);
                } else {
                    // Playback reports progress to listener, which ignores it.
                    MediaPlayerUtil.play(progress.filePath, listener);
                }

            }
        }

        @Override
        public void onRemove(Progress progress) {

        }
    }

    /**
     * Status codes passed to setHolderStatu and stored in currentType.
     */
    static int TYPE_DETAULT = 0;
    static int TYPE_LOADING = 1;
    static int TYPE_PLAYING = 2;
    static int TYPE_PAUSEING = 3;

    int currentType = TYPE_DETAULT;

    /**
     * Records the type in currentType; when there is no current holder it stops there.
     */
    void setHolderStatu(int type) {
        currentType = type;
        if (currentHolder == null) {
            return;
        }
        if (type == TYPE_DETAULT) {
        } else if (type == TYPE_LOADING) {
        } else if (type == TYPE_PLAYING) {
        } else if (type == TYPE_PAUSEING) {
        }
    }

    /**
     * -1 means no voice has been tapped yet.
     */
    int currentPositon = -1;
    ContentViewHolder currentHolder;

    // counts down the playout delay once per second, then plays the downloaded file
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // currentTime counts ticks already run; relese is the seconds left, reaching 0 on the
            // final tick.
            currentTime++;
            final int relese = delayTime - currentTime;
            // The text update and the event only happen while the current holder still shows the
            // tapped row, but ticks and playback go on either way.
            if (currentHolder != null && currentHolder.positon == currentPositon) {
                currentHolder.timeRelese = relese;
                if (relese == 0) {
                    currentHolder.tv_time.setText("");
                } else {
                    currentHolder.tv_time.setText(relese + "s");
                }
                // Each tick posts the seconds left, including 0 on the last tick.
                EventBus.getDefault().post(new EventBus_DelayTimeChange(relese));
            }
            // The countdown sound plays when three seconds are left; type 1 and type 2 each pick a
            // raw sound and any other type plays none. With a stored delay of 1, relese only takes
            // the values 1 and 0, so no sound plays.
            if (relese == 3) {
                boolean isOpen = SharePreference.getBoolValue(mContext, "IS_OPEN_CountDownSound", false);
                if (isOpen) {
                    int type = SharePreference.getIntValue(mContext, "CountDownSound_Type", 0);
                    if (type == 1){
                        MediaPlayerUtil.playResouce(mContext, R.raw.daojishi_didi);
                    }else if(type == 2){
                        MediaPlayerUtil.playResouce(mContext, R.raw.daojishi_clock);
                    }
                }
            }
            // Playback of the file recorded when the countdown started begins on the final tick;
            // otherwise the next tick is scheduled one second later on the same handler.
            if (currentTime == delayTime) {
                currentTime = 0;
                MediaPlayerUtil.play(delayFilePath, listener);
            } else {
                handler.postDelayed(runnable, 1000);
            }
        }
    };
    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * adapter, and every tick runs there.
     */
    Handler handler = new Handler();
    MusicPlayListener listener = new MusicPlayListener() {
        @Override
        public void onPlay(double currentTime, double totalTime) {
        }
    };
    /**
     * Ticks run so far in the current countdown; reset to 0 when playback starts or a new
     * countdown begins.
     */
    int currentTime = 0;
    /**
     * Total ticks for the countdown: the stored delay plus one.
     */
    int delayTime = 0;
    /**
     * File captured when the countdown starts; playback uses it even if another download finishes
     * meanwhile.
     */
    String delayFilePath;
}
