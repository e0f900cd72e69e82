package com.taldadex.app.android;

import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.manager.Config;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.LoginResponce;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.util.MediaPlayerUtil;
import com.lzy.okserver.OkDownload;
import com.taldadex.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub server on a free port, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Config.SERVER_HOST = server.url();
        // statics that outlive a test: utilcode's Application, the player, the download tasks, and
        // CommToast's busy flag whose queued dismissal Robolectric drops between tests
        Utils.init(RuntimeEnvironment.getApplication());
        MediaPlayerUtil.stop();
        OkDownload.getInstance().removeAll(true);
        Field toast = CommToast.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the mobile in through the app's own calls and stores the token as LoginActivity does. */
    protected void login(final String mobile) throws Exception {
        ApiManager.sendCaptcha(RuntimeEnvironment.getApplication(), mobile, null);
        waitFor(() -> server.lastCaptcha(mobile) != null);
        final LoginResponce[] answer = new LoginResponce[1];
        ApiManager.login(RuntimeEnvironment.getApplication(), mobile, server.lastCaptcha(mobile), new OkHttpCallBack() {
            @Override
            public void onFailure(BaseResponce resu) {
            }

            @Override
            public void onSuccess(BaseResponce resu) {
                answer[0] = (LoginResponce) resu;
            }
        });
        waitFor(() -> answer[0] != null);
        SharePreference.putValue(RuntimeEnvironment.getApplication(), "AccessToken", answer[0].data.accessToken);
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }
}
