/*
 * Lists tags, each shown as its name and its voice count in brackets, and passes the tapped
 * TagInfo to CommCallBack. The list is the one given to the constructor and is never replaced; a
 * null list shows no rows.
 */
package com.taldadex.app.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.TagInfo;
import com.taldadex.app.android.interface_.CommCallBack;

import java.util.List;

public class TagEdit_TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<TagInfo> list;
    CommCallBack callBack;


    public TagEdit_TagListAdapter(Context context, List<TagInfo> list, CommCallBack callBack) {
        this.mContext = context;
        this.list = list;
        this.callBack = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_tagedit_taglist, null, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder contentHolder = (ContentViewHolder) holder;
        final TagInfo tagInfo = list.get(position);
        contentHolder.tv_name.setText(tagInfo.name);
        // The count is wrapped in brackets, e.g. a voiceCount of 5 shows as (5).
        contentHolder.tv_count.setText("(" + tagInfo.voiceCount + ")");
        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // The whole TagInfo is handed over, so the callback receives the tag itself
                    // rather than its position.
                    callBack.onResult(tagInfo);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_count;
        ImageView iv_edit;

        public ContentViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_edit = itemView.findViewById(R.id.iv_edit);
        }
    }

}
