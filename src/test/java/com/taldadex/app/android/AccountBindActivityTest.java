/*
 * Drives phone binding from start to end. After logging in with OLD_MOBILE, it enters MOBILE on
 * the bind screen, asks for a code and submits the code the test server recorded. It then checks
 * that the screen finishes with result 114 and that the account screen shows the new number.
 * Robolectric only records started activities, so the test builds the bind screen from the
 * recorded intent and feeds its result back by hand.
 */
package com.taldadex.app.android;

import android.widget.EditText;
import android.widget.TextView;

import com.taldadex.app.android.ui.acitivty.AccountBindActivity;
import com.taldadex.app.android.ui.acitivty.BindPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AccountBindActivityTest extends AppTestCase {

    private static final String OLD_MOBILE = "13700137000";
    private static final String MOBILE = "13900139000";

    @Test
    public void bindingMobileWithCodeAndQqShowsThem() throws Exception {
        login(OLD_MOBILE);
        AccountBindActivity account = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        TextView phone = account.findViewById(R.id.tv_phone);
        TextView qq = account.findViewById(R.id.tv_qq);
        waitFor(() -> OLD_MOBILE.equals(phone.getText().toString()));
        assertEquals("未绑定", qq.getText().toString());
        assertEquals("未绑定", ((TextView) account.findViewById(R.id.tv_weixin)).getText().toString());

        account.findViewById(R.id.ll_phone).performClick();
        ShadowActivity.IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
        sendCode(bind);
        submit(bind, server.lastCaptcha(MOBILE));
        waitFor(bind::isFinishing);
        assertEquals(114, shadowOf(bind).getResultCode());
        // After this result the account screen is expected to reload and show MOBILE.
        shadowOf(account).receiveResult(started.intent, 114, null);
        waitFor(() -> MOBILE.equals(phone.getText().toString()));

        account.findViewById(R.id.ll_qq).performClick();
        waitFor(() -> "QQ用户".equals(qq.getText().toString()));
        // Binding QQ must leave the phone binding unchanged.
        assertEquals(MOBILE, phone.getText().toString());
    }

    @Test
    public void wrongCodeKeepsBindScreenOpenUntilTheRightCode() throws Exception {
        login(OLD_MOBILE);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        sendCode(bind);
        // Read before the wrong attempt, so the right code is still at hand afterwards.
        String code = server.lastCaptcha(MOBILE);
        submit(bind, "000000");
        // Gives the rejected submission's reply time to arrive and run on the main looper before
        // checking that the screen stayed open.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(bind.isFinishing());
        submit(bind, code);
        waitFor(bind::isFinishing);
        assertEquals(114, shadowOf(bind).getResultCode());
    }

    private void sendCode(BindPhoneActivity bind) throws Exception {
        TextView send = bind.findViewById(R.id.tv_sendcode);
        ((EditText) bind.findViewById(R.id.et_phone)).setText(MOBILE);
        send.performClick();
        // The button showing 59s means the countdown has started, so the send request has been
        // handled.
        waitFor(() -> server.lastCaptcha(MOBILE) != null && "59s".equals(send.getText().toString()));
    }

    private static void submit(BindPhoneActivity bind, String code) {
        ((EditText) bind.findViewById(R.id.et_yzm)).setText(code);
        bind.findViewById(R.id.tv_login).performClick();
    }
}
