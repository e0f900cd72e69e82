/*
 * Builds a recommendation home screen: a header holds an auto-rolling banner and a grid of
 * categories, and a two-column list of voice packages or authors sits below it. Loading starts in
 * onViewCreated with the banner and the category list. bindType then puts three local categories
 * at the front of the category list and wires up the adapters. A category click sets currentType
 * and resets paging. loadMore, the event handlers and onVoiceClick all branch on whether
 * currentType is the "作者" entry. Voice paging uses voicePage and list, author paging uses
 * pageSize, and a tab bar fades in once the header has scrolled nearly out of view.
 */
package com.taldadex.app.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.Home_VoiceListAdapter;
import com.taldadex.app.android.adapter.Home_VoiceTypeListAdapter;
import com.taldadex.app.android.bean.AuthorInfo;
import com.taldadex.app.android.bean.BannerInfo;
import com.taldadex.app.android.bean.VoicePackageInfo;
import com.taldadex.app.android.event.EventBus_LoginOut;
import com.taldadex.app.android.event.EventBus_LoginSuccess;
import com.taldadex.app.android.event.EventBus_ShareSuccess;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CollectAuthorResponce;
import com.taldadex.app.android.responce.GetBannerResponce;
import com.taldadex.app.android.responce.Home_GetVoicePackageListByTypeResonce;
import com.taldadex.app.android.responce.Home_ListAllResonce;
import com.taldadex.app.android.ui.acitivty.Home_Author_VoicePkgListActivity;
import com.taldadex.app.android.ui.acitivty.VoiceDetailActivity;
import com.taldadex.app.android.ui.acitivty.X5WebViewActivity;
import com.taldadex.app.android.ui.view.AutoRollViewPager;
import com.taldadex.app.android.ui.view.MultiStateView;
import com.taldadex.app.android.ui.view.MyScrollTabIndicator;
import com.taldadex.app.android.util.Util;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;


public class Home_TuiJianFragment extends BaseFragment implements BaseRefreshListener {

    View rootView;
    Context mContext;
    RecyclerView recyclerview_list, recyclerview_type;
    MultiStateView multiplestatusView;
    PullToRefreshLayout pullToRefreshLayout;
    MyScrollTabIndicator myscrolltabindicator;

    View headView;
    AutoRollViewPager mHomeADpager;
    List<VoicePackageInfo> list;//语音包列表
    LinearLayout ll_indicator;

    /**
     * Category list returned by listAll, with the three local entries at its front; a position in
     * the category grid or in the tab bar indexes directly into its data.
     */
    Home_ListAllResonce typeListResponce;
    Home_VoiceListAdapter voiceListAdapter;
    /**
     * Null until the first category click; the event handlers below return early while it is null.
     */
    Home_ListAllResonce.Home_ListAllData currentType;

    int topHeight = 0;

    /**
     * For authors, loadMore raises pageSize by 50 and asks for page 1 again. For voice lists,
     * getVoiceList advances voicePage, and voicePage starts at 0 so the first request asks for page 1.
     */
    int pageSize = 50, currentPage = 1, voicePage = 0;

