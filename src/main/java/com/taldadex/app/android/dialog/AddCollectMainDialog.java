/*
 * Lets the user put a list of voices into one or more collection tags. The constructor loads the
 * user's tags straight away. Each row toggles the isSelceted flag on its TagInfo and redraws, and
 * a tag made through AddCollectInput_Dialog joins the list already selected. Confirming sends the
 * ids of the selected tags and of every voice in one batch request; on success it posts
 * EventBus_ChangeCollect, runs successCallBack and closes.
 */
package com.taldadex.app.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.CommObjectInfo;
import com.taldadex.app.android.bean.TagInfo;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.FindUserlabelVoicesResponce;
import com.taldadex.app.android.tool.CommToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入收藏夹：列出用户的收藏夹供选择（可多选，可新建），确定后把语音加入选中的收藏夹
 */
public class AddCollectMainDialog extends Dialog implements View.OnClickListener {

    Context mContext;
    List<VoiceInfo> voices;
    /**
     * Selection state lives on these TagInfo objects, so the rows are rebuilt from this list
     * rather than read back from the views.
     */
    List<TagInfo> tags = new ArrayList<>();
    LinearLayout ll_tags;
    CommCallBack successCallBack;

    public AddCollectMainDialog(Context context, List<VoiceInfo> voices, int themeResId) {
        super(context, themeResId);
        mContext = context;
        this.voices = voices;
        setContentView(R.layout.dialog_add_collect);
        ll_tags = findViewById(R.id.ll_tags);
        findViewById(R.id.tv_new).setOnClickListener(this);
        findViewById(R.id.tv_ensure).setOnClickListener(this);
        // Runs once per dialog, so the tags are filled a single time and not duplicated.
        getData();
    }

    /**
     * Called after the voices were added to the chosen tags, before the dialog closes.
     */
    public void setSuccessCallBack(CommCallBack successCallBack) {
        this.successCallBack = successCallBack;
    }

    private void getData() {
        ApiManager.queryAll(mContext, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                FindUserlabelVoicesResponce data = (FindUserlabelVoicesResponce) responce;
                if (!data.result) {
                    CommToast.showToast(mContext, data.error.message);
                } else if (data.data != null) {
                    tags.addAll(data.data);
                }
                // Also runs after a server error, drawing an empty list; a failed request leaves
                // the rows as they were.
                bindTags();
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }

    private void bindTags() {
        // Every toggle clears and reinflates all rows so that each icon matches its tag's flag.
        ll_tags.removeAllViews();
        for (final TagInfo tag : tags) {
            View row = LayoutInflater.from(mContext).inflate(R.layout.item_collect_tag, ll_tags, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(tag.name);
            ((ImageView) row.findViewById(R.id.iv_select)).setImageResource(tag.isSelceted ? R.drawable.ico_selected : R.drawable.ico_unselected);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final loop variable lets each listener flip the flag on its own tag.
                    tag.isSelceted = !tag.isSelceted;
                    bindTags();
                }
            });
            ll_tags.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_new) {
            AddCollectInput_Dialog inputDialog = new AddCollectInput_Dialog(mContext, R.style.myDialog);
            inputDialog.setIntputCallBack(new CommCallBack() {
                @Override
                public void onResult(Object obj) {
                    TagInfo info = (TagInfo) obj;
                    // A newly created tag starts selected, so confirming right away puts the
                    // voices into it.
                    info.isSelceted = true;
                    tags.add(info);
                    bindTags();
                }
            });
            inputDialog.show();
        } else if (v.getId() == R.id.tv_ensure) {
            batch();
        }
    }

    private void batch() {
        List<CommObjectInfo> labels = new ArrayList<>();
        for (TagInfo tag : tags) {
            if (tag.isSelceted) {
                CommObjectInfo info = new CommObjectInfo();
                info.id = tag.id;
                labels.add(info);
            }
        }
        // With tags A, B and C where A and C are selected, labels holds two ids; with none
        // selected the request is not sent.
        if (labels.size() == 0) {
            CommToast.showToast(mContext, "请选择收藏夹");
            return;
        }
        // Every voice given to the dialog goes in; the server receives ids only.
        List<CommObjectInfo> voiceIds = new ArrayList<>();
        for (VoiceInfo voice : voices) {
            CommObjectInfo info = new CommObjectInfo();
            info.id = voice.id;
            voiceIds.add(info);
        }
        ApiManager.batch(mContext, labels, voiceIds, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                if (responce.result) {
                    CommToast.showToast(mContext, "收藏成功");
                    // Posted before the callback and the dismiss, to every subscriber of
                    // EventBus_ChangeCollect.
                    EventBus.getDefault().post(new EventBus_ChangeCollect());
                    if (successCallBack != null) {
                        successCallBack.onResult(responce);
                    }
                    dismiss();
                } else {
                    // On a server error the dialog stays open with its selection.
                    CommToast.showToast(mContext, responce.error.message);
                }
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }
}
