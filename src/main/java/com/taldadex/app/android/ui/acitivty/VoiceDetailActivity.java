/*
 * Shows one voice group, fetched by the "groupId" extra, as a collapsing header with cover,
 * author, follow and share controls over three tabbed lists. getData requests the group, stores
 * the reply in responce, and bindData fills the header and hands the same voice list and lock flag
 * to all three fragments. The tab indicator and ViewPager drive each other through paired
 * listeners. Every later refresh (follow, collect change, share, load more, retry) calls getData
 * again, so responce is always the latest full reply. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.taldadex.app.android.ui.acitivty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.FragmentViewPagerAdapter;
import com.taldadex.app.android.constant.URLConstants;
import com.taldadex.app.android.dialog.ShareDialog;
import com.taldadex.app.android.dialog.VoiceDetail_MoreDialog;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.event.EventBus_DownLoadSuccess;
import com.taldadex.app.android.event.EventBus_ShareSuccess;
import com.taldadex.app.android.event.EventBus_VoiceDetailLoadMore;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CommResponce;
import com.taldadex.app.android.responce.VoiceGroupDetailsResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.fragment.VoiceListFragment;
import com.taldadex.app.android.ui.view.MultiStateView;
import com.taldadex.app.android.ui.view.MyTabIndicator;
import com.taldadex.app.android.util.GlideUtil;
import com.taldadex.app.android.util.MediaPlayerUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音包详情页
 * 包含了，顶部的语音信息布局（添加了滚顶功能），一个中部的切换布局，底部的语音列表布局
 **/
