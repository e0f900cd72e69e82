/*
 * Builds a scrollable tab strip from the tag list returned by queryAll, adds an extra leading tab
 * for collected authors, and swaps child fragments under it. Tab 0 shows a
 * Home_Collect_AuthorFragment that loads itself through getData. Every other tab shows one shared
 * VoiceListFragment, filled from getVoiceByTagId for that tab's tag. The tag list is kept in
 * responce, and tab positions index straight into responce.data. EventBus is registered from
 * onCreate to onDestroy, and collect-change or login events rerun the whole load, which returns
 * the strip to the first tab.
 */
package com.taldadex.app.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.taldadex.app.android.R;
import com.taldadex.app.android.bean.TagInfo;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.event.EventBus_LoginSuccess;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.FindUserlabelVoicesResponce;
import com.taldadex.app.android.responce.GetVoiceByTagRespnce;
import com.taldadex.app.android.ui.acitivty.TagEditActivity;
import com.taldadex.app.android.ui.view.MultiStateView;
import com.taldadex.app.android.ui.view.MyScrollTabIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Home_ShouCangFragment extends BaseFragment implements View.OnClickListener {
    View rootView;
    Context mContext;
    MultiStateView multiplestatusView;
    MyScrollTabIndicator myscrolltabindicator;
    ImageView iv_edit;
    /**
     * Holds the last tag list; bindData prepends the author tab to its data, so after binding it
     * lines up with the tabs.
     */
    FindUserlabelVoicesResponce responce;

    Home_Collect_AuthorFragment authorFragment;
    VoiceListFragment voiceFragment;

    /**
     * Paging for tag voice requests is never changed, so each request asks for page 1 with 20
     * items.
     */
    int pageSize = 20, currentPage = 1;
    TagInfo currentTagInfo;

    /**
     * Tab to select when bindData runs; getData resets it to 0 before each rebind.
     */
    int currentIndex = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = inflater.inflate(R.layout.fragment_shoucang, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
        getData();
    }

    private void initView() {
        multiplestatusView = rootView.findViewById(R.id.multiplestatusView);
        // Starts in the loading state, and the retry button goes back to loading and repeats
        // getData.
        multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });

        myscrolltabindicator = rootView.findViewById(R.id.myscrolltabindicator);

        iv_edit = rootView.findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(this);


        authorFragment = new Home_Collect_AuthorFragment();
        // The author fragment is added once here; later tab switches only show or hide it.
        getChildFragmentManager().beginTransaction().add(R.id.fragment, authorFragment).commit();

    }

    public void getData() {
        ApiManager.queryAll(mContext, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);
                Home_ShouCangFragment.this.responce = (FindUserlabelVoicesResponce) responce;
                // Each successful load starts again on the first tab.
                currentIndex = 0;
                bindData();
            }

            @Override
            public void onFailure(BaseResponce responce) {
                multiplestatusView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    public void bindData() {
        List<String> list = new ArrayList<>();
        // A missing list becomes an empty one, so the strip still gets the author tab.
        if (responce.data == null)
            responce.data = new ArrayList<>();
        TagInfo tagInfo = new TagInfo();
        tagInfo.name = "关注";

        // Inserted at index 0 so that tab i and responce.data.get(i) refer to the same tag; only
        // this tag's name is set, which is why tab 0 is never sent to getVoiceByTagId.
        responce.data.add(0, tagInfo);

        for (int i = 0; i < responce.data.size(); i++) {
            list.add(responce.data.get(i).name);
        }
        myscrolltabindicator.setTextSize(12, 14);
        myscrolltabindicator.setData(list, true);
        myscrolltabindicator.setOnTabChangedListener(new MyScrollTabIndicator.OnTabChangedListener() {
            @Override
            public void onTabChanged(int currentIndex, boolean isTouch) {
                // Picking a tag tab loads that tag's voices, and picking tab 0 reloads the
                // authors.
                currentTagInfo = responce.data.get(currentIndex);
                // The listener's parameter shadows the field, hence the qualified assignment.
                Home_ShouCangFragment.this.currentIndex = currentIndex;
                showFragment(currentIndex);
                if (currentIndex != 0)
                    getVoiceData();
                else
                    authorFragment.getData();
            }
        });

        // setSelect only restyles the tab and does not fire the listener, so the tab's fragment is
        // shown here and tab 0 is loaded directly.
        myscrolltabindicator.setSelect(currentIndex);
        showFragment(currentIndex);
        authorFragment.getData();

    }

    private void getVoiceData() {
        // Captured so the callbacks can tell whether the user has moved to another tab since. For
        // example, choosing tab 2 and then tab 3 before tab 2 replies makes the tab 2 reply fail
        // this reference check, so it is ignored.
        final TagInfo tagInfo = currentTagInfo;
        ApiManager.getVoiceByTagId(mContext, "" + currentPage, "" + pageSize, currentTagInfo.id, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                // An answer for a tag that is no longer selected is dropped.
                if (tagInfo != currentTagInfo) {
                    return;
                }
                GetVoiceByTagRespnce getVoiceByTagRespnce = (GetVoiceByTagRespnce) responce;
                voiceFragment.setData(getVoiceByTagRespnce.data.content);
            }

            @Override
            public void onFailure(BaseResponce responce) {
                // A failure for the current tag clears the list rather than leaving the previous
                // tag's voices on screen.
                if (tagInfo == currentTagInfo) {
                    voiceFragment.setData(null);
                }
            }
        });
    }


    /**
     * Each show and hide is committed as its own transaction.
     */
    private void showFragment(int index) {
        if (index == 0) {
            getChildFragmentManager().beginTransaction().show(authorFragment).commit();
            if (voiceFragment != null) {
                // Cleared before hiding, so returning to a tag tab starts from an empty list until
                // that tag's request answers.
                voiceFragment.setData(null);
                getChildFragmentManager().beginTransaction().hide(voiceFragment).commit();
            }
        } else {
            // Created the first time a tag tab is chosen, then reused for every tag.
            if (voiceFragment == null) {
                voiceFragment = new VoiceListFragment();
                getChildFragmentManager().beginTransaction().add(R.id.fragment, voiceFragment).commit();
            }
            getChildFragmentManager().beginTransaction().show(voiceFragment).commit();
            getChildFragmentManager().beginTransaction().hide(authorFragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                Intent intent = new Intent(mContext, TagEditActivity.class);
                // Passes the full list as JSON, including the author tab inserted by bindData.
                intent.putExtra("tagList", new Gson().toJson(responce.data));
                startActivity(intent);
                break;
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread; a collect change reloads the
     * tags and rebinds from tab 0.
     */
    public void onEventMainThread(EventBus_ChangeCollect event) {
        getData();
    }

    /**
     * A successful login reloads the tag list in the same way.
     */
    public void onEventMainThread(EventBus_LoginSuccess event) {
        getData();
    }

}
