/*
 * Shows a list of voice clips as a RecyclerView and lets the user download and play them from the
 * list. Tapping a row starts or toggles an OkDownload task keyed by the clip's id and name. When
 * the download finishes, the row's clip plays through MediaPlayerUtil, either at once or after a
 * countdown that a Handler runnable ticks once a second. Playback state is shared across the
 * adapter: currentPositon, currentHolder, currentType and currentProgress name one active row.
 * Only that row's holder is redrawn by setHolderStatu, the download listener and the play
 * listener. Locked lists replace playback with a share dialog, or a login prompt when the user is
 * not logged in.
 */
package com.taldadex.app.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.CommObjectInfo;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.dialog.AddCollectMainDialog;
import com.taldadex.app.android.dialog.CommDialog;
import com.taldadex.app.android.dialog.ShareDialog;
import com.taldadex.app.android.dialog.UseVoiceDialog;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.event.EventBus_DelayTimeChange;
import com.taldadex.app.android.event.EventBus_DownLoadSuccess;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.MusicPlayListener;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.util.MediaPlayerUtil;
import com.taldadex.app.android.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one active row at a time. A click sets currentPositon and currentHolder, and every later
 * state change (loading, playing, countdown, reset) is drawn on that holder alone.
 */
public class VoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Called with an empty string each time a row's selection is toggled, so the owner can recount
     * the selected items.
     */
    CommCallBack callback;
    /**
     * Holder of the most recently clicked row, or the holder that rebinds the active row after
     * scrolling. It may be null before any click.
     */
    MyViewHolder currentHolder;
    /**
     * Index of the active row; -1 means no row is active.
     */
    int currentPositon = -1;
    /**
     * Read only in the MyViewHolder constructor, so it must be set before holders are created. A
     * value of 1 shows the selection box instead of the collect button.
     */
    int showType = 0;
    boolean isLocked = false;
    String title = "", content = "", imgUrl = "", shareUrl = "";
    String groupId = "";
    /**
     * Read only on click and in onFinish, so assigning it after updateData in the constructor
     * makes no difference.
     */
    boolean needGlobalDelay;

    public VoiceListAdapter(Context context, List<VoiceInfo> list, boolean needGlobalDelay) {
        mList = list;
        this.context = context;
        updateData();
        this.needGlobalDelay = needGlobalDelay;
    }

    /**
     * Replaces the rows without resetting currentPositon, so the active index then refers to
     * whatever item sits at that index in the new list.
     */
    public void setData(List<VoiceInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Affects only holders created afterwards, because existing holders chose their layout in
     * their constructor.
     */
    public void setShowType(int type) {
        showType = type;
    }

    public void setSelectCallback(CommCallBack callback) {
        this.callback = callback;
    }

    /**
     * Does not redraw anything itself; rows show the lock only when they are next bound.
     */
    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setShareData(String groupId, String title, String content, String imgUrl, String shareUrl) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
        this.shareUrl = shareUrl;
    }

    /**
     * Filled by updateData; in this class only its size is used, for logging.
     */
    private List<DownloadTask> values;

    /**
     * Restores every task stored in OkGo's download database into OkDownload. This lets hasTask in
     * bind find downloads from earlier sessions under the same key.
     */
    public void updateData() {
        values = OkDownload.restore(DownloadManager.getInstance().getAll());
        Log.i("values.size:" + values.size());
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_voice_download_list, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (mList == null || mList.size() == 0) {
            return;
        }
        final VoiceInfo itemsBean = mList.get(position);
        if (itemsBean == null) {
            return;
        }
        // positon is stored so the countdown runnable can tell whether this holder still shows the
        // active row.
        MyViewHolder holder = (MyViewHolder) viewHolder;
        holder.positon = position;
        holder.voiceId = itemsBean.id;
        bind(holder, itemsBean, position);
        holder.iv_play_statu.setVisibility(View.GONE);
        if (isLocked) {
            setTYPE_Locked(holder);
        } else {
            // setHolderStatu draws on currentHolder, not on the holder being bound, and sets
            // currentType back to TYPE_DETAULT.
            if (currentPositon != position) {
                setHolderStatu(TYPE_DETAULT);
            } else {
                // A recycled holder that now shows the active row becomes currentHolder and gets
                // the saved progress and state back. For example, a row scrolled away at 37% while
                // playing comes back at 37% in TYPE_PLAYING.
                currentHolder = holder;
                holder.progressbar.setProgress(currentProgress);
                setHolderStatu(currentType);
            }
        }
    }

    /**
     * Passed to MediaPlayerUtil.play. Each callback is moved to the UI thread through the
     * Activity, so context must be an Activity. Callbacks are ignored once currentHolder no longer
     * sits at the active position.
     */
    MusicPlayListener listener = new MusicPlayListener() {
        @Override
        public void onPlay(final double currentTime, final double maxTime) {
            if (currentHolder != null && currentHolder.getPosition() == currentPositon) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Time past the maximum ends the clip: the player stops, the progress
                        // resets and no row stays active.
                        if (currentTime > maxTime) {
                            currentProgress = 0;
                            currentPositon = -1;
                            setHolderStatu(TYPE_DETAULT);
                            MediaPlayerUtil.stop();
                        } else {
                            setHolderStatu(TYPE_PLAYING);
                            // Progress is a whole-number percentage; for example, 30 of 120 gives
                            // (int)(0.25 * 100) = 25.
                            currentProgress = (int) (currentTime / maxTime * 100.0);
                        }
                        currentHolder.progressbar.setProgress(currentProgress);
                        currentHolder.progressbar.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

    public void bind(MyViewHolder mHolder, final VoiceInfo itemsBean, final int position) {
        // Key of the download task for this clip. For example, id "12" and name "hello" give
        // "12_hello", and the same key finds the task in later sessions.
        final String tagStr = itemsBean.id + "_" + itemsBean.voiceName;

        mHolder.tv_num.setVisibility(View.VISIBLE);
        // Rows are numbered from 1. The countdown also overwrites this text and restores it when
        // it ends.
        mHolder.tv_num.setText((position + 1) + "");
        mHolder.tv_name.setText(itemsBean.voiceName);
        // Only the exact string "0" counts as not collected; any other value, null included, shows
        // the collected icon.
        if ("0".equals(itemsBean.isCollect)) {
            mHolder.iv_iscollected.setImageResource(R.drawable.ico_detail_uncollected);
        } else {
            mHolder.iv_iscollected.setImageResource(R.drawable.ico_detail_collected);
        }

        mHolder.tv_length.setText(itemsBean.duration);
        mHolder.tv_playcount.setText(itemsBean.playTotalCount);
        // Cleared for every row here; onBindViewHolder then restores currentProgress for the
        // active row only.
        mHolder.progressbar.setProgress(0);
        if (itemsBean.isSelected) {
            mHolder.iv_isselceted.setImageResource(R.drawable.ico_selected);
        } else {
            mHolder.iv_isselceted.setImageResource(R.drawable.ico_unselected);
        }
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked list never plays. A logged-in user gets the share dialog and everyone
                // else gets the login screen.
                if (isLocked) {
                    if (LoginManager.isLogin()) {
                        ShareDialog dialog = new ShareDialog(context, R.style.myDialog);
                        dialog.setShareData(groupId, title, content, imgUrl, shareUrl);
                        dialog.show();
                    } else {
                        LoginManager.showLogin(context);
                    }
                    return;
                }

                // The flag is stored before the dialog is shown, so the warning appears only once.
                // One button opens the system Wi-Fi settings. The other performs the click again,
                // and that click now passes this check because the flag is already true.
                if (!SharePreference.getBoolValue(context, "IS_USE_4G", false) && !Util.isWifi(context)) {
                    SharePreference.putValue(context, "IS_USE_4G", true);
                    CommDialog.showCommDialog(context, "", "土豪继续", "打开WIFI", "当前为移动网络，请问确定继续吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHolder.itemView.performClick();
                        }
                    });
                    return;
                }

                if (TextUtils.isEmpty(itemsBean.url)) {
                    Toast.makeText(v.getContext(), "下载链接不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i("prePositon:" + currentPositon + " position:" + position);
                // Switching to another row stops current playback and any pending countdown first,
                // so only one voice plays at a time.
                if (currentPositon != position) {
                    setHolderStatu(TYPE_DETAULT);
                    MediaPlayerUtil.stop();
                    handler.removeCallbacks(runnable);
                }
                // Reported on every click that gets this far, including pause and resume of the
                // row that is already playing.
                ApiManager.updatePlayCount(context, itemsBean.id, null);
                Log.i("positon:" + position);
                // First click on a clip: a new task is created, saved to the database and given
                // this list's listener, and start() begins the download. Playback waits for
                // onFinish.
                if (!OkDownload.getInstance().hasTask(tagStr)) {
                    GetRequest<File> request = OkGo.get(itemsBean.url);
                    DownloadTask task = OkDownload.request(tagStr, request).save().register(new ListDownloadListener(tagStr));
                    mHolder.setTask(task);
                    mHolder.setTag(tagStr);
                    mHolder.start();
                    currentPositon = position;
                } else {
                    DownloadTask task = OkDownload.getInstance().getTask(tagStr);
                    Progress progress = task.progress;
                    // A finished download is played from its local file; no network is used.
                    if (progress.status == Progress.FINISH) {
                        if (currentPositon == position) {
                            // Same row again: the clip toggles between pause and resume, and the
                            // icon is set to the same image either way.
                            mHolder.iv_play_statu.setImageResource(R.drawable.ico_detail_bofang);
                            if (MediaPlayerUtil.isPlaying()) {
                                MediaPlayerUtil.pause();
                            } else {
                                MediaPlayerUtil.resume();
                            }
                        } else {
                            // A different finished row restarts the countdown counter and cancels
                            // any pending tick before playing or counting down.
                            currentPositon = position;
                            currentTime = 0;
                            handler.removeCallbacks(runnable);
                            // Adapters built with needGlobalDelay count down when the global delay
                            // is on; otherwise the list-level setting decides. onFinish repeats
                            // the same rules.
                            if (SharePreference.getBoolValue(context, "IS_OPEN_PlayoutDelay", false) && needGlobalDelay
                                    || SharePreference.getBoolValue(context, "Voice_PlayoutDelayList", false)) {
                                // The stored delay plus one is the number of ticks. With the
                                // default of 3, delayTime is 4: ticks 1 to 3 show 3, 2 and 1, and
                                // tick 4 plays the file, about three seconds after the click.
                                delayTime = SharePreference.getIntValue(context, "PlayoutDelay_Time", 3) + 1;
                                delayFilePath = progress.filePath;
                                handler.post(runnable);
                            } else {
                                MediaPlayerUtil.play(progress.filePath, listener);
                            }
                        }
                    } else {
                        // An unfinished task is handed to start(), which pauses it if loading and
                        // resumes it if paused or failed. A task restored from an earlier session has
                        // no listener yet, so this list's listener is registered first.
                        mHolder.setTask(task.register(new ListDownloadListener(tagStr)));
                        mHolder.start();
                    }
                }
                // Set for every branch, so the play listener, the download listener and
                // setHolderStatu all act on the row just clicked.
                currentPositon = position;
                currentHolder = mHolder;
            }

        });

        // This toast appears on every bind of a row without a URL, not only when it is clicked.
        if (TextUtils.isEmpty(itemsBean.url)) {
            Toast.makeText(context, "下载链接不存在", Toast.LENGTH_SHORT).show();
        }
        // A rebound row re-attaches any existing task and only shows its state, so binding leaves
        // a loading download running and a paused one paused.
        if (OkDownload.getInstance().hasTask(tagStr)) {
            mHolder.setTask(OkDownload.getInstance().getTask(tagStr));
            mHolder.setTag(tagStr);
            mHolder.refresh(mHolder.task.progress);
        } else {
            mHolder.setTask(null);
            mHolder.setTag(null);
        }
        mHolder.iv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UseVoiceDialog(context, itemsBean, R.style.myDialog).show();
            }
        });
        // In a locked list, the collect button behaves like a row click. Otherwise it adds the
        // item through a dialog, or removes it through the API.
        mHolder.iv_iscollected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocked) {
                    if (LoginManager.isLogin()) {
                        ShareDialog dialog = new ShareDialog(context, R.style.myDialog);
                        dialog.setShareData(groupId, title, content, imgUrl, shareUrl);
                        dialog.show();
                    } else {
                        LoginManager.showLogin(context);
                    }
                    return;
                }
                if ("0".equals(itemsBean.isCollect)) {
                    List list = new ArrayList<>();
                    list.add(itemsBean);
                    new AddCollectMainDialog(context, list, R.style.myDialog).show();
                } else {
                    List<CommObjectInfo> list = new ArrayList<>();
                    CommObjectInfo info = new CommObjectInfo();
                    info.id = itemsBean.id;
                    list.add(info);
                    ApiManager.cancelFollow(context, "-1", list, new OkHttpCallBack() {
                        @Override
                        public void onSuccess(BaseResponce responce) {
                            // Only a true result changes the item; the row is then rebound to show
                            // the uncollected icon, and other screens are told through EventBus.
                            if (responce.result) {
                                itemsBean.isCollect = "0";
                                CommToast.showToast(context, "已取消收藏");
                                EventBus.getDefault().post(new EventBus_ChangeCollect());
                                notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onFailure(BaseResponce responce) {
                            CommToast.showToast(context, "请求失败，请重试");
                        }
                    });
                }
            }
        });
        mHolder.rl_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the item itself, so the selection survives recycling; the row
                // is then redrawn with the new icon.
                itemsBean.isSelected = !itemsBean.isSelected;
                if (callback != null) {
                    callback.onResult("");
                }
                notifyItemChanged(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which also keeps onBindViewHolder from being called on it.
        return mList == null ? 0 : mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_num;
        ProgressBar progressbar;
        ImageView iv_iscollected, iv_use, iv_play_statu, iv_isselceted;
        TextView tv_length, tv_playcount;
        RelativeLayout rl_selected, rl_collect;
        /**
         * Both are set on each bind, so they describe the row the holder currently shows.
         */
        public String voiceId;
        public int positon;

        public MyViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_num = view.findViewById(R.id.tv_num);
            progressbar = view.findViewById(R.id.progressbar);
            iv_iscollected = view.findViewById(R.id.iv_iscollected);
            iv_use = view.findViewById(R.id.iv_use);
            tv_length = view.findViewById(R.id.tv_length);
            tv_playcount = view.findViewById(R.id.tv_playcount);
            iv_play_statu = view.findViewById(R.id.iv_play_statu);
            rl_selected = view.findViewById(R.id.rl_selected);
            rl_collect = view.findViewById(R.id.rl_collect);
            iv_isselceted = view.findViewById(R.id.iv_isselceted);
            // The choice is fixed when the holder is created; setShowType calls made later do not
            // change existing holders.
            if (showType == 1) {
                rl_selected.setVisibility(View.VISIBLE);
                rl_collect.setVisibility(View.GONE);
            } else {
                rl_selected.setVisibility(View.GONE);
                rl_collect.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The task and its key for the row this holder shows, or null when the clip has no task
         * yet. Listeners compare their key with this tag.
         */
        private DownloadTask task;
        private String tag;

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        /**
         * Only LOADING changes the display, and it does so through setHolderStatu, which draws on
         * currentHolder. Every other status leaves the status icon hidden.
         */
        public void refresh(Progress progress) {
            iv_play_statu.setVisibility(View.GONE);
            switch (progress.status) {
                case Progress.NONE:
                case Progress.PAUSE:
                case Progress.ERROR:
                case Progress.WAITING:
                    break;
                case Progress.LOADING:
                    setHolderStatu(TYPE_LOADING);
                    break;
                case Progress.FINISH:
                    iv_play_statu.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Acts as a toggle: a paused, new or failed task starts, a loading task pauses, and a
         * waiting or finished task is left alone. The new status is then drawn.
         */
        public void start() {
            Log.i("start");
            if (task != null) {
                Progress progress = task.progress;
                if (progress != null) {
                    switch (progress.status) {
                        case Progress.PAUSE:
                            task.start();
                            break;
                        case Progress.NONE:
                        case Progress.ERROR:
                            task.start();
                            break;
                        case Progress.LOADING:
                            task.pause();
                            break;
                        case Progress.WAITING:
                            break;
                        case Progress.FINISH:
                            break;
                    }
                    refresh(progress);
                }
            }
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private List<VoiceInfo> mList;
    /**
     * The last state given to setHolderStatu; onBindViewHolder applies it again when the active
     * row is rebound.
     */
    int currentType = TYPE_DETAULT;
    static int TYPE_DETAULT = 0, TYPE_LOADING = 1, TYPE_PLAYING = 2, TYPE_PAUSEING = 3;
    /**
     * Number of countdown ticks so far. It is reset to 0 when a countdown starts or ends.
     */
    int currentTime = 0;
    /**
     * Tick count at which the countdown plays the file; it is one more than the stored delay.
     */
    int delayTime = 0;
    /**
     * File captured when the countdown starts, so a later click cannot change what the countdown
     * plays.
     */
    String delayFilePath;
    /**
     * Bound to the looper of the thread that creates the adapter. The runnable changes views, so
     * that thread has to be the main thread.
     */
    Handler handler = new Handler();
    /**
     * One countdown tick. It posts itself again one second later until currentTime reaches
     * delayTime.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            currentTime++;
            // Seconds left; for example, delayTime 4 at tick 1 gives 3.
            int rumTime = delayTime - currentTime;
            // The countdown number and its event are shown only while currentHolder still displays
            // the active row; the countdown itself keeps running either way.
            if (currentHolder != null && currentHolder.positon == currentPositon) {
                EventBus.getDefault().post(new EventBus_DelayTimeChange(rumTime));
                currentHolder.tv_num.setTextColor(ContextCompat.getColor(context, R.color.mainColor));
                currentHolder.tv_num.setTextSize(18f);
                currentHolder.tv_num.setText(rumTime + "");
            }
            // At three seconds left, a tick sound may play. The global setting is checked first,
            // with type 0 by default, which plays nothing. Otherwise the list setting is used,
            // with type 1 by default; 1 and 2 select the two sounds.
            if (rumTime == 3) {
                if (SharePreference.getBoolValue(context, "IS_OPEN_CountDownSound", false)) {
                    int countDownSound_Type = SharePreference.getIntValue(context, "CountDownSound_Type", 0);
                    if (countDownSound_Type == 1) {
                        MediaPlayerUtil.playResouce(context, R.raw.daojishi_didi);
                    } else if (countDownSound_Type == 2) {
                        MediaPlayerUtil.playResouce(context, R.raw.daojishi_clock);
                    }
                } else {
                    if (SharePreference.getBoolValue(context, "Voice_CountDownSoundList", false)) {
                        int countDownSound_Type = SharePreference.getIntValue(context, "CountDownSound_Type", 1);
                        if (countDownSound_Type == 1) {
                            MediaPlayerUtil.playResouce(context, R.raw.daojishi_didi);
                        } else if (countDownSound_Type == 2) {
                            MediaPlayerUtil.playResouce(context, R.raw.daojishi_clock);
                        }
                    }
                }
            }
            // Ending the countdown resets the counter, so the next post starts from 1. It plays the
            // file recorded when the countdown started, and currentHolder gets back the number of
            // the row it is bound to now, as scrolling may have moved it to another row.
            if (currentTime == delayTime) {
                currentHolder.tv_num.setTextColor(ContextCompat.getColor(context, R.color.text_color));
                currentHolder.tv_num.setTextSize(14f);
                currentHolder.tv_num.setText((currentHolder.positon + 1) + "");
                currentTime = 0;
                MediaPlayerUtil.play(delayFilePath, listener);
            } else {
                handler.postDelayed(runnable, 1000);
            }
        }
    };
    /**
     * Percentage from 0 to 100 for the active row, kept so a rebound holder can show it again.
     */
    int currentProgress = 0;

    /**
     * The state is recorded even when there is no holder, so a later rebind of the active row can
     * apply it.
     */
    void setHolderStatu(int type) {
        currentType = type;
        if (currentHolder == null) {
            return;
        }
        if (type == TYPE_DETAULT) {
            currentHolder.progressbar.setProgress(0);
            currentHolder.progressbar.setVisibility(View.GONE);
            currentHolder.tv_num.setVisibility(View.VISIBLE);
            currentHolder.iv_play_statu.setVisibility(View.GONE);
            currentHolder.iv_play_statu.clearAnimation();
        } else if (type == TYPE_LOADING) {
            currentHolder.progressbar.setVisibility(View.GONE);
            currentHolder.tv_num.setVisibility(View.GONE);
            currentHolder.iv_play_statu.setVisibility(View.VISIBLE);
            currentHolder.iv_play_statu.setImageResource(R.drawable.ico_detail_loading);
            startAnima(currentHolder.iv_play_statu);
        } else if (type == TYPE_PLAYING) {
            currentHolder.tv_num.setVisibility(View.GONE);
            currentHolder.iv_play_statu.setVisibility(View.VISIBLE);
            currentHolder.iv_play_statu.setImageResource(R.drawable.ico_detail_zanting);
            currentHolder.progressbar.setVisibility(View.VISIBLE);
            currentHolder.iv_play_statu.clearAnimation();
        } else if (type == TYPE_PAUSEING) {
            currentHolder.tv_num.setVisibility(View.GONE);
            currentHolder.iv_play_statu.setVisibility(View.VISIBLE);
            currentHolder.iv_play_statu.setImageResource(R.drawable.ico_detail_bofang);
            currentHolder.progressbar.setVisibility(View.VISIBLE);
            currentHolder.iv_play_statu.clearAnimation();
        }
    }

    /**
     * Draws on the given holder, not currentHolder, so every row of a locked list shows the lock.
     */
    public void setTYPE_Locked(MyViewHolder holder) {
        holder.progressbar.setVisibility(View.GONE);
        holder.tv_num.setVisibility(View.GONE);
        holder.iv_play_statu.setVisibility(View.VISIBLE);
        holder.iv_play_statu.setImageResource(R.drawable.ico_detail_locked);
    }

    /**
     * A new rotation starts only when none is attached, so repeated LOADING refreshes during a
     * download do not restart the spin. It turns once a second around the icon's centre until
     * cleared.
     */
    void startAnima(View view) {
        if (view.getAnimation() == null) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            view.startAnimation(rotateAnimation);
        }
    }

    /**
     * Every task created or re-attached by this adapter gets one of these, keyed by the task's tag
     * string.
     */
    private class ListDownloadListener extends DownloadListener {

        /**
         * One listener per task key. The callbacks affect the UI only when the key equals
         * currentHolder's tag.
         */
        ListDownloadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
            Log.i("开始下载");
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
            Log.i("下载中");
        }

        /**
         * The retry count belongs to this listener, and so to one task key. After three retries
         * of that key's task, it resets and shows the failure toast.
         */
        int reloadTimes = 0;

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
            Log.i("下载失败：" + progress.exception);
            if (reloadTimes < 3) {
                Log.i("重试" + reloadTimes);
                OkDownload.getInstance().getTask(progress.tag).start();
                reloadTimes++;
            } else {
                reloadTimes = 0;
                CommToast.showToast(context, "下载失败，请重试");
                setHolderStatu(TYPE_DETAULT);
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            Log.i("下载完成");
            EventBus.getDefault().post(new EventBus_DownLoadSuccess());
            if (currentHolder == null) {
                return;
            }
            if (tag.equals(currentHolder.getTag())) {
                currentTime = 0;
                handler.removeCallbacks(runnable);
                if (SharePreference.getBoolValue(context, "IS_OPEN_PlayoutDelay", false) && needGlobalDelay
                        || SharePreference.getBoolValue(context, "Voice_PlayoutDelayList", false)) {
                    delayTime = SharePreference.getIntValue(context, "PlayoutDelay_Time", 3) + 1;
                    delayFilePath = progress.filePath;
                    handler.post(runnable);
                } else {
                    MediaPlayerUtil.play(progress.filePath, listener);
                }
            }
        }

        @Override
        public void onRemove(Progress progress) {

        }
    }
}
