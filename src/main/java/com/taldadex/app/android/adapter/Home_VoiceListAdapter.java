/*
 * Feeds a RecyclerView with one of two row kinds, voice packages or authors, optionally preceded
 * by a single head view at position 0. setData and setAuthorData each store one list and clear the
 * other, so getItemViewType picks the row kind by which list is non-null and getItemCount adds the
 * head to that list's size. Row positions map to list indexes by subtracting the head count, and
 * onBindViewHolder assigns grid margins from that same offset. When attached to a
 * GridLayoutManager, the head is made to span the whole row. Taps are reported through the shared
 * CommCallBack.
 */
package com.taldadex.app.android.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.AuthorInfo;
import com.taldadex.app.android.bean.VoicePackageInfo;
import com.taldadex.app.android.constant.URLConstants;
import com.taldadex.app.android.dialog.ShareDialog;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.util.GlideUtil;
import com.taldadex.app.android.util.Util;

import java.util.List;

public class Home_VoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<VoicePackageInfo> list;
    List<AuthorInfo> authorList;
    CommCallBack callBack;
    /**
     * Gap in pixels, 7 dip converted by Util.dip2px, used as the side and bottom margin of every
     * bound non-head row.
     */
    int distance;
    /**
     * View type codes returned by getItemViewType; ITEMTYPE_HEAD is used only for position 0 when
     * a head view is set.
     */
    static int ITEMTYPE_HEAD = 1;
    static int ITEMTYPE_VoiceList = 2;
    static int ITEMTYPE_AuthorList = 3;
    /**
     * Top margin given only to the first two data rows; it starts equal to distance.
     */
    int topMargin = 0;
    View headView;
    /**
     * Built once from headView on the first head request and reused afterwards, since there is
     * only one head row.
     */
    HeadViewHolder headViewHolder;


    public Home_VoiceListAdapter(Context context, CommCallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
        distance = Util.dip2px(mContext, 7);
        this.topMargin = distance;
    }

    /**
     * Switches to voice mode: clearing authorList makes getItemViewType return ITEMTYPE_VoiceList
     * for every non-head row. A null list leaves only the head, if any.
     */
    public void setData(List<VoicePackageInfo> list) {
        this.list = list;
        this.authorList = null;
        notifyDataSetChanged();
    }

    public void setAuthorData(List<AuthorInfo> list) {
        this.authorList = list;
        this.list = null;
        notifyDataSetChanged();
    }

    /**
     * Only stored; rows already bound keep their old margin until they are bound again, since no
     * notify is called here.
     */
    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Changes the item count and every position-to-index offset by one, but triggers no refresh,
     * so the change shows only after a later setData, setAuthorData or notify.
     */
    public void setHeadView(View view) {
        this.headView = view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The head holder wraps the externally supplied headView instead of an inflated layout,
        // and is cached so the same view is not wrapped twice.
        if (viewType == ITEMTYPE_HEAD) {
            if (headViewHolder == null) {
                headViewHolder = new HeadViewHolder(headView);
            }
            holder = headViewHolder;
        } else if (viewType == ITEMTYPE_VoiceList) {
            // Inflated without a parent, so the XML root's layout params are dropped;
            // onBindViewHolder installs fresh RecyclerView.LayoutParams on each bind.
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_voicelist, null, false);
            holder = new ContentViewHolder(view);
        } else if (viewType == ITEMTYPE_AuthorList) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_home_authorlist, null, false);
            holder = new AuthorViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == ITEMTYPE_HEAD) {
            // the head view keeps its own layout params
            return;
        } else if (holder.getItemViewType() == ITEMTYPE_VoiceList) {
            ContentViewHolder contentHolder = (ContentViewHolder) holder;
            // Subtracting one for the head makes position 1 map to list index 0 when a head view
            // is present.
            final VoicePackageInfo data = list.get(headView == null ? position : position - 1);
            contentHolder.tv_name.setText(data.name);
            contentHolder.tv_author.setText(data.authorName);
            contentHolder.tv_count.setText(data.playTotalCount);
            // The share icon appears only for locked packages.
            if (data.locked) {
                contentHolder.iv_share.setVisibility(View.VISIBLE);
            } else {
                contentHolder.iv_share.setVisibility(View.GONE);
            }
            GlideUtil.displayImage(mContext, data.coverUrl, contentHolder.iv_img, R.drawable.ico_default, 4);
            GlideUtil.displayImage(mContext, data.avatarUrl, contentHolder.iv_author, R.drawable.ico_default, 100);
            // A row tap hands only the package id to the callback, not the whole object.
            contentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onResult(data.id);
                    }
                }
            });
            contentHolder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a logged-in user; otherwise the login screen is shown and no
                    // dialog opens.
                    if (!LoginManager.isLogin()) {
                        LoginManager.showLogin(mContext);
                        return;
                    }

                    ShareDialog dialog = new ShareDialog(mContext, R.style.myDialog);
                    // Title and description both use the package name; the link is
                    // URLConstants.ShareUrl with the package id appended.
                    dialog.setShareData(data.id, data.name, data.name, data.coverUrl, URLConstants.ShareUrl + data.id);
                    dialog.show();


                }
            });
        } else if (holder.getItemViewType() == ITEMTYPE_AuthorList) {
            AuthorViewHolder authorHolder = (AuthorViewHolder) holder;
            final AuthorInfo authorInfo = authorList.get(headView == null ? position : position - 1);
            authorHolder.tv_name.setText(authorInfo.name);
            // The published voice count is shown after a fixed label.
            authorHolder.tv_count.setText("已发布：" + authorInfo.voiceCount);
            GlideUtil.displayImage(mContext, authorInfo.avatarUrl, authorHolder.iv_img, R.drawable.ico_default);
            authorHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        // Author taps pass the whole AuthorInfo while voice taps pass an id, so
                        // one callback receives different result types depending on the current
                        // mode.
                        callBack.onResult(authorInfo);
                    }
                }
            });
        }

        // A new params object per bind resets any margins left over from the row's previous
        // position.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int tempTopMargin = 0;
        // A data index below 2 marks the first two rows; with a head at position 0, positions 1
        // and 2 get topMargin and position 3 gets 0.
        if ((position - getHeadViewCount()) < 2) {
            tempTopMargin = topMargin;
        }

        // Even data indexes get no right margin, odd ones get distance on both sides: without a
        // head position 0 gives 0%2==0, with a head position 1 gives 1%2==1, both being data index
        // 0.
        if ((position) % 2 == (headView == null ? 0 : 1)) {
            lp.setMargins(distance, tempTopMargin, 0, distance);
        } else {
            lp.setMargins(distance, tempTopMargin, distance, distance);
        }
        holder.itemView.setLayoutParams(lp);

    }


    class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView iv_img;
        TextView tv_count;
        ImageView iv_author;
        TextView tv_author;
        ImageView iv_share;

        public ContentViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_count = itemView.findViewById(R.id.tv_count);
            iv_author = itemView.findViewById(R.id.iv_author);
            tv_author = itemView.findViewById(R.id.tv_author);
            iv_share = itemView.findViewById(R.id.iv_share);
        }
    }

    class AuthorViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        ImageView iv_img;
        TextView tv_count;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_count = itemView.findViewById(R.id.tv_count);

        }
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {

        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Serves as the offset between adapter position and list index.
     */
    public int getHeadViewCount() {
        return headView == null ? 0 : 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (headView != null && position == 0) {
            return ITEMTYPE_HEAD;
        } else if (list != null) {
            return ITEMTYPE_VoiceList;
        } else if (authorList != null) {
            return ITEMTYPE_AuthorList;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Both lists are summed, though the setters leave at most one of them non-null.
        return (list == null ? 0 : list.size()) +
                (authorList == null ? 0 : authorList.size()) +
                (headView == null ? 0 : 1);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only grid layouts need span adjustment; other layout managers are left untouched.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The previous lookup is captured so non-head rows keep whatever span sizes were
            // configured before attaching.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The head fills all spans, so it sits alone on its row.
                    if (getItemViewType(position) == ITEMTYPE_HEAD) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (spanSizeLookup != null) {
                        return spanSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }


}
