/*
 * Lets the user pick voices from one collection tag and either remove them from the collection or
 * move them to another. The tag id comes from the "tagId" extra. getData loads the voices into
 * voiceInfoList and hands the same list to a VoiceListFragment in batch mode, so selection lives
 * in each VoiceInfo's isSelected flag, shared by both. The fragment's select callback and every
 * bulk action recount selections through doSelectCount, and a successful cancel broadcasts
 * EventBus_ChangeCollect before closing.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.CommObjectInfo;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.dialog.AddCollectMainDialog;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.GetVoiceByTagRespnce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.ui.fragment.VoiceListFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BatchCancelCollectActivity extends BaseActivity {


    String tagId;
    TextView tv_selectall;
    TextView tv_cancelcollect;
    TextView tv_remove;
    TextView tv_selectcount;

    // 语音列表
    List<VoiceInfo> voiceInfoList;
    VoiceListFragment voiceListFragment;
    /**
     * Sent as strings to getVoiceByTagId; with page 1 and 50 per page, the first 50 voices of the
     * tag are loaded.
     */
    int currentPage = 1;
    int pageSize = 50;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchcancelcollect);

        setStatusColor();
        tagId = getIntent().getStringExtra("tagId");

        initView();

        getData();
    }

    private void initView() {
        setTitle("全部");
        setLeftImgClickListener();

        tv_selectcount = findViewById(R.id.tv_selectcount);
        tv_selectall = findViewById(R.id.tv_selectall);
        tv_cancelcollect = findViewById(R.id.tv_cancelcollect);
        tv_remove = findViewById(R.id.tv_remove);

        tv_selectall.setOnClickListener(this);
        tv_cancelcollect.setOnClickListener(this);
        tv_remove.setOnClickListener(this);

        // The fragment is created and added here, but it receives data only later, when the
        // request in getData succeeds.
        voiceListFragment = new VoiceListFragment();
        voiceListFragment.setType(VoiceListFragment.TYPE_Batch);
        voiceListFragment.setSelectCallback(new CommCallBack() {
            @Override
            public void onResult(Object obj) {
                doSelectCount();
            }
        });
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment, voiceListFragment)
                .commit();
    }

    private void getData() {
        // On success, replaces voiceInfoList with the response content, pushes it to the fragment
        // and updates the counter; a failure shows a toast and leaves the list as it was, which is
        // null if nothing has loaded yet.
        ApiManager.getVoiceByTagId(mContext, "" + currentPage, "" + pageSize, tagId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                GetVoiceByTagRespnce getVoiceByTagRespnce = (GetVoiceByTagRespnce) responce;
                voiceInfoList = getVoiceByTagRespnce.data.content;
                voiceListFragment.setData(voiceInfoList);
                doSelectCount();
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });
    }

    /**
     * Counts the selected items and shows them against the total, e.g. 3 of 10 selected shows
     * "(3/10)". It iterates voiceInfoList directly, so the list must already be loaded.
     */
    private void doSelectCount() {
        int count = 0;
        for (int i = 0; i < voiceInfoList.size(); i++) {
            if (voiceInfoList.get(i).isSelected) {
                count++;
            }
        }
        tv_selectcount.setText("(" + count + "/" + voiceInfoList.size() + ")");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_selectall:
                // Only selects; there is no toggle back here. The null check covers taps made
                // before the data arrives.
                if (voiceInfoList != null) {
                    for (int i = 0; i < voiceInfoList.size(); i++) {
                        voiceInfoList.get(i).isSelected = true;
                    }
                    voiceListFragment.setData(voiceInfoList);
                    doSelectCount();
                }
                break;

            case R.id.tv_cancelcollect:
                if (voiceInfoList != null) {
                    cancelcollect();
                }
                break;

            case R.id.tv_remove:
                if (voiceInfoList != null) {
                    removeToOther();
                }
                break;
        }
    }

    /**
     * Collects the ids of the selected voices into CommObjectInfo objects, refuses with a toast
     * when none are selected, then asks cancelFollow to drop them from tagId.
     */
    private void cancelcollect() {
        // 先得到选中的语音列表
        List<CommObjectInfo> ids = new ArrayList<CommObjectInfo>();
        for (int i = 0; i < voiceInfoList.size(); i++) {
            if (voiceInfoList.get(i).isSelected) {
                CommObjectInfo id = new CommObjectInfo();
                id.id = voiceInfoList.get(i).id;
                ids.add(id);
            }
        }
        if (ids.size() == 0) {
            CommToast.showToast(mContext, "至少选择一条语音");
            return;
        }
        ApiManager.cancelFollow(mContext, tagId, ids, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                // On result true, posting EventBus_ChangeCollect lets subscribers elsewhere reload
                // their collections before this screen finishes; on false, the server's error
                // message is shown.
                if (responce.result) {
                    CommToast.showToast(mContext, "取消成功");
                    // 取消收藏成功
                    EventBus.getDefault().post(new EventBus_ChangeCollect());
                    finish();
                } else {
                    CommToast.showToast(mContext, responce.error.message);
                }
            }

            @Override
            public void onFailure(BaseResponce responce) {
                CommToast.showToast(mContext, "请求失败，请重试");
            }
        });

    }

    /**
     * Hands the selected VoiceInfo objects to AddCollectMainDialog; with no selection it only
     * shows a toast. Once the dialog has added them to the chosen tags, cancelcollect takes the
     * same selection out of this tag.
     */
    private void removeToOther() {

        List<VoiceInfo> voiceInfos = new ArrayList<VoiceInfo>();
        for (int i = 0; i < voiceInfoList.size(); i++) {
            if (voiceInfoList.get(i).isSelected) {
                voiceInfos.add(voiceInfoList.get(i));
            }
        }

        if (voiceInfos.size() == 0) {
            CommToast.showToast(mContext, "至少选择一条语音");
            return;
        }

        AddCollectMainDialog addCollectMainDialog = new AddCollectMainDialog(mContext, voiceInfos, R.style.myDialog);
        addCollectMainDialog.setSuccessCallBack(new CommCallBack() {
            @Override
            public void onResult(Object obj) {
                cancelcollect();
            }
        });
        addCollectMainDialog.show();
    }

}
