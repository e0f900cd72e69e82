/*
 * Keeps a draggable floating ball drawn over other apps and, on a tap, a floating list window with
 * a tag tab and an author tab whose entries lead to voice lists. onCreate restores the ball's
 * saved position from preferences, adds the ball to the WindowManager and starts a seven-second
 * timer; when that timer finishes, hindFloatBall moves the ball half off the nearer side edge.
 * Tapping the ball builds the list window once, fetches the tag and author lists through
 * ApiManager and hides the ball; the close button reverses this and restarts the timer.
 * showMainList, showAuthor_Package and showVoiceList switch which RecyclerView is visible, while
 * isFromAuthor and currentAuthor steer the back button. EventBus events update the ball's
 * countdown label and reload the lists.
 */
package com.taldadex.app.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.FloatView_AuthorListAdapter;
import com.taldadex.app.android.adapter.FloatView_AuthorPackageListAdapter;
import com.taldadex.app.android.adapter.FloatView_TagListAdapter;
import com.taldadex.app.android.adapter.FloatView_VoiceListAdapter;
import com.taldadex.app.android.bean.AuthorInfo;
import com.taldadex.app.android.bean.TagInfo;
import com.taldadex.app.android.bean.VoicePackageInfo;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.event.EventBus_DelayTimeChange;
import com.taldadex.app.android.interface_.CommCallBack;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CollectAuthorDetailResponce;
import com.taldadex.app.android.responce.CollectAuthorResponce;
import com.taldadex.app.android.responce.FindUserlabelVoicesResponce;
import com.taldadex.app.android.responce.GetVoiceByTagRespnce;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗服务
 */

public class FloatService extends Service {


    /**
     * Null while stopped, so startCountDownTime and stopCountDownTime can test it before acting.
     */
    CountDownTimer timer;

    /**
     * Pixel height of the status bar, subtracted from raw touch Y so screen coordinates match
     * window Y in the drag handlers.
     */
    int statusBarHeight = 0;
    /**
     * Read in onCreate and used only to seed floatBallParams; after that the live ball position is
     * kept in floatBallParams.
     */
    int floatBallX = 0;     //小球位置x.y
    int floatBallY = 0;
    /**
     * defaultX is the full screen width in pixels, so by default the ball starts at the right
     * edge; showFloatList and hindFloatBall also use it as the screen width.
     */
    int defaultX = 0;       //默认位置x.y
    int defaultY = 0;
    int screenH = 0;        //屏幕高度

    ViewGroup floatBall;    //小球控件
    /**
     * Stays null until the first tap on the ball; onDestroy, showFloatList and the
     * collection-change handler rely on that null check.
     */
    ViewGroup floatView;    //窗口控件

    WindowManager windowManager;    //悬浮窗控件管理栏
    WindowManager.LayoutParams floatBallParams; //悬浮窗控件参数
    WindowManager.LayoutParams floatViewParams; //悬浮窗控件参数

    TextView tv_ball_time;
    ImageView iv_img;

    /**
     * The four lists share one window, and each show method leaves exactly one of them visible.
     */
    RecyclerView recyclerview_tag;
    RecyclerView recyclerview_author;
    RecyclerView recyclerview_author_package;
    RecyclerView recyclerview_voice;

    LinearLayout ll_head;
    ImageView iv_back;
    TextView tv_voicename;
    ImageView iv_author;
    ImageView iv_collect;

    /**
     * 0 selects the tag tab; any other value selects the author tab in showMainList.
     */
    int currentIndex = 0;   //mainlist tab下标
    Context mContext;

    /**
     * Set true when an author is picked and false when a tag is picked; back() uses it to decide
     * whether a voice list returns to the author's packages.
     */
    boolean isFromAuthor = false;

