/*
 * Robolectric tests for the settings screen. The download-size label must count every file in the
 * download folder, subfolders included, in B, KB or MB. Clearing downloads through its confirm
 * dialog must remove both the folder and the download records. Logging out through its confirm
 * dialog must clear the login. Downloads are real OkDownload tasks fetched from the server, and
 * emptyFolder removes all tasks and the folder before each size-based test.
 */
package com.taldadex.app.android;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.taldadex.app.android.constant.Constants;
import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.ui.acitivty.SettingActivity;
import com.taldadex.app.android.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestCase {

    @Test
    public void clearingEmptiesDownloadFolderAndRecords() throws Exception {
        emptyFolder();
        download("2011_集合", "2011");
        download("2012_撤退", "2012");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = setting.findViewById(R.id.tv_size);
        // The label is computed from the two downloaded files when the screen is set up.
        assertEquals("46.96KB", size.getText().toString());

        Dialog dialog = clickForDialog(setting, R.id.ll_clear, R.id.tv_cancel);
        // Cancelling leaves both files and both records in place.
        assertEquals(2, new File(Constants.DOWNLOAD_VIOCE_PATH).list().length);
        assertEquals(2, DownloadManager.getInstance().getAll().size());
        dialog = clickForDialog(setting, R.id.ll_clear, R.id.tv_ensure);
        assertEquals("已下载的46.96KB语音包，确定全部清除？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // The folder itself is removed, not just emptied, and the label drops to 0B.
        assertFalse(new File(Constants.DOWNLOAD_VIOCE_PATH).exists());
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        assertFalse(OkDownload.getInstance().hasTask("2011_集合"));
        assertEquals("0B", size.getText().toString());

        // With nothing left to clear, the click shows no new dialog: the latest dialog is still
        // the one already dismissed.
        setting.findViewById(R.id.ll_clear).performClick();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sizeLabelCountsEveryFileInBytesKilobytesAndMegabytes() throws Exception {
        emptyFolder();
        // Files are appended to, not replaced, so each label counts everything written so far.
        // 1023 bytes stays in B. One more byte makes 1024, shown as 1.00KB. 512 more in a
        // subfolder gives 1536, or 1.50KB. d.wav adds 1571328, for a total of 1572864, which is
        // 1.50MB.
        assertEquals("0B", sizeShownWith("a.wav", 0));
        assertEquals("1023B", sizeShownWith("a.wav", 1023));
        assertEquals("1.00KB", sizeShownWith("b.wav", 1));
        assertEquals("1.50KB", sizeShownWith("sub/c.wav", 512));
        assertEquals("1.50MB", sizeShownWith("d.wav", 3 * 512 * 1024 - 1536));
    }

    @Test
    public void logoutAsksThenClearsTokenAndHidesItself() throws Exception {
        login("13800138000");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = setting.findViewById(R.id.tv_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        Dialog dialog = clickForDialog(setting, R.id.tv_logout, R.id.tv_cancel);
        assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertTrue(LoginManager.isLogin());
        clickForDialog(setting, R.id.tv_logout, R.id.tv_ensure);
        assertFalse(LoginManager.isLogin());
        // After logout the access token is an empty string.
        assertEquals("", LoginManager.getAccessToken());
        assertEquals(View.GONE, logout.getVisibility());

        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A freshly built screen also hides the logout row, so it reads the logged-out state when
        // set up.
        assertEquals(View.GONE, setting.findViewById(R.id.tv_logout).getVisibility());
    }

    /**
     * Clicks a row and expects it to have opened the latest dialog, then clicks one of the
     * dialog's buttons and expects the dialog to close.
     */
    private static Dialog clickForDialog(SettingActivity setting, int row, int button) {
        setting.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private static String sizeShownWith(String name, int bytes) throws Exception {
        File file = new File(Constants.DOWNLOAD_VIOCE_PATH, name);
        file.getParentFile().mkdirs();
        // Append mode lets repeated calls on the same name grow the file.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(new byte[bytes]);
        }
        // The label is only read after setup, so a fresh screen is built to see the files now on
        // disk.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return ((TextView) setting.findViewById(R.id.tv_size)).getText().toString();
    }

    private void download(String tag, String voiceId) throws Exception {
        // save records the task so it appears in DownloadManager's records, which the clearing
        // test counts.
        DownloadTask task = OkDownload.request(tag, OkGo.get(server.url() + "/media/voice/" + voiceId + ".wav")).save();
        task.start();
        waitFor(() -> task.progress.status == Progress.FINISH);
    }

    private static void emptyFolder() {
        OkDownload.getInstance().removeAll(true);
        // The test fails unless deleting the folder reports success.
        assertTrue(FileUtil.deleteDirectory(Constants.DOWNLOAD_VIOCE_PATH));
    }
}