    /**
     * Banners handed to mHomeADpager; it is replaced as a whole on each successful banner load,
     * never appended to.
     */
    List<BannerInfo> bannerList;
    //广告栏点击
    View.OnClickListener onBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pager's current index picks the banner, so bannerList must stay in the order
            // passed to setItems.
            int index = mHomeADpager.getCurrentIndex();
            BannerInfo info = bannerList.get(index);
            if (info != null) {
                int type = info.qqGroup;
                String url = info.url;
                String title = info.title;
                // A qqGroup of 1 treats url as a group key for joinQQGroup, and its boolean result
                // is ignored; any other value opens url with its title in the web view activity.
                if (type == 1) {
                    joinQQGroup(url);
                } else {
                    X5WebViewActivity.enterActivity(getActivity(), url, title);
                }
            }
        }
    };
    //分类点击
    CommCallBack onVoiceTypeClick = new CommCallBack() {
        @Override
        public void onResult(Object result) {
            // result is the clicked grid position; the tab bar is moved to the same index so both
            // selectors show the same category.
            int position = (int) result;
            myscrolltabindicator.setSelect(position);

            currentType = typeListResponce.data.get(position);
            // pageSize may have grown through author load-more, so it is reset for the newly
            // chosen category.
            pageSize = 50;
            if ("作者".equals(currentType.name)) {
                getAuthorList();
            } else {
                // getVoiceList increments before it requests, so 0 here makes it ask for page 1,
                // and the old list is cleared when that page arrives.
                voicePage = 0;
                getVoiceList();
            }
        }
    };
    //作者或语音包点击
    CommCallBack onVoiceClick = new CommCallBack() {
        @Override
        public void onResult(Object result) {

            // In the author category the adapter reports an AuthorInfo, which opens that author's
            // package list; any other result in this category is ignored.
            if ("作者".equals(currentType.name)) {
                if (result instanceof AuthorInfo) {
                    AuthorInfo info = (AuthorInfo) result;
                    Intent intent = new Intent(mContext, Home_Author_VoicePkgListActivity.class);
                    intent.putExtra("authorId", info.id);
                    intent.putExtra("authorName", info.name);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mContext, VoiceDetailActivity.class);
                // For every other category the result is expected to be the package's group id
                // string.
                String groupId = (String) result;
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }


        }
    };

    public Home_TuiJianFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not only while the view exists; EventBus
        // delivers the onEventMainThread methods below on the main thread.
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
        rootView = inflater.inflate(R.layout.fragment_tuijian, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because it creates bannerList, list and the views that both
        // request callbacks write to.
        initView();
        getBannerList();
        getData();
    }

    private void initView() {
        multiplestatusView = rootView.findViewById(R.id.multiplestatusView);
        // The loading state holds until getData's callback switches it to content or error; retry
        // simply repeats getData.
        multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
        multiplestatusView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiplestatusView.setViewState(MultiStateView.ViewState.LOADING);
                getData();
            }
        });
        //底部加载更多
        pullToRefreshLayout = rootView.findViewById(R.id.activity_recycler_view);
        // Pull-down refresh is off and only load-more is on, which is why refresh() is empty and
        // loadMore drives all paging.
        pullToRefreshLayout.setCanLoadMore(true);
        pullToRefreshLayout.setCanRefresh(false);
        pullToRefreshLayout.setRefreshListener(this);

        // Inflated without a parent because bindType hands it to the list adapter, which shows it
        // above the list items.
        headView = View.inflate(mContext, R.layout.view_tuijian_headview, null);
        //广告栏
        mHomeADpager = headView.findViewById(R.id.home_ad_pager);
        bannerList = new ArrayList<>();
        mHomeADpager.setAllowAutoRoll(true);//设置是否自动滚动
        mHomeADpager.setDotContainerMarginBottom(10);//设置点的bottomMargin

        mHomeADpager.setOnclick(onBannerClickListener);

        //类型
        recyclerview_type = headView.findViewById(R.id.recyclerview_type);
        // Category grid with five cells per row; the package list below uses two per row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 5);
        recyclerview_type.setLayoutManager(manager);
        //顶部滑动
        ll_indicator = rootView.findViewById(R.id.ll_indicator);
        myscrolltabindicator = rootView.findViewById(R.id.myscrolltabindicator);
        myscrolltabindicator.setTextSize(12, 14);

        recyclerview_list = rootView.findViewById(R.id.recyclerview_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerview_list.setLayoutManager(gridLayoutManager);
        recyclerview_type.setHasFixedSize(true);
        recyclerview_type.setNestedScrollingEnabled(false);
        recyclerview_list.setHasFixedSize(true);
        recyclerview_list.setNestedScrollingEnabled(false);
        list = new ArrayList<>();
        recyclerview_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Fade range of 50dp in pixels; over this distance the indicator goes from half to
            // full opacity.
            float delta = Util.dip2px(mContext, 50);

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //透明度最小都不能低于0.5
                float triggerDistance = headView.getHeight() - delta;
                // The header sits at the top of the list, so its negated top is how far the list
                // has scrolled past it.
                float scrollHeight = -headView.getTop();
                float distance = scrollHeight - triggerDistance;
                // With a 150px delta and a 600px header, the bar appears once more than 450px is
                // scrolled; at 525px, distance is 75 and alpha is 75 / 150 + 0.5 = 1.0.
                if (scrollHeight > triggerDistance) {
                    ll_indicator.setVisibility(View.VISIBLE);
                    float alpha = distance / delta + 0.5f;
                    ll_indicator.setAlpha(alpha);

                } else {
                    ll_indicator.setVisibility(View.GONE);
                }

            }
        });
    }

    //获取Banner
    private void getBannerList() {
        // Sends "3" as the banner request argument; on failure the pager is left as it was.
        ApiManager.getBannerList(mContext, "3", new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce resonce) {
                GetBannerResponce responce = (GetBannerResponce) resonce;
                // A failed result or an empty list hides the pager; otherwise the banners replace
                // the old ones before setItems.
                if (responce.result && responce.data != null && responce.data.size() > 0) {
                    bannerList.clear();
                    bannerList.addAll(responce.data);
                    mHomeADpager.setItems(bannerList);
                    mHomeADpager.setVisibility(View.VISIBLE);
                } else {
                    mHomeADpager.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(BaseResponce resonce) {

            }
        });
    }


    //获取全部接口，（上面显示）
    private void getData() {
        // Only this request drives the state view; the banner request never changes it.
        ApiManager.listAll(mContext, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce resonce) {
                multiplestatusView.setViewState(MultiStateView.ViewState.CONTENT);
                typeListResponce = (Home_ListAllResonce) resonce;
                bindType();
            }

            @Override
            public void onFailure(BaseResponce resonce) {
                multiplestatusView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    /**
     * 绑定分类
     */
    private void bindType() {
        // The three local entries have an empty id, so voice requests for them send an empty type
        // id; "最新" also sends type "1" in getVoiceList.
        Home_ListAllResonce.Home_ListAllData firstData = new Home_ListAllResonce().new Home_ListAllData();
        firstData.id = "";
        firstData.name = "全部";
        firstData.localImgResource = R.drawable.ico_all;

        Home_ListAllResonce.Home_ListAllData secondData = new Home_ListAllResonce().new Home_ListAllData();
        secondData.id = "";
        secondData.name = "作者";
        secondData.localImgResource = R.drawable.ico_author;

        Home_ListAllResonce.Home_ListAllData thirdData = new Home_ListAllResonce().new Home_ListAllData();
        thirdData.id = "";
        thirdData.name = "最新";
        thirdData.localImgResource = R.drawable.ico_newest;

        // Each entry is inserted at index 0, so adding them in reverse leaves the order 全部, 作者,
        // 最新, with server categories from position 3 onward.
        typeListResponce.data.add(0, thirdData);
        typeListResponce.data.add(0, secondData);
        typeListResponce.data.add(0, firstData);

        Home_VoiceTypeListAdapter voiceTypeListAdapter = new Home_VoiceTypeListAdapter(mContext, typeListResponce.data, onVoiceTypeClick);
        recyclerview_type.setAdapter(voiceTypeListAdapter);

        List<String> tabList = new ArrayList<>();
        for (int i = 0; i < typeListResponce.data.size(); i++) {
            tabList.add(typeListResponce.data.get(i).name);
        }

        myscrolltabindicator.setData(tabList, true);
        // A tab change only moves the grid's highlight; loading a category goes through
        // onVoiceTypeClick.
        myscrolltabindicator.setOnTabChangedListener(new MyScrollTabIndicator.OnTabChangedListener() {
            @Override
            public void onTabChanged(int select, boolean isClick) {
                voiceTypeListAdapter.setSelect(select);
            }
        });

        // Created only after the categories arrive; every path that fills it needs currentType
        // first, and only the category grid built above sets currentType.
        voiceListAdapter = new Home_VoiceListAdapter(mContext, onVoiceClick);
        voiceListAdapter.setHeadView(headView);
        recyclerview_list.setAdapter(voiceListAdapter);

        // Index 2 is the "最新" entry after the three insertions above.
        voiceTypeListAdapter.setSelect(2);

    }

    private void getVoiceList() {

        String type = "";
        // Only the "最新" category sends type "1"; all others send an empty type and rely on
        // currentType.id.
        if ("最新".equals(currentType.name)) {
            type = "1";
        }

        // The page advances before the request, so voicePage already holds the requested page when
        // the callback compares it with 1.
        voicePage++;
        ApiManager.getVoicePackageListByTypeId(mContext, voicePage + "", pageSize + "", currentType.id, type, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce resonce) {
                pullToRefreshLayout.finishLoadMore();
                Home_GetVoicePackageListByTypeResonce response = (Home_GetVoicePackageListByTypeResonce) resonce;
                List<VoicePackageInfo> listData = response.data.content;

                // Page 1 replaces the list; a later page with no items shows a no-more toast and
                // leaves the list as it is. Null content adds nothing, and the adapter always
                // receives the same list instance.
                if (voicePage == 1) {//刷新
                    list.clear();
                } else if (voicePage > 1) {//加载更多
                    if (listData == null || listData.size() == 0) {
                        Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                }
                if (listData != null) {
                    list.addAll(listData);
                }
                voiceListAdapter.setData(list);

            }

            @Override
            public void onFailure(BaseResponce resonce) {
                pullToRefreshLayout.finishLoadMore();
            }
        });


    }

    private void getAuthorList() {
        // setAuthorData replaces the shown authors instead of appending, which fits each request
        // returning the whole grown page from the start.
        ApiManager.authorList(mContext, "" + currentPage, "" + pageSize, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce resonce) {
                CollectAuthorResponce authorResponce = (CollectAuthorResponce) resonce;
                pullToRefreshLayout.finishLoadMore();
                voiceListAdapter.setAuthorData(authorResponce.data);
            }

            @Override
            public void onFailure(BaseResponce resonce) {
                pullToRefreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {
        // Authors reload page 1 with 50 more rows, while voice categories fetch their next page
        // through getVoiceList's own counter.
        if ("作者".equals(currentType.name)) {
            pageSize = pageSize + 50;
            getAuthorList();
        } else {
            getVoiceList();
        }
    }

    /**
     * 分享成功后刷新列表
     *
     * @param voiceEvent
     */
    public void onEventMainThread(EventBus_ShareSuccess voiceEvent) {
        // Each of these events reloads the current category from its first page, once one is
        // selected.
        if (currentType == null) {
            return;
        }
        if ("作者".equals(currentType.name)) {
            getAuthorList();
        } else {
            voicePage = 0;
            getVoiceList();
        }
    }

    /**
     * Same reload as the share event: authors keep the current pageSize, and voice categories
     * restart at page 1.
     */
    public void onEventMainThread(EventBus_LoginOut event) {
        if (currentType == null) {
            return;
        }
        if ("作者".equals(currentType.name)) {
            getAuthorList();
        } else {
            voicePage = 0;
            getVoiceList();
        }
    }

    /**
     * Identical to the two handlers above, triggered by a successful login.
     */
    public void onEventMainThread(EventBus_LoginSuccess event) {
        if (currentType == null) {
            return;
        }
        if ("作者".equals(currentType.name)) {
            getAuthorList();
        } else {
            voicePage = 0;
            getVoiceList();
        }
    }

    /****************
     *
     * 发起手Q客户端申请加群流程
     *
     * @param key 加群地址
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        // A null or empty key shows a toast and returns false without starting anything.
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(getActivity(), "无效的地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent();
        // The key is appended to the URI as given, without encoding.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=" + key));
        // When no installed app handles the intent, startActivity throws
        // ActivityNotFoundException, and the catch returns false instead of crashing.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }


}
