/*
 * Hosts the home screen: a two-tab pager (the second tab needs a login) and a side drawer holding
 * profile info, links to web pages, and switches for the floating-ball service, a countdown sound
 * and a playback delay. initView wires every listener first and then restores the switches, radio
 * group and seek bar from SharePreference, so stored values and the UI agree on start. A
 * forced-update check and login events from EventBus refresh the screen later. The floating ball
 * needs the overlay permission on API 23+; requestOverlayPermission opens system settings, and
 * onActivityResult finishes the start-up once the user returns.
 */
package com.taldadex.app.android.ui.acitivty;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.app.android.R;
import com.taldadex.app.android.adapter.FragmentViewPagerAdapter;
import com.taldadex.app.android.bean.UserInfo;
import com.taldadex.app.android.event.EventBus_LoginOut;
import com.taldadex.app.android.event.EventBus_LoginSuccess;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.GetUserInfoResponce;
import com.taldadex.app.android.responce.VersionResponse;
import com.taldadex.app.android.service.FloatService;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.Log;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.fragment.Home_ShouCangFragment;
import com.taldadex.app.android.ui.fragment.Home_TuiJianFragment;
import com.taldadex.app.android.ui.view.MyTabIndicator;
import com.taldadex.app.android.ui.view.SwitchButton;
import com.taldadex.app.android.util.DialogUtils;
import com.taldadex.app.android.util.GlideUtil;
import com.taldadex.app.android.util.MobileUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click handling that BaseActivity dispatches; initView registers this activity as
 * the listener for the drawer rows, the login text and the header avatar.
 */
public class MainActivity extends BaseActivity{

    MyTabIndicator mytabindicator;
    ViewPager viewpager;
    DrawerLayout drawerLayout;
    ViewGroup nav_view;
    ViewGroup view_main;

    SwitchButton switch_button_xuanfukuang;
    SwitchButton switch_button_daojishi;
    SwitchButton switch_button_yanchi;
    ImageView iv_head;
    ImageView iv_main_head;
    SeekBar seekbar;
    LinearLayout ll_uploadvoice;
    LinearLayout ll_setting;
    LinearLayout ll_accountbind;
    LinearLayout ll_fankui;
    LinearLayout ll_gongnue;
    TextView tv_login;
    TextView tv_nickname;

    RadioGroup radiogroup_daojishi;
    RadioButton rb_didi;
    RadioButton rb_num;
    TextView tv_yanchi;

    /**
     * Set for three seconds after the first back press; a second press while it is true finishes
     * the activity.
     */
    private boolean mIsExit;
    /**
     * Main-thread handler used to undo the floating-ball switch after a short delay.
     */
    Handler handler = new Handler();

    /**
     * Double-button dialog that offers the overlay permission; created in initView before
     * checkVersion can try to dismiss it.
     */
    private Dialog mDialog;
    /**
     * Forced-update dialog; stays null until a forced update is reported.
     */
    private Dialog mDialogVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registration must come before any login event can be delivered to the onEventMainThread
        // methods; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initView must run before checkLogin, because checkLogin writes into the views and the
        // switch that initView looks up.
        initView();
        checkVersion();
        checkLogin();
        setStatusColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setTitle("首页");
        mytabindicator = findViewById(R.id.mytabindicator);
        view_main = findViewById(R.id.view_main);
        nav_view = findViewById(R.id.nav_view);
        viewpager = findViewById(R.id.viewpager);

        switch_button_yanchi = findViewById(R.id.switch_button_yanchi);
        switch_button_xuanfukuang = findViewById(R.id.switch_button_xuanfukuang);
        switch_button_daojishi = findViewById(R.id.switch_button_daojishi);

        iv_head = findViewById(R.id.iv_head);
        iv_main_head = findViewById(R.id.iv_main_head);
        seekbar = findViewById(R.id.seekbar);
        ll_uploadvoice = findViewById(R.id.ll_uploadvoice);
        ll_setting = findViewById(R.id.ll_setting);
        ll_accountbind = findViewById(R.id.ll_accountbind);
        ll_fankui = findViewById(R.id.ll_fankui);
        ll_gongnue = findViewById(R.id.ll_gongnue);
        tv_login = findViewById(R.id.tv_login);
        tv_nickname = findViewById(R.id.tv_nickname);

