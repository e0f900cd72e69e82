/*
 * Shows voice packages in a list and lets one row at a time expand to show its voices in a nested
 * list. Each row shows the package's name, cover image and voice count. A tap on a row's title
 * either expands or collapses that row, or, for a locked package, goes to the share listener. The
 * expanded row is kept in currentSelectIndex and currentView, and a full redraw makes every row
 * match it. Each holder builds its nested adapter once and reuses it.
 */
package com.taldadex.app.android.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.VoicePackageInfo;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.util.GlideUtil;

import java.util.List;

public class Collcect_AuthorDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<VoicePackageInfo> list;
    CommCallBack callBack;

    public Collcect_AuthorDetailListAdapter(Context mContext, List<VoicePackageInfo> list, CommCallBack callBack) {
        this.mContext = mContext;
        this.list = list;
        this.callBack = callBack;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_collect_authordetail, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ContentViewHolder viewHolder = (ContentViewHolder) holder;
        final VoicePackageInfo packageInfo = list.get(position);
        viewHolder.tv_name.setText(packageInfo.name);
        GlideUtil.displayImage(mContext, packageInfo.coverUrl, viewHolder.iv_img, R.drawable.ico_default);
        viewHolder.tv_count.setText(packageInfo.voiceCount);

        // The nested adapter is built once per holder and kept across rebinds, so a recycled row
        // reuses it and is only given data while expanded.
        if (viewHolder.adapter == null) {
            viewHolder.adapter = new VoiceListAdapter(mContext, null, true);
            viewHolder.recyclerview.setAdapter(viewHolder.adapter);
        }
        // With currentSelectIndex -1 no row matches, so every row is collapsed. After row 2 is
        // tapped the index is 2, and on the next bind only row 2 shows its voices and the up
        // arrow.
        if (currentSelectIndex == position) {
            viewHolder.recyclerview.setVisibility(View.VISIBLE);
            viewHolder.iv_jiantou.setImageResource(R.drawable.ico_jiantou_totop);
            // Collapsed rows keep whatever voices they were last given; the nested list is only
            // hidden, not cleared.
            viewHolder.adapter.setData(packageInfo.voiceList);

        } else {
            viewHolder.recyclerview.setVisibility(View.GONE);
            viewHolder.iv_jiantou.setImageResource(R.drawable.ico_jiantou_tobottom);
        }
        //是否显示
        if(packageInfo.locked){
            // A locked package hides the expand arrow and shows the share icon, matching the click
            // branch below.
            viewHolder.mArrowsLayout.setVisibility(View.GONE);
            viewHolder.mShare.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mArrowsLayout.setVisibility(View.VISIBLE);
            viewHolder.mShare.setVisibility(View.GONE);
        }

        // The listener is set again on each bind, so it always captures this bind's package and
        // position rather than those of the item the recycled row showed before.
        viewHolder.ll_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (packageInfo.locked) {
                    if (mShareListener != null) {
                        mShareListener.onShare(view, position);
                    }
                } else {
                    // Tapping the expanded row again collapses it (index -1, no view); tapping
                    // another row moves the selection to it.
                    if (currentSelectIndex == position) {
                        currentSelectIndex = -1;
                        currentView = null;
                    } else {
                        currentSelectIndex = position;
                        // currentView is the tapped row's item view at tap time and is what
                        // getSelectedView returns.
                        currentView = holder.itemView;
                    }

                    // A full redraw is needed because the previously expanded row must also rebind
                    // to collapse.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not reached.
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        VoiceListAdapter adapter;

        TextView tv_name;
        TextView tv_count;

        ImageView iv_img;
        ImageView iv_jiantou;

        LinearLayout ll_title;

        FrameLayout fragmentLayout;
        RecyclerView recyclerview;

        //下拉item点击事件
        LinearLayout mArrowsLayout;
        ImageView mShare;


        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_jiantou = itemView.findViewById(R.id.iv_jiantou);
            ll_title = itemView.findViewById(R.id.ll_title);

            fragmentLayout = itemView.findViewById(R.id.fragment);
            recyclerview = itemView.findViewById(R.id.recyclerview);
            // Each nested list gets its own LinearLayoutManager, vertical by default, using the
            // adapter's context.
            recyclerview.setLayoutManager(new LinearLayoutManager(mContext));

            mArrowsLayout = itemView.findViewById(R.id.item_collect_author_detail_arrows_layout);
            mShare = itemView.findViewById(R.id.item_collect_author_detail_share);
        }
    }

    /**
     * -1 means no row is expanded; it is compared against adapter positions in onBindViewHolder.
     */
    int currentSelectIndex = -1;
    View currentView = null;

    /**
     * 返回options被选中的View
     */
    public View getSelectedView() {
        return currentView;
    }

    /**
     * 返回当前点击的位置
     */
    public int getCurrentSelectIndex() {
        return currentSelectIndex;
    }

    /**
     * 设置选中下表
     */
    public void setCurrentSelectIndex(int currentSelectIndex) {
        this.currentSelectIndex = currentSelectIndex;
    }

    /**
     * When null, taps on locked packages do nothing.
     */
    private IShareClick mShareListener;

    public interface IShareClick {
        //分享
        public void onShare(View view, int position);
    }

    public void setShareClickListener(IShareClick click) {
        this.mShareListener = click;
    }

}
