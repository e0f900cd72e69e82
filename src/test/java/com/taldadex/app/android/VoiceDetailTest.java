/*
 * Exercises VoiceDetailActivity, BatchCollectActivity and MoreAppListActivity against a stub HTTP
 * server, with Robolectric shadows for media playback, connectivity, toasts, dialogs and the
 * package manager. Each test opens a package's detail screen, taps rows and dialog entries found
 * by their text, and advances the main looper by chosen amounts to step through countdowns and
 * playback. It then checks the UI, the media players created, or the server's state through direct
 * API calls made with the logged-in user's token. A create listener records every media player in
 * order, so last() is the newest. Screens opened through start() are destroyed after each test.
 */
package com.taldadex.app.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.taldadex.app.android.constant.Constants;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.manager.Config;
import com.taldadex.app.android.manager.LoginManager;
import com.taldadex.app.android.tool.CommToast;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.ui.acitivty.BatchCollectActivity;
import com.taldadex.app.android.ui.acitivty.LoginActivity;
import com.taldadex.app.android.ui.acitivty.MoreAppListActivity;
import com.taldadex.app.android.ui.acitivty.VoiceDetailActivity;
import com.taldadex.app.android.util.MediaPlayerUtil;
import com.taldadex.server.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Package detail and its voice rows: tabs, playing, collecting, using a voice in another app, sharing. */
public class VoiceDetailTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled in creation order by the listener set in setUp; tests compare its size before and
     * after a wait to show no sound was started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Controllers of every screen opened through start(), so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Expected source when voice 2011 plays from its downloaded file.
     */
    private final DataSource voice2011 = DataSource.toDataSource(new File(Constants.DOWNLOAD_VIOCE_PATH, "2011_集合.wav").getPath());

    @Before
    public void setUp() throws Exception {
        // Wi-Fi by default, so a tap downloads without the mobile-network prompt that only the
        // mobile test expects.
        network(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Lifecycle order: pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void tabsHoldAllDownloadedAndCollectedVoicesAndLoadMoreAsksForALargerPage() throws Exception {
        // Sixty voices, so the first page of 50 leaves 10 for load-more.
        seedPackage201With(60);
        login("13800000001");
        // Voice 2012 is collected before the screen opens, so the collected tab (index 2) lists
        // it.
        collect(tag("最爱"), "2012");
        VoiceDetailActivity detail = open("201");
        assertEquals("开黑必备 阿喵 游戏", text(detail, R.id.tv_head) + " " + text(detail, R.id.tv_username) + " " + text(detail, R.id.tv_groupname));
        RecyclerView all = list(detail, 0);
        assertEquals(50, all.getAdapter().getItemCount());
        assertEquals(Arrays.asList("集合", "撤退", "打得好"), names(all).subList(0, 3));
        // Tab 1 lists downloaded voices and starts empty.
        assertEquals(0, list(detail, 1).getAdapter().getItemCount());
        // With the list delay on, tapping row 2 downloads it and starts a countdown instead of
        // playing at once; the idle(3000) below ends that countdown.
        SharePreference.putValue(app, "Voice_PlayoutDelayList", true);
        row(all, 2).performClick();
        // Row 2's download finishing makes it the only entry in the downloaded tab.
        waitFor(() -> names(list(detail, 1)).equals(Arrays.asList("打得好")));
        click(detail.findViewById(R.id.mytabindicator), "已收藏");
        assertEquals(Arrays.asList("撤退"), names(list(detail, 2)));
        // Gives the list a real size so scrolling past its last row triggers load-more.
        all.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(600, EXACTLY));
        all.layout(0, 0, 1080, 600);
        all.scrollBy(0, 100000);
        waitFor(() -> all.getAdapter().getItemCount() == 60);
        idle(3000); // the countdown started by the download ends on the scrolled list
        // Voice 2013 is row 2, the row tapped before the scroll, so its countdown survived the
        // reload.
        assertEquals(DataSource.toDataSource(new File(Constants.DOWNLOAD_VIOCE_PATH, "2013_打得好.wav").getPath()), last().getDataSource());
    }

    @Test
    public void leavingTheDetailBeforeItsAnswerArrivesIsHarmless() throws Exception {
        ActivityController<VoiceDetailActivity> c;
        synchronized (server) { // the stub server answers under its own lock: hold the answer until the screen is gone
            c = Robolectric.buildActivity(VoiceDetailActivity.class, new Intent(app, VoiceDetailActivity.class).putExtra("groupId", "201")).setup();
            // Opens the more menu while the detail's answer is still held by the lock.
            c.get().findViewById(R.id.public_title_right_img).performClick();
            c.pause().stop().destroy();
        }
        // After the lock is released, the held answer reaches the destroyed screen and still fills
        // its header without an exception reaching the test.
        waitFor(() -> text(c.get(), R.id.tv_head).length() > 0);
    }

    @Test
    public void firstTapDownloadsThenPlaysASecondTapPausesAndEveryTapCountsAPlay() throws Exception {
        RecyclerView all = list(open("201"), 0);
        synchronized (server) { // the list is bound again while the download waits for the server
            row(all, 0).performClick();
            // Rebinding while the download waits checks that the row keeps its state through a
            // fresh bind.
            all.getAdapter().notifyDataSetChanged();
            // row() lays the list out, which forces the rebind to happen while the lock is still
            // held.
            row(all, 0);
        }
        waitFor(MediaPlayerUtil::isPlaying);
        assertEquals(voice2011, last().getDataSource());
        idle(500);
        assertTrue(MediaPlayerUtil.isPlaying());
        assertTrue(((ProgressBar) row(all, 0).findViewById(R.id.progressbar)).getProgress() > 0);
        // Second tap pauses: the status icon turns to the play drawable.
        row(all, 0).performClick();
        assertFalse(MediaPlayerUtil.isPlaying());
        assertEquals(R.drawable.ico_detail_bofang, icon(row(all, 0), R.id.iv_play_statu));
        // Third tap resumes.
        row(all, 0).performClick();
        assertTrue(MediaPlayerUtil.isPlaying());
        // Playback runs to its end, which hides the status icon and resets progress to 0.
        idle(2000);
        assertFalse(MediaPlayerUtil.isPlaying());
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.iv_play_statu).getVisibility());
        assertEquals(0, ((ProgressBar) row(all, 0).findViewById(R.id.progressbar)).getProgress());
        // Reads 2011's play count from the server: three taps gave 3, so pausing and resuming each
        // count too.
        JsonObject voice = api("voice/voiceGroupDetails/0/50/201", "").getAsJsonObject().getAsJsonObject("voiceDetailsDTOList")
                .getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("3", voice.get("playTotalCount").getAsString());
    }

    @Test
    public void withTheListDelayOnPlaybackWaitsForTheCountdownAndTheSoundPlaysAtThreeSeconds() throws Exception {
        // Countdown length of 5 seconds; each row's counter shows the seconds left.
        SharePreference.putValue(app, "PlayoutDelay_Time", 5);
        VoiceDetailActivity detail = open("201");
        RecyclerView all = list(detail, 0);
        row(all, 0).performClick();
        // With the delay still off, the first tap plays at once.
        waitFor(MediaPlayerUtil::isPlaying);
        idle(2100);
        detail.findViewById(R.id.public_title_right_img).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // Switches on the list delay and its countdown sound from the more dialog.
        more.findViewById(R.id.switch_button_delay).performClick();
        more.findViewById(R.id.switch_button_countdown).performClick();
        more.dismiss();
        // Player count before the delayed tap, to show the countdown creates no player before its
        // beep.
        int played = players.size();
        row(all, 0).performClick();
        idle(1500);
        // 1.5 s into a 5 s countdown one whole second has passed, so the counter reads 4.
        assertEquals("4", ((TextView) row(all, 0).findViewById(R.id.tv_num)).getText().toString());
        assertEquals(played, players.size());
        idle(1000);
        // At 2.5 s the newest player is the countdown beep resource.
        assertEquals(R.raw.daojishi_didi, last().getSourceResId());
        idle(2400);
        // At 4.9 s nothing plays; by 5.1 s voice 2011 plays, so the voice starts as the 5 s
        // countdown ends.
        assertFalse(MediaPlayerUtil.isPlaying());
        idle(200);
        assertTrue(MediaPlayerUtil.isPlaying());
        assertEquals(voice2011, last().getDataSource());

        // with the drawer's delay on too, a voice that downloads now and one already downloaded count down
        SharePreference.putValue(app, "IS_OPEN_PlayoutDelay", true);
        // Row 1 was never downloaded: it downloads, then its counter starts at 5.
        row(all, 1).performClick();
        waitFor(() -> "5".equals(((TextView) row(all, 1).findViewById(R.id.tv_num)).getText().toString()));
        // Row 0 already has its file, yet it too starts a countdown at 5 instead of playing.
        row(all, 0).performClick();
        idle(100);
        assertEquals("5", ((TextView) row(all, 0).findViewById(R.id.tv_num)).getText().toString());
        assertFalse(MediaPlayerUtil.isPlaying());
        synchronized (server) { // a voice not downloaded yet, tapped during the countdown, waits for its file
            row(all, 2).performClick();
            // Six seconds would end any countdown, yet nothing plays while row 2's file is held.
            idle(6000);
            assertFalse(MediaPlayerUtil.isPlaying());
        }
        // Once the lock is released the file arrives and row 2's own countdown starts at 5.
        waitFor(() -> "5".equals(((TextView) row(all, 2).findViewById(R.id.tv_num)).getText().toString()));
    }

    @Test
    public void onAMobileNetworkOnlyTheFirstTapAsksAndANewVoiceStopsTheLast() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        RecyclerView all = list(open("201"), 0);
        row(all, 0).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前为移动网络，请问确定继续吗？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        // No download task exists until the user agrees.
        assertFalse(OkDownload.getInstance().hasTask("2011_集合"));
        click(ask.getWindow().getDecorView(), "土豪继续");
        waitFor(MediaPlayerUtil::isPlaying);
        ShadowMediaPlayer first = last();
        row(all, 1).performClick();
        // The second tap opens no new prompt; the latest dialog is still the first.
        assertEquals(ask, ShadowDialog.getLatestDialog());
        waitFor(() -> last() != first && MediaPlayerUtil.isPlaying());
        // Starting the new voice released the first player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
    }

    @Test
    public void aFailedDownloadIsRetriedThenReported() throws Exception {
        RecyclerView all = list(open("201"), 0);
        // Keeps the port so the restarted server comes back at the same address the app uses.
        int port = server.port();
        server.stop();
        row(all, 0).performClick();
        assertEquals("下载失败，请重试", toast());
        // The failed download creates no player.
        assertTrue(players.isEmpty());

        // it fails again, and the server is back when row 1 is tapped: row 0 is retried, row 1 plays
        row(all, 0).performClick();
        DownloadTask task = OkDownload.getInstance().getTask("2011_集合");
        // Polls up to about 5 s (500 × 10 ms) for the second attempt to fail.
        for (int i = 0; i < 500 && task.progress.status != Progress.ERROR; i++) {
            Thread.sleep(10);
        }
        server = StubServer.start(port);
        // With the server back, tapping row 1 also retries row 0's failed task; the wait needs
        // that task finished and something playing.
        row(all, 1).performClick();
        waitFor(() -> task.progress.status == Progress.FINISH && MediaPlayerUtil.isPlaying());
        // What plays is row 1's voice, 2012, not the retried 2011.
        assertEquals(DataSource.toDataSource(new File(Constants.DOWNLOAD_VIOCE_PATH, "2012_撤退.wav").getPath()), last().getDataSource());
    }

    @Test
    public void aDownloadLeftUnfinishedInAnEarlierSessionWaitsForATapThenPlays() throws Exception {
        RecyclerView earlier = list(open("201"), 0);
        synchronized (server) { // that session ends while the download waits for the server; its record stays
            row(earlier, 0).performClick();
            // Drops the tasks while one still waits on the server, leaving its stored record as
            // ending a session would.
            OkDownload.getInstance().removeAll(false);
        }
        RecyclerView all = list(open("201"), 0);
        // The reopened screen finds the earlier task paused; only the tap below resumes it.
        assertEquals(Progress.PAUSE, OkDownload.getInstance().getTask("2011_集合").progress.status);
        row(all, 0).performClick();
        waitFor(MediaPlayerUtil::isPlaying);
        assertEquals(voice2011, last().getDataSource());
    }

    @Test
    public void collectAVoiceUnderAnOldAndANewTagThenUncollectIt() throws Exception {
        RecyclerView all = list(open("201"), 0);
        row(all, 0).findViewById(R.id.iv_iscollected).performClick();
        assertEquals("请先登录", toast());
        login("13800000002");
        // Creates the tag before the dialog opens, so it is already listed.
        tag("最爱");
        row(all, 0).findViewById(R.id.iv_iscollected).performClick();
        View pick = tagDialog("最爱");
        click(pick, "最爱");
        // After picking the existing tag, adds a second one through the input dialog.
        click(pick, "新建");
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText("开黑");
        input.findViewById(R.id.tv_ensure).performClick();
        // The new tag appears in the same pick dialog once its list refreshes from the server.
        waitFor(() -> find(pick, "开黑") != null);
        click(pick, "确定");
        assertEquals("收藏成功", toast());
        assertFalse(input.isShowing() || pick.isShown());
        // Each tag now counts the one voice.
        assertEquals("[最爱:1, 开黑:1]", tags());
        waitFor(() -> icon(row(all, 0), R.id.iv_iscollected) == R.drawable.ico_detail_collected);
        // A tap on the collected icon removes the voice from both tags.
        row(all, 0).findViewById(R.id.iv_iscollected).performClick();
        waitFor(() -> "[最爱:0, 开黑:0]".equals(tags()));
        waitFor(() -> icon(row(all, 0), R.id.iv_iscollected) == R.drawable.ico_detail_uncollected);
    }

    @Test
    public void batchCollectTwoVoicesFromTheMoreMenuOnceAVoiceAndATagArePicked() throws Exception {
        login("13800000003");
        // Voice 2012 is already in an old tag, so the batch screen starts with it selected: 1 of
        // 3.
        collect(tag("旧"), "2012");
        String tagId = tag("最爱");
        BatchCollectActivity batch = openBatch(open("201"));
        assertEquals("(1/3)", text(batch, R.id.tv_selectcount));
        RecyclerView rv = (RecyclerView) batch.findViewById(R.id.recyclerview);
        // Row 1 is 2012; deselecting it leaves nothing selected, so collecting is refused.
        row(rv, 1).findViewById(R.id.rl_selected).performClick();
        batch.findViewById(R.id.tv_collect).performClick();
        assertEquals("至少选择一条语音", toast());
        row(rv, 0).findViewById(R.id.rl_selected).performClick();
        row(rv, 1).findViewById(R.id.rl_selected).performClick();
        // Rows 0 and 1 selected gives 2 of 3.
        assertEquals("(2/3)", text(batch, R.id.tv_selectcount));
        batch.findViewById(R.id.tv_collect).performClick();
        View pick = tagDialog("最爱");
        click(pick, "确定");
        // Confirming with no tag chosen is refused.
        assertEquals("请选择收藏夹", toast());
        click(pick, "新建");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        // Confirming the new-tag input while it is empty is refused.
        assertEquals("请输入内容", toast());
        click(pick, "最爱");
        click(pick, "确定");
        assertEquals("收藏成功", toast());
        JsonArray voices = api("userLabelFollowVoice/find/" + tagId + "/1/50", "").getAsJsonObject().getAsJsonArray("content");
        // The picked tag holds 2011 and 2012 in that order.
        assertEquals("2011 2012", voices.get(0).getAsJsonObject().get("id").getAsString() + " "
                + voices.get(1).getAsJsonObject().get("id").getAsString());
        // 2012 keeps its old tag as well.
        assertEquals("[旧:1, 最爱:2]", tags());
    }

    @Test
    public void aChosenAppIsOpenedThenTheVoicePlaysAfterTheDelayAndTheListCloses() throws Exception {
        // Three launchable apps: the quick dialog lists two, and the third is reachable only
        // through the more list.
        install("com.tencent.mm", "微信");
        install("com.tencent.mobileqq", "QQ");
        install("com.example.game", "游戏");
        VoiceDetailActivity detail = open("201");
        RecyclerView all = list(detail, 0);
        row(all, 0).performClick();
        waitFor(MediaPlayerUtil::isPlaying);
        // Lets the first playback pass, then turns on the drawer delay at 2 s, which the use flow
        // obeys.
        idle(2100);
        SharePreference.putValue(app, "IS_OPEN_PlayoutDelay", true);
        SharePreference.putValue(app, "PlayoutDelay_Time", 2);
        row(all, 0).findViewById(R.id.iv_use).performClick();
        // Laid out so the dialog's app entries are bound and findable by text.
        View use = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(use);
        assertTrue(find(use, "微信") != null && find(use, "QQ") != null);
        assertNull(find(use, "游戏"));
        click(use, "更多");
        // The more entry starts the list through the detail, so it is built here from the intent
        // the detail queued.
        MoreAppListActivity more = start(MoreAppListActivity.class, shadowOf(detail).getNextStartedActivity());
        layout(more.getWindow().getDecorView());
        click(more.getWindow().getDecorView(), "游戏");
        assertEquals("com.example.game", shadowOf(more).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(more.isFinishing());
        int played = players.size();
        // 1.9 s after the launch no player exists; by 2.1 s voice 2011 plays, matching the 2 s
        // delay.
        idle(1900);
        assertEquals(played, players.size());
        idle(200);
        assertTrue(MediaPlayerUtil.isPlaying());
        assertEquals(voice2011, last().getDataSource());

        row(all, 1).findViewById(R.id.iv_use).performClick(); // never downloaded: plays from the server
        use = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(use);
        click(use, "微信");
        idle(2100);
        // Row 1 has no local file, so the player's source is the server's URL for 2012.
        assertEquals(DataSource.toDataSource(server.url() + "/media/voice/2012.wav"), last().getDataSource());
    }

    @Test
    public void aLockedPackageAsksForLoginAndAShareUnlocksItAndReloadsTheDetail() throws Exception {
        VoiceDetailActivity detail = open("203");
        RecyclerView all = list(detail, 0);
        // Package 203 shows the lock icon on its rows.
        assertEquals(R.drawable.ico_detail_locked, icon(row(all, 0), R.id.iv_play_statu));
        row(all, 0).performClick();
        // Tapping a locked voice while logged out toasts and opens the login screen.
        assertEquals("请先登录哦~", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        login("13800000005");
        collect(tag("最爱"), "2032");
        // The event makes the open screen reload its collected tab to pick up voice 2032.
        EventBus.getDefault().post(new EventBus_ChangeCollect());
        click(detail.findViewById(R.id.mytabindicator), "已收藏");
        waitFor(() -> names(list(detail, 2)).equals(Arrays.asList("防守")));
        row(list(detail, 2), 0).performClick();
        // Tapping the collected locked voice offers sharing; the share option runs a share, which
        // unlocks the package.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        View share = detail.findViewById(R.id.activity_voice_detail_share);
        waitFor(() -> share.getVisibility() == View.GONE);
        assertFalse(api("voice/voiceGroupDetails/0/50/203", "").getAsJsonObject().get("locked").getAsBoolean());
        // The detail reloads with row 0 unlocked, and the voice then plays.
        waitFor(() -> row(all, 0).findViewById(R.id.iv_play_statu).getVisibility() == View.GONE);
        row(all, 0).performClick();
        waitFor(MediaPlayerUtil::isPlaying);
    }

    /**
     * Starts the detail for a package, waits for the server's answer to fill the header, then lays
     * the window out so list rows exist for row().
     */
    private VoiceDetailActivity open(String groupId) throws Exception {
        VoiceDetailActivity detail = start(VoiceDetailActivity.class, new Intent(app, VoiceDetailActivity.class).putExtra("groupId", groupId));
        waitFor(() -> text(detail, R.id.tv_head).length() > 0);
        layout(detail.getWindow().getDecorView());
        return detail;
    }

    /**
     * Taps the batch entry in the more menu and starts the batch screen from the intent the detail
     * queued, tracked for teardown like any other.
     */
    private BatchCollectActivity openBatch(VoiceDetailActivity detail) {
        detail.findViewById(R.id.public_title_right_img).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "批量收藏");
        return start(BatchCollectActivity.class, shadowOf(detail).getNextStartedActivity());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; the controller is kept so tearDown can destroy
        // the screen.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The AddCollectMainDialog's view once the named tag is listed. */
    static View tagDialog(String name) throws Exception {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Tags load from the server after the dialog shows, so this polls for the named entry.
        waitFor(() -> find(dialog, name) != null);
        return dialog;
    }

    private static RecyclerView list(FragmentActivity activity, int tab) {
        // Finds a tab's fragment by a tag built from the pager id and position; tests use 0 for
        // all voices, 1 for downloaded and 2 for collected.
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView().findViewById(R.id.recyclerview);
    }

    private static void layout(View view) {
        // A 5000 px height gives the list room to create holders for many rows;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        view.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    private static View row(RecyclerView rv, int i) {
        // Laid out first so the holder reflects the adapter's latest data; a row beyond the
        // laid-out area gives a NullPointerException.
        layout(rv);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(rv, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // Resource id the image's drawable was created from, read through its shadow.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View find(View view, String text) {
        // Depth-first: returns the first TextView whose text matches exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched text to the nearest ancestor with a click listener, since the
        // listener may sit on a container rather than the label itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The next CommToast's text; then lets it go, as CommToast shows one at a time. */
    private static String toast() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
        // Advancing 1 s and then resetting means the next call waits for a new toast instead of
        // reading this one again.
        idle(1000);
        ShadowToast.reset();
        return text;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private ShadowMediaPlayer last() {
        // Newest player; an empty list throws.
        return players.get(players.size() - 1);
    }

    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Registers the package plus a main activity with a launcher filter, so launcher queries find
     * it under its label.
     */
    private void install(String packageName, String label) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The data of the server's answer to a call, made as the logged-in user. */
    private JsonElement api(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/v1/" + path).openConnection();
        http.setRequestProperty("Authorization", LoginManager.getAccessToken());
        // Turning output on makes the call a POST even when the body is empty.
        http.setDoOutput(true);
        http.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // An answer whose result is false fails the test with the whole answer as message.
        assertTrue(answer.toString(), answer.get("result").getAsBoolean());
        return answer.get("data");
    }

    private String tag(String name) throws Exception {
        return api("userLabel/create", "{\"name\":\"" + name + "\"}").getAsJsonObject().get("id").getAsString();
    }

    private void collect(String tagId, String voiceId) throws Exception {
        // Collects one voice under one tag through the server's batch call.
        api("userLabelFollowVoice/labelFollow/batch", "{\"userLabels\":[{\"id\":\"" + tagId + "\"}],\"voices\":[{\"id\":\"" + voiceId + "\"}]}");
    }

    /** The user's tags on the server as name:voiceCount. */
    private String tags() throws Exception {
        List<String> tags = new ArrayList<>();
        for (JsonElement tag : api("userLabel/queryAll", "").getAsJsonArray()) {
            tags.add(tag.getAsJsonObject().get("name").getAsString() + ":" + tag.getAsJsonObject().get("voiceCount").getAsString());
        }
        return tags.toString();
    }

    /** Restarts the server with package 201 grown to count voices. */
    private void seedPackage201With(int count) throws Exception {
        // Read relative to the working directory; the first package is the one grown here.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray voices = seed.getAsJsonArray("packages").get(0).getAsJsonObject().getAsJsonArray("voices");
        // Adds voices with ids 9000+i and a one-second duration until there are count; a seed
        // already that large gets none.
        for (int i = voices.size(); i < count; i++) {
            voices.add(JsonParser.parseString("{\"id\":\"" + (9000 + i) + "\",\"name\":\"语音" + i + "\",\"duration\":\"1\"}"));
        }
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property points only this start at the temporary seed, then is cleared so later
        // starts use the default.
        System.setProperty("taldadex.seed", file.getPath());
        server = StubServer.start(0);
        System.clearProperty("taldadex.seed");
        // The app's host follows the restarted server's url.
        Config.SERVER_HOST = server.url();
    }
}