        radiogroup_daojishi = findViewById(R.id.radiogroup_daojishi);
        rb_didi = findViewById(R.id.rb_didi);
        rb_num = findViewById(R.id.rb_num);
        tv_yanchi = findViewById(R.id.tv_yanchi);

        ll_uploadvoice.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_accountbind.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        iv_main_head.setOnClickListener(this);
        ll_fankui.setOnClickListener(this);
        ll_gongnue.setOnClickListener(this);

        // Stops the drawer from intercepting drags that start on the seek bar, so a horizontal
        // drag moves the bar instead of closing the drawer. Returning false lets the seek bar
        // still handle the touch itself.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                nav_view.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar starts at 3 seconds, so the stored delay is progress plus 3; progress 0
                // stores 3 and progress 5 stores 8. initView reverses this with delayTime - 3.
                int value = progress + 3;
                SharePreference.putValue(mContext,"PlayoutDelay_Time",value);
                tv_yanchi.setText("延迟播放：" + value + "秒");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        switch_button_xuanfukuang.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning the ball on needs a login. Without one, the login screen opens and the
                // switch is turned back off after 500 ms; that runs the else branch, which stops
                // the service and stores false.
                if (isChecked){
                    if (LoginManager.isLogin()){
                        Log.i("打开服务");
                        // On API 23+ without the overlay permission this opens the settings screen
                        // instead. The flag below is still stored as true, and onActivityResult
                        // reads it to decide whether to start the service on return.
                        startFloatService();
                        SharePreference.putValue(mContext, "IS_OPEN_FLOATBALL", true);
                    }else {
                        LoginManager.showLogin(mContext);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switch_button_xuanfukuang.setChecked(false);
                            }
                        },500);

                    }

                }
                else {
                    Log.i("关闭服务");
                    stopFloatSevice();
                    SharePreference.putValue(mContext, "IS_OPEN_FLOATBALL", false);
                }
            }
        });


        switch_button_daojishi.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    SharePreference.putValue(mContext, "IS_OPEN_CountDownSound", true);
                    // Reapplies the stored sound type (default 1) so the radio icons match. Any
                    // stored value other than 1 is treated as type 2 and written back as 2.
                    int type = SharePreference.getIntValue(mContext, "CountDownSound_Type", 1);
                    setCountDownSoundType(type==1);
                } else {
                    SharePreference.putValue(mContext, "IS_OPEN_CountDownSound", false);
                }
            }
        });
        switch_button_yanchi.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    SharePreference.putValue(mContext, "IS_OPEN_PlayoutDelay", true);
                } else {
                    SharePreference.putValue(mContext, "IS_OPEN_PlayoutDelay", false);
                }
            }
        });

        radiogroup_daojishi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Only the two known buttons change the sound type; any other id is ignored.
                switch (checkedId){
                    case R.id.rb_didi:
                        setCountDownSoundType(true);
                        break;
                    case R.id.rb_num:
                        setCountDownSoundType(false);
                        break;
                }
            }
        });


        drawerLayout = findViewById(R.id.drawer_layout);
        // Semi-transparent grey scrim drawn over the content while the drawer is open.
        drawerLayout.setScrimColor(Color.parseColor("#55555555"));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Pushes the main content along with the drawer. For a 300 px drawer at
                // slideOffset 0.5 the content moves 150 px; fully open, it moves the whole drawer
                // width.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                view_main.setX(moveFactor);
            }
        });



        //这个列表是动态的，只需要改titles集合即可
        List<String> titles = new ArrayList<>();
        titles.add("推荐");
        titles.add("收藏");
        // The titles and the fragments list below are matched by index, so both lists must keep
        // the same order and length. Index 1 is the tab that needs a login.
        mytabindicator.setData(titles, false);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new Home_TuiJianFragment());
        fragments.add(new Home_ShouCangFragment());

        FragmentViewPagerAdapter viewPagerAdapter = new FragmentViewPagerAdapter(
                getSupportFragmentManager(),
                fragments);
        viewpager.setAdapter(viewPagerAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Lets the tab indicator follow the swipe using the page index and the fraction
                // scrolled.
                mytabindicator.setOnscroll(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to page 1 while logged out opens the login screen and sends the pager
                // back to page 0. That jump selects page 0 again, which updates the indicator.
                if (position==1){
                    if (!LoginManager.isLogin()){
                        LoginManager.showLogin(mContext);
                        viewpager.setCurrentItem(0);
                        return;
                    }else {
                        mytabindicator.setSelectedPosition(position);
                    }
                }else {
                    mytabindicator.setSelectedPosition(position);
                }
            }
        });

        mytabindicator.setOnTabChangedListener(new MyTabIndicator.OnTabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                // Tapping the tab takes the same login check as a swipe; a logged-out tap resets
                // the indicator to 0 and leaves the pager where it is.
                if (position==1){
                    if (!LoginManager.isLogin()){
                        LoginManager.showLogin(mContext);
                        mytabindicator.setSelectedPosition(0);
                    }else {
                        viewpager.setCurrentItem(position);
                    }
                }else {
                    viewpager.setCurrentItem(position);
                }

            }
        });
        mytabindicator.setSelectedPosition(0);
        // The cancel button opens the guide page and the ensure button requests the overlay
        // permission.
        mDialog = DialogUtils.createDoubleButtonDialog(this,dialogCancel,dialogEnsure);

        // If the ball was left on, it is started again. If it was off and the overlay permission
        // is missing on API 23+, the permission dialog is offered, unless a forced-update dialog
        // is already showing.
        if (SharePreference.getBoolValue(mContext, "IS_OPEN_FLOATBALL",false)) {
            switch_button_xuanfukuang.setChecked(true);
            startFloatService();
        }else {
            switch_button_xuanfukuang.setChecked(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(mContext)) {
                    if (mDialogVersion==null|| !mDialogVersion.isShowing()){
                        mDialog.show();
                    }
                }
            }
        }

        if (SharePreference.getBoolValue(mContext, "IS_OPEN_CountDownSound",false)) {
            switch_button_daojishi.setChecked(true);
        }else {
            switch_button_daojishi.setChecked(false);
        }

        // 1 checks the first button and 2 the second; any other stored value leaves the group
        // unchanged. A check that changes the selection fires the group listener above, which sets
        // the matching icons.
        int soundtype = SharePreference.getIntValue(mContext, "CountDownSound_Type",1);
        if (soundtype==1){
            radiogroup_daojishi.check(R.id.rb_didi);
        }else if (soundtype==2){
            radiogroup_daojishi.check(R.id.rb_num);
        }

        if (SharePreference.getBoolValue(mContext,"IS_OPEN_PlayoutDelay",false)){
            switch_button_yanchi.setChecked(true);
        }
        else {
            switch_button_yanchi.setChecked(false);
        }

        // Default 3 seconds maps to progress 0. Setting a different progress can fire the seek bar
        // listener, which writes back the same value.
        int delayTime = SharePreference.getIntValue(mContext, "PlayoutDelay_Time",3);
        seekbar.setProgress(delayTime-3);
        tv_yanchi.setText("延迟播放：" + delayTime + "秒");

    }

    private void checkVersion(){
        String currentVersion = MobileUtils.getVerName(this);
        // Runs asynchronously. A failed request is ignored, and a reply without forcedUpdate shows
        // nothing.
        ApiManager.checkVersion(mContext, currentVersion, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce response) {
                // The cast assumes this callback always receives a VersionResponse for this
                // request.
                VersionResponse versionResponse = (VersionResponse) response;
                final VersionResponse.Version version = versionResponse.data;
                if (version.forcedUpdate) {
                    String versionNo = version.versionNo;
                    String content = "最新版本已发布：V"+versionNo;
                    Toast.makeText(MainActivity.this,"当前版本：version="+versionNo, Toast.LENGTH_SHORT).show();
                    final String link = version.downloadLink;
                    mDialogVersion = DialogUtils.createVersionDialog(MainActivity.this, content, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty download link leaves the button without effect, so the
                            // dialog stays on screen.
                            if (!TextUtils.isEmpty(link)) {
                                Uri uri = Uri.parse(link);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    });
                    // Closes the permission dialog first so the two dialogs do not stack on top of
                    // each other.
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }
                    mDialogVersion.show();
                }
            }

            @Override
            public void onFailure(BaseResponce response) {

            }
        });
    }

    /**
     * Saves the sound type (1 or 2) and swaps the check icons between the two buttons.
     * setCompoundDrawables draws using each drawable's bounds, so the bounds are set from the
     * minimum size first; without them the icons would not appear.
     */
    private void setCountDownSoundType(boolean isDidi) {
        Drawable checkedDrawable = getResources().getDrawable(R.drawable.ico_rb_check);
        checkedDrawable.setBounds(0,0,checkedDrawable.getMinimumWidth(),checkedDrawable.getMinimumHeight());
        Drawable uncheckedDrawable = getResources().getDrawable(R.drawable.ico_rb_uncheck);
        uncheckedDrawable.setBounds(0,0,uncheckedDrawable.getMinimumWidth(),uncheckedDrawable.getMinimumHeight());
        if (isDidi){
            SharePreference.putValue(mContext, "CountDownSound_Type",1);
            rb_didi.setCompoundDrawables(checkedDrawable,null,null,null);
            rb_num.setCompoundDrawables(uncheckedDrawable,null,null,null);
        }else {
            SharePreference.putValue(mContext, "CountDownSound_Type",2);
            rb_didi.setCompoundDrawables(uncheckedDrawable,null,null,null);
            rb_num.setCompoundDrawables(checkedDrawable,null,null,null);
        }
    }

    /**
     * Cancel action of the permission dialog: opens the guide page in the web activity. It does
     * not dismiss the dialog.
     */
    View.OnClickListener dialogCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext,X5WebViewActivity.class);
            intent.putExtra("title","使用攻略");
            intent.putExtra("url","http://test.appserver.example:83/userraider");
            startActivity(intent);
        }
    };

    /**
     * Ensure action: closes the dialog, then sends the user to the overlay settings screen; the
     * result comes back through onActivityResult.
     */
    View.OnClickListener dialogEnsure = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDialog!=null)
            mDialog.dismiss();

            requestOverlayPermission();
        }
    };


    /**
     * Brings the header and drawer in line with the login state. If logged in but no user info is
     * cached, getUserInfo fetches it and calls back into this method to fill the views.
     */
    private void checkLogin() {
        if (LoginManager.isLogin()){
            tv_login.setVisibility(View.GONE);
            UserInfo userInfo = LoginManager.getUserInfo();
            if (userInfo!=null){
                GlideUtil.displayImage(mContext, userInfo.avatarUrl, iv_main_head, R.drawable.ic_login_default);
                GlideUtil.displayImage(mContext, userInfo.avatarUrl, iv_head,R.drawable.ic_login_default);
                tv_nickname.setText(userInfo.name);
            }else {
                getUserInfo();
            }

        }else {
            // Logged out: both avatars fall back to the default image, the login prompt shows, and
            // the ball switch is turned off.
            GlideUtil.displayImage(mContext, Integer.valueOf(R.drawable.ico_default_head_fang), iv_main_head,R.drawable.ico_default_head_fang);
            GlideUtil.displayImage(mContext, Integer.valueOf(R.drawable.ico_default_head_fang), iv_head,R.drawable.ico_default_head_fang);
            tv_login.setVisibility(View.VISIBLE);
            tv_nickname.setText("");
            switch_button_xuanfukuang.setChecked(false);
        }
    }

    /**
     * On success the profile is cached in LoginManager and checkLogin runs again to show it.
     * Failures leave the screen unchanged.
     */
    private void getUserInfo(){
        ApiManager.getUserInfo(mContext, new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce response) {
                GetUserInfoResponce userInfoResponce = (GetUserInfoResponce) response;
                LoginManager.putUserInfo(userInfoResponce.data);
                checkLogin();
            }

            @Override
            public void onFailure(BaseResponce response) {

            }
        });

    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the views can be touched
     * here. A new login only needs the profile to be fetched, since the success path ends in
     * checkLogin.
     */
    public void onEventMainThread(EventBus_LoginSuccess event){
        getUserInfo();
    }

    /**
     * After logout the UI is reset, and the pager returns to page 0 because page 1 needs a login.
     */
    public void onEventMainThread(EventBus_LoginOut event){
        checkLogin();
        viewpager.setCurrentItem(0);
    }

    /**=================================onclick===================================================*/
    @Override
    public void onClick(View v) {
        // The base class gets the click first; then the id picks the action.
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_main_head:
                // The header avatar only opens the drawer; it never closes it.
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)){
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                break;

            case R.id.tv_login:
                startActivity(new Intent(mContext,LoginActivity.class));
                break;

            case R.id.ll_uploadvoice:
                Intent uploadIntent = new Intent(mContext,X5WebViewActivity.class);
                uploadIntent.putExtra("title","上传语音包");
                uploadIntent.putExtra("url","http://test.appserver.example:83/uploadvoice");
                startActivity(uploadIntent);
                break;
            case R.id.ll_setting:
                startActivity(new Intent(mContext,SettingActivity.class));
                break;
            case R.id.ll_accountbind:
                // Account binding needs a login, otherwise the login screen opens.
                if (LoginManager.isLogin()){
                    startActivity(new Intent(mContext,AccountBindActivity.class));
                }else {
                    LoginManager.showLogin(mContext);
                }
                break;
            case R.id.ll_fankui:
                Intent feedbackIntent = new Intent(mContext,X5WebViewActivity.class);
                feedbackIntent.putExtra("title","用户反馈");
                // The feedback page receives the current access token as a query parameter.
                feedbackIntent.putExtra("url","http://test.appserver.example:83/userreplay?token="+ LoginManager.getAccessToken());
                startActivity(feedbackIntent);
                break;
            case R.id.ll_gongnue:
                Intent guideIntent = new Intent(mContext,X5WebViewActivity.class);
                guideIntent.putExtra("title","使用攻略");
                guideIntent.putExtra("url","http://test.appserver.example:83/userraider");
                startActivity(guideIntent);
                break;
            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed instead of leaving the screen. onKeyDown passes Back through to
        // here only while the drawer is open.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("获取权限返回");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Handles the return from the overlay settings screen opened by requestOverlayPermission.
        // The ball starts only if the permission is now granted, the stored flag is true and the
        // user is logged in. Every other outcome turns the switch off.
        if (OVERLAY_PERMISSION_REQ_CODE == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext)) {
                if (SharePreference.getBoolValue(mContext, "IS_OPEN_FLOATBALL",false)) {
                    if (LoginManager.isLogin()){
                        Log.i("打开服务");
                        startFloatService();
                        SharePreference.putValue(mContext, "IS_OPEN_FLOATBALL", true);
                    }else {
                        // Same undo as in the switch listener: the login screen opens and the
                        // switch is turned off after 500 ms.
                        LoginManager.showLogin(mContext);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switch_button_xuanfukuang.setChecked(false);
                            }
                        },500);
                    }
                }else {
                    switch_button_xuanfukuang.setChecked(false);
                }
            }else {
                switch_button_xuanfukuang.setChecked(false);
            }
        }
    }

    /**
     * Below API 23 no overlay permission check is made and the service starts at once. On API 23+
     * it starts only if the permission is granted, otherwise the settings request is made.
     */
    public void startFloatService(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(mContext)){
                Intent intentService = new Intent(mContext, FloatService.class);
                Toast.makeText(this,"已开启悬浮球",Toast.LENGTH_SHORT).show();
                startService(intentService);
            }else {
                requestOverlayPermission();
            }
        } else {
            Intent intentService = new Intent(this, FloatService.class);
            startService(intentService);
        }
    }

    public void stopFloatSevice(){
        Intent intentService = new Intent(mContext, FloatService.class);
        stopService(intentService);
    }


    /**
     * Request code that links the settings screen opened below to its result in onActivityResult.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 101;
    private void requestOverlayPermission(){
        // RequestsOverlayPermission
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        CommToast.showToast(mContext,"需要取得权限以使用悬浮球",5000);
        startActivityForResult(intent,OVERLAY_PERMISSION_REQ_CODE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the drawer closed needs two presses within 3 seconds to finish the activity.
        // The first press shows a hint, sets mIsExit and schedules its reset. Returning true uses
        // up the key, so onBackPressed is not reached.
        if (keyCode == KeyEvent.KEYCODE_BACK && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (mIsExit) {
                finish();
            } else {
                Toast.makeText(this,"再按一次退出",Toast.LENGTH_SHORT).show();
                mIsExit  = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsExit = false;
                    }
                }, 3000);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
