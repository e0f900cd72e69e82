/*
 * Shows launchable apps in a RecyclerView. Tapping one starts that app, schedules the voice at url
 * to play on the main thread after delayTime seconds, and posts an ADD_THIRD_APP event. When
 * showMore is set, one extra cell after the apps opens MoreAppListActivity with the same url and
 * delay. The click listeners read url and delayTime at the moment of the tap, so a later
 * setDelayTime also affects cells that are already bound.
 */
package com.taldadex.app.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.event.EventBusCode;
import com.taldadex.app.android.event.EventBusMessage;
import com.taldadex.app.android.ui.acitivty.MoreAppListActivity;
import com.taldadex.app.android.util.MediaPlayerUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Apps to open with a voice: a tap opens the app and plays the voice at url after delayTime
 * seconds. With showMore, a last 更多 entry opens MoreAppListActivity.
 */
public class AppListSimpleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<PackageInfo> apps;
    String url;
    boolean showMore;
    /**
     * Seconds, not milliseconds; zero plays the voice at once.
     */
    int delayTime = 0;
    /**
     * Bound to the main looper so the delayed playback runs on the UI thread, whichever thread
     * created the adapter.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public AppListSimpleAdapter(Context context, List<PackageInfo> apps, String url, boolean showMore) {
        this.mContext = context;
        this.apps = apps;
        this.url = url;
        this.showMore = showMore;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_applist, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentHolder = (ContentViewHolder) holder;
        // With showMore and two apps the count is 3, so position 2 equals apps.size() and becomes
        // the 更多 cell; without showMore this position never occurs.
        if (position == apps.size()) {
            contentHolder.iv_icon.setImageResource(R.drawable.ico_dot);
            contentHolder.tv_name.setText("更多");
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MoreAppListActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("delayTime", delayTime);
                    intent.putExtra("volume", 1.0f);
                    mContext.startActivity(intent);
                }
            });
            return;
        }
        final PackageInfo info = apps.get(position);
        final PackageManager pm = mContext.getPackageManager();
        contentHolder.iv_icon.setImageDrawable(info.applicationInfo.loadIcon(pm));
        contentHolder.tv_name.setText(info.applicationInfo.loadLabel(pm));
        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                // A package without a launch intent is not started, but the voice is still
                // scheduled and the event still posted.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayerUtil.play(url, null);
                    }
                }, delayTime * 1000L);
                EventBus.getDefault().post(new EventBusMessage(EventBusCode.ADD_THIRD_APP));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null app list counts as empty, leaving only the optional 更多 cell.
        return (apps == null ? 0 : apps.size()) + (showMore ? 1 : 0);
    }

    /**
     * Caches the icon and name views of item_applist; the app cells and the 更多 cell both use it.
     */
    class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_name;

        public ContentViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