public class VoiceDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    // 顶部信息布局区域
    TextView tv_head;
    ImageView iv_headimg;
    TextView tv_username;
    ImageView iv_userhead;
    ImageView iv_guanzhu;
    TextView tv_groupname;

    private ImageView mShare;

    // 中部切换区域
    MyTabIndicator mytabindicator;
    // 底部列表区域
    ViewPager viewpager;

    /**
     * 网络请求
     */
    String groupId = "";
    int pageIndex = 0;
    int pageSize = 50;
    VoiceGroupDetailsResponce responce;

    VoiceListFragment allFragment, downloadFragment, collectedFragment;

    MultiStateView multiplestatusView;

    private AppBarLayout mBarLayout;
    private RelativeLayout mHeadView;

    /**
     * True while the toolbar shows the group name instead of the default title, so setTitle runs
     * only when the header crosses the collapse point.
     */
    private boolean hasShowGroupName;
    private String mVoiceGroupName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voicedetail);
        setStatusColor();

        // Read before initView and getData, because every request and share link built below uses
        // this id.
        groupId = getIntent().getStringExtra("groupId");

        initView();

        // Registered before the first request so events posted while it is pending still reach the
        // onEventMainThread handlers.
        EventBus.getDefault().register(this);

        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        setTitle("语音包详情");
        setLeftImgClickListener();
        setRightImgClickListener(R.drawable.ico_dot);

        mBarLayout = findViewById(R.id.activity_voice_detail_app_bar_layout);
        mHeadView = findViewById(R.id.activity_voice_detail_headView);

        viewpager = findViewById(R.id.viewpager);

        mytabindicator = findViewById(R.id.mytabindicator);

        iv_headimg = findViewById(R.id.iv_headimg);
        iv_userhead = findViewById(R.id.iv_userhead);
        tv_head = findViewById(R.id.tv_head);
        tv_username = findViewById(R.id.tv_username);
        iv_guanzhu = findViewById(R.id.iv_guanzhu);
        tv_groupname = findViewById(R.id.tv_groupname);

        mShare = findViewById(R.id.activity_voice_detail_share);
        iv_guanzhu.setOnClickListener(this);
        mShare.setOnClickListener(this);

        // Feeds onOffsetChanged, which swaps the title as the header scrolls away.
        mBarLayout.addOnOffsetChangedListener(this);

        // 底部切换按钮，初始化数据
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("已下载");
        list.add("已收藏");
        // Tab order must match the fragment order added below, because positions are passed
        // straight between indicator and pager.
        mytabindicator.setData(list, true);

        // viewpager 的3个数据初始化
        List fragmentList = new ArrayList<>();
        allFragment = new VoiceListFragment();
        downloadFragment = new VoiceListFragment();
        collectedFragment = new VoiceListFragment();
        allFragment.setType(VoiceListFragment.TYPE_ALL);
        downloadFragment.setType(VoiceListFragment.TYPE_DOWNED);
        collectedFragment.setType(VoiceListFragment.TYPE_COLEECTED);
        fragmentList.add(allFragment);
        fragmentList.add(downloadFragment);
        fragmentList.add(collectedFragment);
        FragmentViewPagerAdapter fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewpager.setAdapter(fragmentViewPagerAdapter);
        // With three fragments this gives a limit of 1, so the pages beside the current one stay
        // created.
        viewpager.setOffscreenPageLimit(fragmentList.size() - 2);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mytabindicator.setOnscroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mytabindicator.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab taps move the pager, and the page listener above moves the indicator back, keeping
        // both on the same position.
        mytabindicator.setOnTabChangedListener(new MyTabIndicator.OnTabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                viewpager.setCurrentItem(position);
            }
        });
        mytabindicator.setSelectedPosition(0);

        multiplestatusView = findViewById(R.id.multiplestatusView);
        multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
        // Retry shows the loading state again and repeats the same request with the current
        // pageIndex and pageSize.
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });
    }

    private void getData() {
        // Always requests page 0; loading more raises pageSize instead, so each reply holds the
        // whole list so far.
        ApiManager.voiceGroupDetails(mContext, pageIndex + "", pageSize + "", groupId, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce baseResponce) {
                multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);

                // Replaces the previous reply completely, and bindData then rewrites every view
                // and fragment from it.
                responce = (VoiceGroupDetailsResponce) baseResponce;
                bindData();
            }

            @Override
            public void onFailure(BaseResponce responce) {
                multiplestatusView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    private void bindData() {
        GlideUtil.displayImage(mContext, responce.data.coverUrl, iv_headimg, R.drawable.ico_default);
        GlideUtil.displayImage(mContext, responce.data.avatarUrl, iv_userhead, -1, 100);
        mVoiceGroupName = responce.data.groupName;
        tv_head.setText(mVoiceGroupName);
        tv_username.setText(responce.data.authorName);
        tv_groupname.setText(responce.data.voiceGroupLabelName);

        // 是否已关注
        if ("0".equals(responce.data.isAttention)) {
            iv_guanzhu.setImageResource(R.drawable.img_collect);
            iv_guanzhu.setEnabled(true);
        } else {
            iv_guanzhu.setImageResource(R.drawable.img_collected);
            iv_guanzhu.setEnabled(false);
        }

        // 数据传递到子列表
        allFragment.setData(responce.data.voiceDetailsDTOList.content);
        // 设置好分享的内容
        allFragment.setShareData(groupId, responce.data.groupName, responce.data.groupName, responce.data.coverUrl,
                URLConstants.ShareUrl + groupId);
        Log.i("VoiceDetailActivity","要分享的内容：" + "groupId=" + groupId + "," + "title=" +
                responce.data.groupName + "," + "content=" + responce.data.groupName);
        // All three fragments get the same list and share data; each filters by the type set in
        // initView.
        downloadFragment.setData(responce.data.voiceDetailsDTOList.content);
        collectedFragment.setData(responce.data.voiceDetailsDTOList.content);
        downloadFragment.setShareData(groupId, responce.data.groupName, responce.data.groupName, responce.data.coverUrl,
                URLConstants.ShareUrl + groupId);
        collectedFragment.setShareData(groupId, responce.data.groupName, responce.data.groupName, responce.data.coverUrl,
                URLConstants.ShareUrl + groupId);

        // 锁定时显示分享按钮，否则隐藏
        boolean locked = responce.data.locked;
        // The share button is visible only for locked groups, and the same flag goes to every
        // fragment.
        if (locked) {
            mShare.setVisibility(View.VISIBLE);
        } else {
            mShare.setVisibility(View.GONE);
        }
        allFragment.setIsLocked(locked);
        downloadFragment.setIsLocked(locked);
        collectedFragment.setIsLocked(locked);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Each branch reads responce, which is set only by a successful getData, so taps before
        // it are ignored.
        if (responce == null) {
            return;
        }
        if (id == R.id.iv_guanzhu) {
            // For a locked group the follow button opens the share dialog instead, and no follow
            // request is sent.
            if (responce.data.locked) {
                ShareDialog dialog = new ShareDialog(VoiceDetailActivity.this, R.style.myDialog);
                dialog.setShareData(groupId, responce.data.groupName, responce.data.groupName, responce.data.coverUrl,
                        URLConstants.ShareUrl + groupId);
                dialog.show();
                return;
            }

            ApiManager.follow(mContext, responce.data.authorId, new OkHttpCallBack() {
                @Override
                public void onSuccess(BaseResponce baseResponce) {
                    CommResponce commResponce = (CommResponce) baseResponce;
                    if (commResponce.result) {
                        CommToast.showToast(mContext, "关注成功");
                        // Refetching after a successful follow makes bindData switch the button to
                        // its followed, disabled state.
                        getData();
                    } else {
                        CommToast.showToast(mContext, "关注失败，请重试");
                    }
                }

                @Override
                public void onFailure(BaseResponce responce) {
                    CommToast.showToast(mContext, "请求失败，请重试");
                }
            });
        } else if (id == R.id.public_title_right_img) {
            VoiceDetail_MoreDialog moreDialog = new VoiceDetail_MoreDialog(mContext,
                    R.style.myDialog, responce.data.voiceDetailsDTOList.content);
            moreDialog.show();
        } else if (id == R.id.activity_voice_detail_share) {
            ShareDialog dialog = new ShareDialog(VoiceDetailActivity.this, R.style.myDialog);
            dialog.setShareData(groupId, responce.data.groupName, responce.data.groupName, responce.data.coverUrl,
                    URLConstants.ShareUrl + groupId);
            dialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Written on every stop, so both flags are back to false whenever this screen leaves the
        // foreground.
        SharePreference.putValue(this, "Voice_PlayoutDelayList", false);// 录制外放延迟
        SharePreference.putValue(this, "Voice_CountDownSoundList", false);// 录制倒计时
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any voice still playing from the lists before the screen goes away.
        MediaPlayerUtil.stop();
        EventBus.getDefault().unregister(this);
    }

    // 声音资源下载完成
    public void onEventMainThread(EventBus_DownLoadSuccess event) {
        Log.i("VoiceDetailActivity", "语言资源下载成功");
    }

    /**
     * A collect change anywhere triggers a full refetch so the collected tab and header match the
     * server.
     */
    public void onEventMainThread(EventBus_ChangeCollect event) {
        getData();
    }

    public void onEventMainThread(EventBus_VoiceDetailLoadMore event) {
        // Grows the single page by 50, for example from 50 to 100, and reloads from page 0.
        pageSize += 50;
        getData();
    }

    /**
     * 分享成功的回调
     */
    public void onEventMainThread(EventBus_ShareSuccess event) {
        getData();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when fully expanded and negative as it collapses; with a 300 px head the
        // name appears once the offset reaches -300.
        if (verticalOffset <= -mHeadView.getHeight()) {
            if (!hasShowGroupName) {
                setTitle(mVoiceGroupName);
                hasShowGroupName = true;
            }
        } else {
            if (hasShowGroupName) {
                setTitle("语音包详情");
                hasShowGroupName = false;
            }
        }
    }
}
