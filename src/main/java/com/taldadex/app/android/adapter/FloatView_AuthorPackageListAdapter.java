/*
 * Lists voice package names in a floating view and hands the tapped VoicePackageInfo to the
 * callback. The list starts empty until setData supplies one and triggers a full redraw.
 */
package com.taldadex.app.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.VoicePackageInfo;
import com.taldadex.app.android.interface_.CommCallBack;

import java.util.List;

public class FloatView_AuthorPackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    CommCallBack callBack;
    List<VoicePackageInfo> list;

    public FloatView_AuthorPackageListAdapter(Context mContext, CommCallBack callBack) {
        this.mContext = mContext;
        this.callBack = callBack;
    }

    /**
     * Keeps the given list object itself and redraws every row; null is allowed and shows nothing.
     */
    public void setData(List<VoicePackageInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as the other floating-view lists, reading only its tv_name text
        // view.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_floatview_voicelist, null, false);
        return new ContentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContentViewHolder holder = (ContentViewHolder) viewHolder;
        final VoicePackageInfo packageInfo = list.get(position);
        holder.tv_name.setText(packageInfo.name);
        // The listener is rebound on every bind so a recycled row reports the package it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback a tap is ignored.
                if (callBack != null) {
                    callBack.onResult(packageInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setData gives a non-null list.
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
