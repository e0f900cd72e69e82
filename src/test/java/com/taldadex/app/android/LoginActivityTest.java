/*
 * Robolectric tests for the phone-and-code login screen. They cover the send button's countdown,
 * the toasts shown for bad input and a wrong code, recovery after a failed send, and both the code
 * and QQ login paths. The helper sendCode leaves the countdown on its first tick of "59s", and the
 * countdown timings are counted from that point. Toast text is read from each toast's custom view.
 * Every successful login must also leave an open log on the server with type "2" and a user id.
 */
package com.taldadex.app.android;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.ui.acitivty.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestCase {

    /**
     * A well-formed mobile number. sendCode does not return until the server has recorded a code
     * for it.
     */
    private static final String MOBILE = "13800138000";

    @Test
    public void codeLogsInAfterSendAndCountdownAllowsResend() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = login.findViewById(R.id.tv_sendcode);
        sendCode(login, MOBILE);
        assertEquals("发送成功", toastText());
        assertFalse(send.isEnabled());
        // sendCode stopped at "59s", so 58 seconds of main-looper time bring the label to 59 - 58
        // = "1s" while the button stays disabled.
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals("1s", send.getText().toString());
        assertFalse(send.isEnabled());
        // One more second ends the countdown: the original label returns and the button can be
        // clicked again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        ((EditText) login.findViewById(R.id.et_yzm)).setText(server.lastCaptcha(MOBILE));
        login.findViewById(R.id.tv_login).performClick();
        // Login completes asynchronously, and on success the screen finishes itself, so the test
        // polls for that.
        waitFor(login::isFinishing);
        assertEquals("登录成功", toastText());
        assertTrue(LoginManager.isLogin());
        assertOpenLogOfLogin();
    }

    @Test
    public void wrongCodeShowsServerMessageAndStaysLoggedOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, MOBILE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) login.findViewById(R.id.et_yzm)).setText("000000");
        login.findViewById(R.id.tv_login).performClick();
        // The server's error message arrives through an asynchronous answer, so the test waits
        // until it shows up as the latest toast.
        waitFor(() -> "验证码错误".equals(toastText()));
        assertFalse(login.isFinishing());
        assertFalse(LoginManager.isLogin());
    }

    @Test
    public void emptyOrMalformedMobileStopsBeforeAnyRequest() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = login.findViewById(R.id.tv_sendcode);
        // These are rejected in turn for being one digit short, having 2 as the second digit,
        // having 2 as the first digit, and carrying a leading plus sign.
        String[] bad = {"1380013800", "12800138000", "23800138000", "+8613800138"};
        assertEquals("请输入手机号", clickWith(login, "", R.id.tv_sendcode));
        for (String mobile : bad) {
            // The input is passed as the assertion message so that a failure names the number that
            // slipped through.
            assertEquals(mobile, "手机号格式不对哦~", clickWith(login, mobile, R.id.tv_sendcode));
            // A rejected number must not start the countdown.
            assertTrue(send.isEnabled());
        }
        assertEquals("请输入手机号", clickWith(login, "", R.id.tv_login));
        // A valid number with an empty code field fails on the code check instead.
        assertEquals("请输入验证码", clickWith(login, MOBILE, R.id.tv_login));
        // Gives any request that might wrongly have been sent time to reach the server before
        // lastCaptcha is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        for (String mobile : bad) {
            assertNull(server.lastCaptcha(mobile));
        }
        // The label never left its idle text, so no send ever started.
        assertEquals("发送验证码", send.getText().toString());
    }

    @Test
    public void failedSendAllowsAnotherAttempt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView send = login.findViewById(R.id.tv_sendcode);
        // With the server down, the send request can only fail.
        server.stop();
        ((EditText) login.findViewById(R.id.et_phone)).setText(MOBILE);
        send.performClick();
        // The button is disabled as soon as it is clicked, before any answer arrives.
        assertFalse(send.isEnabled());
        // The failure path re-enables the button asynchronously.
        waitFor(send::isEnabled);
        assertEquals("发送验证码", send.getText().toString());
    }

    @Test
    public void qqLoginLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This path needs no number or code to be typed.
        login.findViewById(R.id.btn_login_qq).performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", toastText());
        assertTrue(LoginManager.isLogin());
        assertOpenLogOfLogin();
    }

    private void sendCode(LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        TextView send = login.findViewById(R.id.tv_sendcode);
        send.performClick();
        // Waits for both conditions: a code recorded server-side and the label on its first
        // countdown tick, which the timing in the first test relies on.
        waitFor(() -> server.lastCaptcha(mobile) != null && "59s".equals(send.getText().toString()));
    }

    /**
     * Types the number, clicks the given view and returns the toast shown synchronously by that
     * click, or null when there is none. Resetting ShadowToast first keeps an earlier toast from
     * being read. The second of idle time afterwards lets posted work run before the next click.
     */
    private static String clickWith(LoginActivity login, String mobile, int id) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ShadowToast.reset();
        login.findViewById(id).performClick();
        String text = toastText();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return text;
    }

    private void assertOpenLogOfLogin() throws Exception {
        // The log is written after login, possibly later, so the test polls for it and then reads
        // the first entry.
        waitFor(() -> !server.openLogs().isEmpty());
        Map<String, Object> log = server.openLogs().get(0);
        assertEquals("2", log.get("type"));
        assertTrue(log.get("userId") != null);
    }

    /**
     * The app's toasts carry a custom view, so the text is read from its R.id.text child. The
     * result is null when no toast has been shown or the toast has no view.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        return view == null ? null : ((TextView) view.findViewById(R.id.text)).getText().toString();
    }
}
