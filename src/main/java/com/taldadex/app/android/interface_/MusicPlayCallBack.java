/*
 * Abstract callback that keeps the VoiceListAdapter view holder given at construction, so
 * onPlay(progress, max) implementations can reach that holder.
 */
package com.taldadex.app.android.interface_;

import com.taldadex.app.android.adapter.VoiceListAdapter;

public abstract class MusicPlayCallBack {

    public VoiceListAdapter.MyViewHolder viewHolder;

    public MusicPlayCallBack(VoiceListAdapter.MyViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public abstract void onPlay(double progress, double max);
}
