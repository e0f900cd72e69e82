/*
 * Robolectric tests for the main screen. They cover login-gated tab switching and the drawer's
 * nickname, the float-ball switch with its overlay-permission round trip, drawer settings that
 * survive a restart, the forced-update and overlay-prompt dialogs, the drawer's web rows and
 * back-key handling. Every activity is built through start, which records its controller so
 * destroyActivities can tear it down after each test. nextStarted consumes and checks intents the
 * screen launched. The two settle overloads let a drawer slide or in-flight HTTP calls finish
 * before the test asserts.
 */
package com.taldadex.app.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.service.FloatService;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.acitivty.LoginActivity;
import com.taldadex.app.android.ui.acitivty.MainActivity;
import com.taldadex.app.android.ui.acitivty.X5WebViewActivity;
import com.taldadex.app.android.ui.view.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * Holds each controller built by start, in order, so teardown reaches every activity a test
     * opened, the login and web screens included.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyActivities() {
        // Each activity is walked back through pause, stop and destroy in lifecycle order, so none
        // stays alive into the next test.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void collectTabAsksForLoginAndDrawerShowsNicknameAfterLogin() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The selected tab's color is captured here so the test can later confirm the selection
        // never moved off tab 0.
        int selectedColor = tabTitle(main, 0).getCurrentTextColor();
        ((ViewGroup) tabTitle(main, 1).getParent()).performClick();
        Intent login = nextStarted(main, LoginActivity.class);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selectedColor, tabTitle(main, 0).getCurrentTextColor());
        // Swiping the pager straight to page 1 is gated the same way: the login screen is started
        // again and the pager snaps back to 0.
        pager.setCurrentItem(1);
        nextStarted(main, LoginActivity.class);
        assertEquals(0, pager.getCurrentItem());

        // The login screen is driven with the very intent the main screen launched.
        LoginActivity screen = start(LoginActivity.class, login);
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800001234");
        screen.findViewById(R.id.tv_sendcode).performClick();
        waitFor(() -> server.lastCaptcha("13800001234") != null);
        ((EditText) screen.findViewById(R.id.et_yzm)).setText(server.lastCaptcha("13800001234"));
        screen.findViewById(R.id.tv_login).performClick();
        final TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
        // The expected nickname ends with the last four digits of the number used, 13800001234
        // giving 1234. It shows up only after the login's asynchronous answer reaches the main
        // screen.
        waitFor(() -> "用户1234".equals(nickname.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.tv_login).getVisibility());
        ((ViewGroup) tabTitle(main, 1).getParent()).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Logging out is asserted without any waiting, so the main screen must reset its tab,
        // nickname and login row synchronously.
        LoginManager.loginOut();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("", nickname.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void floatBallNeedsLoginAndOverlayPermission() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        SwitchButton ball = (SwitchButton) main.findViewById(R.id.switch_button_xuanfukuang);
        ball.performClick();
        nextStarted(main, LoginActivity.class);
        // Lets posted work on the main looper run before the switch state is checked.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(ball.isChecked());
        assertFalse(SharePreference.getBoolValue(main, "IS_OPEN_FLOATBALL", false));

        login("13800001234");
        ball.performClick();
        // peek leaves the request in the queue, so it can be taken off and answered at 238.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).peekNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        // Delivering RESULT_CANCELED for the permission request must leave the switch off and
        // nothing stored.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(ball.isChecked());
        assertFalse(SharePreference.getBoolValue(main, "IS_OPEN_FLOATBALL", false));

        ball.performClick();
        // Permission is granted before the result is delivered, because the screen decides on the
        // result by checking whether it can now draw overlays.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(ball.isChecked());
        assertEquals(FloatService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("已开启悬浮球", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerSettingsAreStoredAndComeBackOnTheNextStart() throws Exception {
        login("13800001234");
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.switch_button_xuanfukuang).performClick();
        main.findViewById(R.id.switch_button_daojishi).performClick();
        main.findViewById(R.id.rb_num).performClick();
        main.findViewById(R.id.switch_button_yanchi).performClick();
        ((SeekBar) main.findViewById(R.id.seekbar)).setProgress(4);
        assertEquals("延迟播放：7秒", ((TextView) main.findViewById(R.id.tv_yanchi)).getText().toString());
        // Clears the service started by the first screen, so 265 can only see one started by the
        // second screen on its own.
        shadowOf(main.getApplication()).clearStartedServices();

        // A fresh main screen must restore every choice from storage and start the float service
        // again.
        MainActivity again = start(MainActivity.class, null);
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_button_xuanfukuang)).isChecked());
        assertEquals(FloatService.class.getName(), shadowOf(again.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_button_daojishi)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_num)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_button_yanchi)).isChecked());
        assertEquals(4, ((SeekBar) again.findViewById(R.id.seekbar)).getProgress());
        assertEquals("延迟播放：7秒", ((TextView) again.findViewById(R.id.tv_yanchi)).getText().toString());
    }

    @Test
    public void forcedNewerVersionShowsUpdateDialogWhoseButtonOpensTheDownloadLink() throws Exception {
        // Makes the server report version 1.0.1 as a forced update.
        server.setLatestVersion("1.0.1", true);
        MainActivity main = start(MainActivity.class, null);
        // text returns null until a dialog exists, so the test can poll before any dialog has been
        // shown.
        waitFor(() -> "版本更新".equals(text(ShadowDialog.getLatestDialog(), R.id.tv_title)));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("最新版本已发布：V1.0.1", text(update, R.id.tv_content));
        assertFalse(shadowOf(update).isCancelable());
        // Every other dialog shown so far must be hidden, leaving the update dialog as the only
        // one on screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown == update || !shown.isShowing());
        }
        update.findViewById(R.id.tv_ensure).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/media/page/download.html", view.getDataString());
    }

    @Test
    public void currentVersionShowsOnlyTheOverlayPromptWhenThePermissionIsMissing() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        settle();
        // With no newer version and no overlay permission, exactly one dialog is shown: the
        // overlay prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("开启悬浮球", text(prompt, R.id.tv_title));
        prompt.findViewById(R.id.tv_cancel).performClick();
        // The prompt's cancel button opens the guide page in the web screen.
        assertEquals("使用攻略", nextStarted(main, X5WebViewActivity.class).getStringExtra("title"));
        prompt.findViewById(R.id.tv_ensure).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // The shown-dialog list keeps its entries from this test, so a count still of 1 after the
        // second start means that start showed no dialog once permission was granted.
        ShadowSettings.setCanDrawOverlays(true);
        start(MainActivity.class, null);
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void drawerRowOpensTheWebScreenWithItsTitleAndUrl() throws Exception {
        login("13800001234");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_uploadvoice).performClick();
        Intent upload = nextStarted(main, X5WebViewActivity.class);
        X5WebViewActivity web = start(X5WebViewActivity.class, upload);
        assertEquals("上传语音包", ((TextView) web.findViewById(R.id.public_title_tv)).getText().toString());
        // The WebView sits somewhere inside the container, so it is found by a recursive search.
        WebView page = webView((ViewGroup) web.findViewById(R.id.activity_x5_webView_container));
        assertEquals(upload.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        // Two history entries give the page somewhere to go back to, so back should step the page
        // back once instead of closing the screen.
        shadowOf(page).pushEntryToHistory(upload.getStringExtra("url"));
        shadowOf(page).pushEntryToHistory(upload.getStringExtra("url") + "/next"); // a link followed: back goes back in the page
        pressBack(web);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The title bar's back icon closes the screen even while the page has history.
        web.findViewById(R.id.public_title_left_img).performClick();
        assertTrue(web.isFinishing());

        main.findViewById(R.id.ll_fankui).performClick();
        Intent feedback = nextStarted(main, X5WebViewActivity.class);
        assertEquals("用户反馈", feedback.getStringExtra("title"));
        // The feedback URL carries the current access token as its query.
        assertTrue(feedback.getStringExtra("url").endsWith("?token=" + LoginManager.getAccessToken()));
    }

    @Test
    public void backClosesTheDrawerThenTwiceWithinThreeSecondsLeaves() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_main_head).performClick();
        // The drawer only moves when frames are drawn, so settle(drawer) is needed before its
        // state can be read.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press closes the open drawer and shows no exit toast.
        pressBack(main);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());
        pressBack(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // A full 3000 ms later, the earlier press no longer counts, so this press only re-arms the
        // exit.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        pressBack(main);
        assertFalse(main.isFinishing());
        // 2900 ms is inside the window opened at 349, so this second press finishes the screen.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Builds, creates and resumes the activity with the given intent, or the default one when it
     * is null, and records its controller for teardown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Takes the next started intent off the activity's queue and checks where it points. Each call
     * consumes one intent, and if nothing was started the test fails.
     */
    private static Intent nextStarted(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Each child of ll_container is one tab, and its title text sits in R.id.title.
     */
    private static TextView tabTitle(MainActivity main, int index) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_container);
        return (TextView) tabs.getChildAt(index).findViewById(R.id.title);
    }

    private static String text(Dialog dialog, int id) {
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first WebView under the group, or null when there is
     * none.
     */
    private static WebView webView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            WebView found = child instanceof WebView ? (WebView) child
                    : child instanceof ViewGroup ? webView((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the drawer's slide run out: it moves when a frame is drawn. */
    private static void settle(View drawer) {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The 500 ms of idle time lets the slide's duration pass. computeScroll then moves the
        // drawer as a drawn frame would, and the final idle runs whatever that posts.
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    private static void pressBack(Activity activity) {
        // Activity only acts on back at the up event of a press whose down it saw, so both events
        // are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Waits until no HTTP call is in flight and their answers have run on the main looper. */
    private static void settle() throws Exception {
        // Calls complete on OkHttp's own threads, so the dispatcher's running count is polled
        // until it reaches zero.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
