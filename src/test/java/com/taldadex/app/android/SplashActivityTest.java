/*
 * Drives SplashActivity under Robolectric in two cases: phone-state and storage permissions
 * already granted, and every requested permission refused through the permission screen. The
 * granted case checks three things. CrashHandler becomes the default uncaught-exception handler.
 * One open log carrying the device id and type "0" reaches the server. MainActivity starts only
 * after more than 2.9 s and by 3.1 s of main-looper time. The denied case checks that MainActivity
 * still starts within three seconds and that no open log is sent.
 */
package com.taldadex.app.android;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.taldadex.app.android.ui.acitivty.MainActivity;
import com.taldadex.app.android.ui.acitivty.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void grantedPermissionsSendOpenLogAndOpenMainAfterThreeSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // Keeps the JVM's handler so it can be put back once the splash has replaced it; the
        // default handler is process-wide, so CrashHandler would otherwise stay installed for
        // later tests.
        Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(jvm);

        // Polls the server, since the log arrives through a network call and the list may still be
        // empty right after setup.
        waitFor(() -> server.openLogs().size() == 1);
        Map<String, Object> log = server.openLogs().get(0);
        assertEquals("860000000000001", log.get("imei"));
        assertEquals("0", log.get("type"));

        // The 2900 ms and 200 ms steps bracket the start: nothing is started at 2.9 s and
        // MainActivity is started by 3.1 s.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionsOpenMainAllTheSameAndSendNoOpenLog() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without granted permissions the splash asks for them; idling lets it start the
        // permission activity, whose intent is read from the application.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds that permission activity from the same intent, so it makes the request and its
        // shadow records it.
        UtilsTransActivity trans = Robolectric.buildActivity(Class.forName(ask.getComponent().getClassName())
                .asSubclass(UtilsTransActivity.class), ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(trans).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // One result per requested name, each denied, so the result array matches the permission
        // array in length.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        trans.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(trans.isFinishing());

        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The real-time sleep and a further idle give any late open log time to reach the server,
        // so the empty check means something.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.openLogs().isEmpty());
    }
}
