/*
 * Lets the user choose voices from a list handed over as JSON and add them to a collection.
 * onCreate parses the "voiceList" extra, preselects voices already collected, and gives the list
 * to a VoiceListFragment in batch mode that flips each VoiceInfo's isSelected. doSelectCount keeps
 * the counter in step, the select-all button toggles every item, and batchCollect opens
 * AddCollectMainDialog with the chosen ones.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.dialog.AddCollectMainDialog;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.ui.fragment.VoiceListFragment;

import java.util.ArrayList;
import java.util.List;

public class BatchCollectActivity extends BaseActivity {


    TextView tv_selectall;
    TextView tv_collect;
    TextView tv_selectcount;

    // 语音列表
    List<VoiceInfo> voiceInfoList;

    /**
     * Only the select-all button flips this; selections made in the fragment do not change it, so
     * it starts false even when every voice is preselected.
     */
    boolean isSelectAll = false;
    VoiceListFragment voiceListFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchcollect);

        setStatusColor();
        String voiceList = getIntent().getStringExtra("voiceList");
        Gson gson = new Gson();
       // The TypeToken carries the generic type, so Gson builds VoiceInfo elements rather than
       // generic maps. The extra is required: a missing one yields null, and the loop below
       // throws.
       voiceInfoList = gson.fromJson(voiceList, new TypeToken<List<VoiceInfo>>(){}.getType());

        for (int i = 0; i < voiceInfoList.size(); i++) {
            // Written as "0".equals so that a null isCollect does not throw; any value other than
            // "0", including null, counts as collected and is preselected.
            if (!"0".equals(voiceInfoList.get(i).isCollect)) {
                voiceInfoList.get(i).isSelected = true;
            }
        }

        initView();
    }


    private void initView() {
        setTitle("全部");
        setLeftImgClickListener();

        tv_selectcount = findViewById(R.id.tv_selectcount);
        tv_selectall = findViewById(R.id.tv_selectall);
        tv_collect = findViewById(R.id.tv_collect);

        tv_selectall.setOnClickListener(this);
        tv_collect.setOnClickListener(this);

        voiceListFragment = new VoiceListFragment();
        voiceListFragment.setType(VoiceListFragment.TYPE_Batch);
        voiceListFragment.setSelectCallback(new CommCallBack() {
            @Override
            public void onResult(Object obj) {
                doSelectCount();
            }
        });

        // Data is handed over before the fragment is added; doSelectCount at the end then shows
        // the preselection, e.g. two of five collected voices gives "(2/5)".
        voiceListFragment.setData(voiceInfoList);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment, voiceListFragment)
                .commit();

        doSelectCount();
    }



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
                // The first tap selects everything and relabels the button, and the next clears
                // everything; each is followed by pushing the list back to the fragment and
                // recounting.
                if (!isSelectAll) {
                    for (int i = 0; i < voiceInfoList.size(); i++) {
                        voiceInfoList.get(i).isSelected = true;
                    }
                    tv_selectall.setText("全不选");
                    isSelectAll = true;
                } else if (isSelectAll) {
                    for (int i = 0; i < voiceInfoList.size(); i++) {
                        voiceInfoList.get(i).isSelected = false;
                    }
                    tv_selectall.setText("全选");
                    isSelectAll = false;
                }
                voiceListFragment.setData(voiceInfoList);
                doSelectCount();
                break;

            case R.id.tv_collect:
                batchCollect();
                break;
        }
    }

    /**
     * Requires at least one selected voice; otherwise only a toast is shown.
     */
    private void batchCollect() {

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
        addCollectMainDialog.show();
    }

}
