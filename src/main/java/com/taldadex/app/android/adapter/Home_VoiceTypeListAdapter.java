/*
 * Shows a list of voice type entries, each with a name and icon, and tracks one selected index
 * that is drawn highlighted. Selection changes come either from a row tap or from setSelect; both
 * report the index through CommCallBack, update currentSelect and rebind every row so the old
 * highlight is cleared. The list is the one passed to the constructor and is read directly on each
 * bind.
 */
package com.taldadex.app.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.responce.Home_ListAllResonce;
import com.taldadex.app.android.util.GlideUtil;

import java.util.List;

public class Home_VoiceTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<Home_ListAllResonce.Home_ListAllData> typeList;
    CommCallBack callBack;
    /**
     * Index of the highlighted row; it starts at the first entry and is not checked against the
     * list size.
     */
    int currentSelect = 0;


    public Home_VoiceTypeListAdapter(Context context, List<Home_ListAllResonce.Home_ListAllData> typeList, CommCallBack callBack) {
        this.mContext = context;
        this.typeList = typeList;
        this.callBack = callBack;
    }


    /**
     * Unlike a tap, currentSelect is updated before the callback runs, so callback code sees the
     * new index here.
     */
    public void setSelect(int position) {
        currentSelect = position;
        if (callBack != null) {
            callBack.onResult(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_voicetypelist, null, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContentViewHolder contentHolder = (ContentViewHolder) holder;
        Home_ListAllResonce.Home_ListAllData data = typeList.get(position);
        contentHolder.tv_name.setText(data.name);
        // A non-zero local drawable id takes precedence over iconUrl; 0 means there is no local
        // image.
        if (data.localImgResource != 0) {
            GlideUtil.displayImage(mContext, Integer.valueOf(data.localImgResource), contentHolder.iv_img, R.drawable.ico_default, 0);
        } else {
            GlideUtil.displayImage(mContext, data.iconUrl, contentHolder.iv_img, R.drawable.ico_default, 0);
        }

        // The selected row uses mainColor at size 12 and the others grey at 10; setTextSize(float)
        // takes scaled pixels.
        if (position == currentSelect) {
            contentHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.mainColor));
            contentHolder.tv_name.setTextSize(12);
        } else {
            contentHolder.tv_name.setTextColor(Color.parseColor("#666666"));
            contentHolder.tv_name.setTextSize(10);
        }

        contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected row still fires the callback. The captured position
                // stays current because every selection change rebinds all rows.
                if (callBack != null) {
                    callBack.onResult(position);
                }
                currentSelect = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return typeList == null ? 0 : typeList.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView iv_img;

        public ContentViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            iv_img = itemView.findViewById(R.id.iv_img);
        }
    }

}