    /**
     * Assigned before isFromAuthor is set true, so back() can read its name whenever isFromAuthor
     * is true.
     */
    AuthorInfo currentAuthor = null;
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration enables both onEventMainThread handlers; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mContext = this;
        statusBarHeight = Util.getStatusBarHeight(this);
        defaultX = getResources().getDisplayMetrics().widthPixels;
        // Example: 1920 px high, 72 px status bar, 20dp = 60 px at density 3, giving 960 - 72 - 60
        // = 828.
        defaultY = getResources().getDisplayMetrics().heightPixels / 2 - statusBarHeight - Util.dip2px(getApplicationContext(),20);
        screenH = getResources().getDisplayMetrics().heightPixels;
        // Saved values win over the defaults; the same keys are written after each drag and each
        // edge snap.
        floatBallX = SharePreference.getIntValue(mContext, "FloatBallX", defaultX);
        floatBallY = SharePreference.getIntValue(mContext, "FloatBallY", defaultY);

        // The ball must exist before the timer starts, because the timer's onFinish reads
        // floatBall and floatBallParams.
        createFloatBall();
        startCountDownTime();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The list window may never have been created, so each view is removed only if it exists.
        if (floatBall != null) {
            windowManager.removeView(floatBall);
        }
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
    }

    /**
     * 创建浮动控件
     */
    private void createFloatBall() {
        floatBallParams= new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatBallParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        floatBallParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input keeps going to the app underneath while the ball still gets
        // touches.
        floatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP, x and y are offsets from the top-left corner, which the drag and snap
        // math assumes.
        floatBallParams.gravity = Gravity.LEFT | Gravity.TOP;
        floatBallParams.x = floatBallX;
        floatBallParams.y = floatBallY;
        floatBallParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatBallParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        floatBall = (ViewGroup) LayoutInflater.from(getApplication()).inflate(R.layout.view_floatball, null);
        tv_ball_time = floatBall.findViewById(R.id.tv_ball_time);
        iv_img = floatBall.findViewById(R.id.iv_img);
        windowManager.addView(floatBall, floatBallParams);

        floatBall.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        //触摸监听，实现悬浮控件移动的效果
        floatBall.setOnTouchListener(new View.OnTouchListener() {
            private float xInView;
            private float yInView;
            private float xDown;
            private float yDown;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event; a tap is recognised in ACTION_UP by
                // comparing positions, not through click handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Finger offset inside the ball; subtracting it while moving keeps the
                        // grabbed point under the finger.
                        xInView = event.getX();
                        yInView = event.getY();
                        xDown = event.getRawX();
                        // Stored already reduced by the status bar so ACTION_UP can compare it
                        // with the same adjustment.
                        yDown = event.getRawY() - statusBarHeight;
                        // The hide timer is paused while the finger is down, so the ball is not
                        // snapped to the edge mid-drag. It is restarted on ACTION_UP after a drag;
                        // a tap opens the list, whose close button restarts it.
                        stopCountDownTime();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: grabbed at 30,40 inside the ball, finger at raw 500,900, status
                        // bar 72: x = 470, y = 900 - 40 - 72 = 788.
                        floatBallParams.x = (int) (event.getRawX() - xInView);
                        floatBallParams.y = (int) (event.getRawY() - yInView - statusBarHeight);
                        windowManager.updateViewLayout(floatBall, floatBallParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Saved on every release, whether tap or drag.
                        SharePreference.putValue(mContext,"FloatBallX",floatBallParams.x);
                        SharePreference.putValue(mContext,"FloatBallY",floatBallParams.y);
                        // Floats are compared exactly, so any movement, even one pixel, counts as
                        // a drag rather than a tap.
                        if(xDown == event.getRawX()
                                && yDown == event.getRawY() - statusBarHeight){
                            showFloatList();
                        }else {
                            // Shifts the ball's laid-out bounds 10 px right inside its own window;
                            // the window position itself still comes from floatBallParams.
                            floatBall.layout(floatBall.getLeft()+10,floatBall.getTop(),floatBall.getRight()+10,floatBall.getBottom());
                            startCountDownTime();
                        }
                        break;
                }
                return true;
            }
        });

        floatBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("点击");
            }
        });
    }

    /**
     * 显示悬浮窗
     */
    private void showFloatList(){
        // The window is built only on the first tap; later taps just show it again and reposition
        // it below.
        if(floatView == null){
            // Saved list position only seeds the params; it is replaced by the centred position
            // computed further down.
            int floatViewX = SharePreference.getIntValue(mContext, "FloatViewX", defaultX);
            int floatViewY = SharePreference.getIntValue(mContext, "FloatViewY", defaultY);
            floatViewParams= new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                floatViewParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                floatViewParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            floatViewParams.format = PixelFormat.TRANSLUCENT;
            floatViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            floatViewParams.gravity = Gravity.LEFT | Gravity.TOP;
            floatViewParams.x = floatViewX;
            floatViewParams.y = floatViewY;
            floatViewParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            floatViewParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;
            floatView = (ViewGroup) LayoutInflater.from(getApplication()).inflate(R.layout.view_floatview, null);
            windowManager.addView(floatView, floatViewParams);
            floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //触摸监听，实现悬浮控件移动的效果
            floatView.setOnTouchListener(new View.OnTouchListener() {
                private float xInView;//float类型的变量，用来记录相对于悬浮窗（不是屏幕）的横坐标
                private float yInView;//float类型的变量，用来记录相对于悬浮窗（不是屏幕）的纵坐标
                private float xDown;//点下时，屏幕的横坐标
                private float yDown;//点下时，屏幕的纵坐标
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN://重写ACTION_DOWN动作
                            xInView = event.getX();  //通过MotionEvent对象接收点下时相对于悬浮窗的横坐标
                            yInView = event.getY(); //通过MotionEvent对象接收点下时相对于悬浮窗的纵坐标
                            xDown = event.getRawX(); //通过MotionEvent对象接收点下时相对于屏幕的横坐标
                            yDown = event.getRawY() - statusBarHeight;  //通过MotionEvent对象接收点下时相对于屏幕的纵坐标
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Same offset math as the ball's drag handler, applied to the list
                            // window.
                            floatViewParams.x = (int) (event.getRawX() - xInView);
                            floatViewParams.y = (int) (event.getRawY() - yInView - statusBarHeight);
                            windowManager.updateViewLayout(floatView, floatViewParams);
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only the dragged position is persisted here; showFloatList
                            // overwrites it with a computed position the next time the window
                            // opens.
                            SharePreference.putValue(mContext,"FloatViewX",floatViewParams.x);
                            SharePreference.putValue(mContext,"FloatViewY",floatViewParams.y);
                            if(xDown == event.getRawX()
                                    && yDown == event.getRawY() - statusBarHeight){
                            }else {
                            }
                            break;
                    }

                    return true;
                }
            });
            TextView tv_close = floatView.findViewById(R.id.tv_close);
            iv_back  = floatView.findViewById(R.id.iv_back);
            tv_voicename = floatView.findViewById(R.id.tv_voicename);
            iv_author = floatView.findViewById(R.id.iv_author);
            iv_collect = floatView.findViewById(R.id.iv_collect);
            ll_head = floatView.findViewById(R.id.ll_head);

            //关闭
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Brings the ball back and restarts the hide timer that showFloatList stopped.
                    floatBall.setVisibility(View.VISIBLE);
                    startCountDownTime();
                    floatView.setVisibility(View.GONE);
                }
            });

            //返回键
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            //收藏键
            iv_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The collect icon selects tab 0 (tags); the author icon below selects tab 1.
                    currentIndex = 0;
                    showMainList();
                }
            });

            //作者键
            iv_author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex = 1;
                    showMainList();
                }
            });

            //收藏列表
            recyclerview_tag = floatView.findViewById(R.id.recyclerview_tag);
            recyclerview_tag.setLayoutManager(new LinearLayoutManager(getApplication()));

            //作者列表
            recyclerview_author = floatView.findViewById(R.id.recyclerview_author);
            recyclerview_author.setLayoutManager(new LinearLayoutManager(getApplication()));

            //收藏进去的详情
            recyclerview_voice = floatView.findViewById(R.id.recyclerview_voice);
            recyclerview_voice.setLayoutManager(new LinearLayoutManager(getApplication()));

            //作者进去的详情
            recyclerview_author_package = floatView.findViewById(R.id.recyclerview_author_package);
            recyclerview_author_package.setLayoutManager(new LinearLayoutManager(getApplication()));

            // Both fetches are asynchronous, so showMainList runs before data arrives; each list
            // gets its adapter when its request succeeds.
            getTagList();
            getAuthor();
            showMainList();
        }
        floatView.setVisibility(View.VISIBLE);
        floatBall.setVisibility(View.GONE);
        // Stopped so hindFloatBall cannot move the hidden ball while the list is open.
        stopCountDownTime();
        // On the first show the window has not been laid out, so width and height read 0 and the
        // 180dp by 220dp fallbacks are used.
        int width = floatView.getWidth();
        int height = floatView.getHeight();
        if(width == 0){
            width = Util.dip2px(mContext,180);
        }
        if(height == 0){
            height = Util.dip2px(mContext,220);
        }

        //居中显示（x轴为中心，y轴为圆点上下居中）
        int[] location = new int[2];
        floatBall.getLocationOnScreen(location);
        // Centres horizontally: screen 1080, window 540 gives x = 270.
        int x = (defaultX - width) / 2;
        int y = 0;
        // Three cases: a ball near the top pins the window just below the status bar; a window
        // taller than the space below the ball is placed 100 px above the bottom; otherwise it is
        // centred on the ball's top. Example: screenH 1920, height 660, ball top 800: 1120 > 660,
        // so y = 800 - 330 = 470.
        if(location[1] <= statusBarHeight + 50 ){
            y = statusBarHeight + 50;
        }else if(height >= (screenH - location[1])){
            y = screenH - 100 - height;
        }else {
            y = location[1] - height / 2;
        }

        floatViewParams.x = x;
        floatViewParams.y = y;
        windowManager.updateViewLayout(floatView, floatViewParams);
        // The computed position is stored so it seeds the params if the window is rebuilt.
        SharePreference.putValue(mContext,"FloatViewX",floatViewParams.x);
        SharePreference.putValue(mContext,"FloatViewY",floatViewParams.y);
    }

    //返回键操作
    private void back(){
        // Author path: packages go back to the main list, and a voice list goes back to the
        // packages. Tag path: any screen goes back to the main list.
        if(isFromAuthor){
            if(recyclerview_author_package.getVisibility() == View.VISIBLE){
                showMainList();
            }else if(recyclerview_voice.getVisibility() == View.VISIBLE){
                // The title was replaced by the package name on package selection, so the author's
                // name is restored.
                tv_voicename.setText(currentAuthor.name);
                showAuthor_Package();
            }
        }else {
            showMainList();
        }
    }

    /**
     * 获取标签列表
     */
    private void getTagList(){
        // Does nothing until the window exists, because the adapter goes into recyclerview_tag,
        // which is created with the window.
        if(floatView != null){
            ApiManager.queryAll(mContext,new OkHttpCallBack() {
                @Override
                public void onSuccess(BaseResponce responce) {
                    FindUserlabelVoicesResponce res = (FindUserlabelVoicesResponce) responce;
                    // A new adapter on each success replaces the previous list wholesale.
                    FloatView_TagListAdapter adapter = new FloatView_TagListAdapter(mContext,tagSelectCallBack);
                    adapter.setData(res.data);
                    recyclerview_tag.setAdapter(adapter);
                }

                @Override
                public void onFailure(BaseResponce responce) {

                }
            });
        }
    }

    CommCallBack tagSelectCallBack = new CommCallBack() {
        @Override
        public void onResult(Object data) {
            // Requests up to 100 voices (page "1", size "100") for the tag; the voice list appears
            // only after success, so on failure the tag list stays.
            TagInfo tag = (TagInfo) data;
            tv_voicename.setText(tag.name);
            ApiManager.getVoiceByTagId(mContext, "1", "100", tag.id, new OkHttpCallBack() {
                @Override
                public void onSuccess(BaseResponce responce) {
                    GetVoiceByTagRespnce res = (GetVoiceByTagRespnce) responce;
                    FloatView_VoiceListAdapter adapter = new FloatView_VoiceListAdapter(getApplication(),onPlayCallBack);
                    adapter.setData(res.data.content);
                    recyclerview_voice.setAdapter(adapter);
                    showVoiceList();
                }

                @Override
                public void onFailure(BaseResponce responce) {

                }
            });
            // Cleared at once, before the response, so back from the resulting voice list returns
            // to the main list.
            isFromAuthor = false;
        }
    };

    /**
     * 获取作者列表
     */
    private void getAuthor(){
        if(floatView != null){
            // Same guard as getTagList; requests collected authors with "0" and "100" as the
            // paging arguments.
            ApiManager.collectAuthor(mContext, "0", "100", new OkHttpCallBack() {
                @Override
                public void onSuccess(BaseResponce responce) {
                    CollectAuthorResponce res = (CollectAuthorResponce) responce;
                    FloatView_AuthorListAdapter adapter = new FloatView_AuthorListAdapter(mContext,authorSelectCallBack);
                    adapter.setData(res.data);
                    recyclerview_author.setAdapter(adapter);
                }

                @Override
                public void onFailure(BaseResponce responce) {

                }
            });
        }
    }

    CommCallBack authorSelectCallBack = new CommCallBack() {
        @Override
        public void onResult(Object data) {
            AuthorInfo author = (AuthorInfo) data;
            currentAuthor = author;
            tv_voicename.setText(currentAuthor.name);
            // The package screen is shown before the request returns, so it shows the previous
            // adapter's items, or none, until the new adapter is set.
            showAuthor_Package();
            getAuthorPackage(author.id);
            isFromAuthor = true;
        }
    };

    /**
     * 获取作者列表包
     * @param id
     */
    private void getAuthorPackage(String id){
        // Reached only from the author list inside the window, so the lists already exist.
        ApiManager.collectDetails(mContext, "1", "100", id, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce responce) {
                CollectAuthorDetailResponce res = (CollectAuthorDetailResponce) responce;
                FloatView_AuthorPackageListAdapter adapter = new FloatView_AuthorPackageListAdapter(mContext,authorPackageSelectCallBack);
                // Locked packages are dropped. Example: [A unlocked, B locked, C unlocked] gives
                // [A, C]; null or empty content gives an empty list that still replaces the old
                // adapter.
                List<VoicePackageInfo> datas = res.data.page.content;
                List<VoicePackageInfo> list = new ArrayList<>();
                if(datas != null && datas.size() > 0){
                    for (int i = 0;i < datas.size() ; i++){
                        if(!datas.get(i).locked){
                            list.add(datas.get(i));
                        }
                    }
                }
                adapter.setData(list);
                recyclerview_author_package.setAdapter(adapter);
            }

            @Override
            public void onFailure(BaseResponce responce) {

            }
        });
    }

    CommCallBack authorPackageSelectCallBack = new CommCallBack() {
        @Override
        public void onResult(Object data) {
            // No request: the voices come from the package's own voiceList.
            VoicePackageInfo vpi = (VoicePackageInfo) data;
            tv_voicename.setText(vpi.name);
            FloatView_VoiceListAdapter adapter = new FloatView_VoiceListAdapter(getApplication(),onPlayCallBack);
            adapter.setData(vpi.voiceList);
            recyclerview_voice.setAdapter(adapter);
            showVoiceList();
        }
    };

    /**
     * Detail screen: the tab header is hidden, and the back arrow and title are shown.
     */
    private void showVoiceList(){
        recyclerview_tag.setVisibility(View.GONE);
        recyclerview_author.setVisibility(View.GONE);
        recyclerview_author_package.setVisibility(View.GONE);
        recyclerview_voice.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.VISIBLE);
        tv_voicename.setVisibility(View.VISIBLE);
        ll_head.setVisibility(View.GONE);
    }

    private void showAuthor_Package(){
        recyclerview_tag.setVisibility(View.GONE);
        recyclerview_author.setVisibility(View.GONE);
        recyclerview_voice.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        tv_voicename.setVisibility(View.VISIBLE);
        ll_head.setVisibility(View.GONE);
        recyclerview_author_package.setVisibility(View.VISIBLE);
    }

    /**
     * Main screen: the tab header returns, the back arrow and title hide, and currentIndex picks
     * the list; the pink icon marks the active tab.
     */
    private void showMainList(){
        ll_head.setVisibility(View.VISIBLE);
        recyclerview_author_package.setVisibility(View.GONE);
        recyclerview_voice.setVisibility(View.GONE);
        iv_back.setVisibility(View.GONE);
        tv_voicename.setVisibility(View.GONE);
        if(currentIndex == 0){
            recyclerview_tag.setVisibility(View.VISIBLE);
            recyclerview_author.setVisibility(View.GONE);
            iv_collect.setImageResource(R.drawable.ico_floatview_bg_pink);
            iv_author.setImageResource(R.drawable.ico_floatview_bg_grey);
        }else {
            recyclerview_tag.setVisibility(View.GONE);
            recyclerview_author.setVisibility(View.VISIBLE);
            iv_collect.setImageResource(R.drawable.ico_floatview_bg_grey);
            iv_author.setImageResource(R.drawable.ico_floatview_bg_pink);
        }
    }

    CommCallBack onPlayCallBack = new CommCallBack() {
        @Override
        public void onResult(Object data) {
            double i = (double) data;
        }
    };

    /**
     * 隐藏小球（贴靠到屏幕左侧或右侧边缘）
     */
    private void hindFloatBall(){
        // Skipped when the ball is not attached, since its screen location would be meaningless.
        if(floatBall.isAttachedToWindow()){
            int[] location = new int[2];
            floatBall.getLocationOnScreen(location);
            int width = floatBall.getWidth();
            int x = 0;
            int y = location[1];
            // Compares the ball's centre with the screen middle. Example: screen 1080, width 120,
            // left 700: centre 760 >= 540, so x = 1020, half off the right edge; left 100: centre
            // 160, so x = -60.
            if(( location[0]+ width/ 2) >= (defaultX / 2)){
                x = defaultX - width/2;
            }else {
                x = -width / 2;
            }

            floatBallParams.x = x;
            // The window's y counts from below the status bar, as in the touch handler, so the
            // ball keeps its height. The snapped position is saved, so a restarted service shows
            // the ball at the edge.
            floatBallParams.y = y - statusBarHeight;
            windowManager.updateViewLayout(floatBall, floatBallParams);
            SharePreference.putValue(mContext,"FloatBallX",floatBallParams.x);
            SharePreference.putValue(mContext,"FloatBallY",floatBallParams.y);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDownTime(){
        // Any running timer is cancelled first, so at most one countdown is live.
        if(timer != null){
            stopCountDownTime();
        }
        // 7000 ms with 1 s ticks; the ticks are ignored and only onFinish acts.
        timer = new CountDownTimer(7 * 1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish(){
                hindFloatBall();
            }
        };
        timer.start();
    }

    /**
     * 停止时间
     */
    private void stopCountDownTime(){
        if(timer != null){
            // Set to null after cancel, so later checks and repeated stops do nothing.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so views can be touched
     * directly. A time of 0 clears the label and shows the default icon; for example, 5 shows "5s"
     * with the countdown icon.
     */
    public void onEventMainThread(EventBus_DelayTimeChange event){
        if(event.time == 0){
            tv_ball_time.setText("");
            iv_img.setImageResource(R.drawable.ico_floatball_default);
        }else {
            tv_ball_time.setText(event.time + "s");
            iv_img.setImageResource(R.drawable.ico_floatball_daojishi);
        }
    }

    /**
     * After a collection change, both lists are fetched again and the view returns to the main
     * tab, once the list window has been opened.
     */
    public void onEventMainThread(EventBus_ChangeCollect event){
        // Both fetches return early if the window has never been opened.
        getTagList();
        getAuthor();
        if(floatView != null){
            showMainList();
        }
    }

}
