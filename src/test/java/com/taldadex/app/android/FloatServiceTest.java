/*
 * Tests the floating ball service under Robolectric. Creating FloatService adds the ball to the
 * window manager, and tapping the ball adds a second window with tag, author and voice lists.
 * openWindow seeds the stub server with a tag, collected voices and a followed author before the
 * service starts; windowViews then reads the views Robolectric's window manager holds, with index
 * 0 the ball and index 1 the list window. A voice tap downloads the file through OkDownload and
 * plays it through MediaPlayerUtil. The tests move the main looper's clock with ShadowLooper to
 * check the playout-delay countdown and the ball's snap to an edge.
 */
package com.taldadex.app.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.taldadex.app.android.bean.CommObjectInfo;
import com.taldadex.app.android.constant.Constants;
import com.taldadex.app.android.event.EventBus_ChangeCollect;
import com.taldadex.app.android.event.EventBus_DelayTimeChange;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CreateTagResponce;
import com.taldadex.app.android.service.FloatService;
import com.taldadex.app.android.tool.SharePreference;
import com.taldadex.app.android.util.MediaPlayerUtil;
import com.taldadex.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatServiceTest extends AppTestCase {

    @Test
    public void tapOnBallOpensTagsAndAuthorsAndATagVoicePlays() throws Exception {
        ViewGroup window = openWindow("2011", "2012");
        // While the list window is open, the ball is expected to be hidden.
        assertEquals(View.GONE, windowViews().get(0).getVisibility());
        assertEquals("开黑", rowText(window, R.id.recyclerview_tag, 0));
        // The author tab lists the followed author, and its row opens that author's packages; each
        // back press steps up one level, from voices to packages to the author list, and the title
        // follows.
        window.findViewById(R.id.iv_author).performClick();
        tapRow(window, R.id.recyclerview_author, 0);
        TextView title = window.findViewById(R.id.tv_voicename);
        assertEquals("大熊", title.getText().toString());
        RecyclerView packages = window.findViewById(R.id.recyclerview_author_package);
        waitFor(() -> packages.getAdapter() != null);
        assertEquals(1, packages.getAdapter().getItemCount());
        tapRow(window, R.id.recyclerview_author_package, 0);
        assertEquals("热血番台词", title.getText().toString());
        assertEquals("我不会输", rowText(window, R.id.recyclerview_voice, 1));
        window.findViewById(R.id.iv_back).performClick();
        assertEquals("大熊", title.getText().toString());
        window.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.recyclerview_author).getVisibility());

        window.findViewById(R.id.iv_collect).performClick();
        tapRow(window, R.id.recyclerview_tag, 0);
        assertEquals("集合", rowText(window, R.id.recyclerview_voice, 0));
        tapRow(window, R.id.recyclerview_voice, 0);
        // A voice tap downloads the file first; playback is awaited and the file, named from the
        // id and the voice name, must exist under DOWNLOAD_VIOCE_PATH.
        waitFor(MediaPlayerUtil::isPlaying);
        assertTrue(new File(Constants.DOWNLOAD_VIOCE_PATH, "2011_集合.wav").length() > 0);

        // 撤退 fails, and 集合 is tapped, with the server back, before that is handled: 撤退 is retried
        View played = row(window, R.id.recyclerview_voice, 0);
        // The port is kept so the server can restart at the address the app already uses, since
        // Config.SERVER_HOST was set from it.
        int port = server.port();
        server.stop();
        tapRow(window, R.id.recyclerview_voice, 1);
        DownloadTask failed = OkDownload.getInstance().getTask("2012_撤退");
        // This loop only sleeps and does not idle the main looper, so the failure stays unhandled
        // on the main thread while the server restarts and row 0 is tapped.
        for (int i = 0; i < 500 && failed.progress.status != Progress.ERROR; i++) {
            Thread.sleep(10);
        }
        server = StubServer.start(port);
        played.performClick();
        // waitFor idles the looper, which runs the queued failure and the new tap; the failed task
        // must end finished rather than stay in error.
        waitFor(() -> failed.progress.status == Progress.FINISH);
    }

    @Test
    public void playoutDelayCountsDownOnTheBallThenPlays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The delay is turned on with 3 seconds, and the countdown is read from the ball after the
        // window is closed.
        SharePreference.putValue(app, "IS_OPEN_PlayoutDelay", true);
        SharePreference.putValue(app, "PlayoutDelay_Time", 3);
        ViewGroup window = openWindow("2011", "2012");
        tapRow(window, R.id.recyclerview_tag, 0);
        tapRow(window, R.id.recyclerview_voice, 0);
        window.findViewById(R.id.tv_close).performClick();
        ViewGroup ball = (ViewGroup) windowViews().get(0);
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertEquals(View.GONE, window.getVisibility());
        TextView time = ball.findViewById(R.id.tv_ball_time);
        waitFor(() -> "3s".equals(time.getText().toString()));
        assertBallIcon(ball, R.drawable.ico_floatball_daojishi);
        // secondLater moves the looper clock 1.1 s, just past each one-second tick, so the text
        // steps through 3s, 2s and 1s, then goes empty as playback starts.
        assertEquals("2s", secondLater(time));
        assertEquals("1s", secondLater(time));
        assertFalse(MediaPlayerUtil.isPlaying());
        assertEquals("", secondLater(time));
        assertBallIcon(ball, R.drawable.ico_floatball_default);
        assertTrue(MediaPlayerUtil.isPlaying());

        // A delay change posted on EventBus updates the ball text at once, with no looper idle.
        EventBus.getDefault().post(new EventBus_DelayTimeChange(5));
        assertEquals("5s", time.getText().toString());

        tapRow(window, R.id.recyclerview_voice, 0);
        View notDownloaded = row(window, R.id.recyclerview_voice, 1);
        synchronized (server) { // a voice not downloaded yet, tapped during the countdown, waits for its file
            notDownloaded.performClick();
            // Four seconds on the clock while the server is held still leaves the voice unplayed,
            // since its file has not arrived.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            assertFalse(MediaPlayerUtil.isPlaying());
        }
        waitFor(() -> "3s".equals(((TextView) notDownloaded.findViewById(R.id.tv_time)).getText().toString()));
    }

    @Test
    public void aDownloadLeftUnfinishedInAnEarlierSessionStaysPausedWhenItsRowIsShown() throws Exception {
        ViewGroup window = openWindow("2011");
        tapRow(window, R.id.recyclerview_tag, 0);
        View voice = row(window, R.id.recyclerview_voice, 0);
        synchronized (server) { // that session ends while the download waits for the server; its record stays
            voice.performClick();
            // OkDownload's removeAll(false) drops the tasks but keeps their files, unlike the
            // removeAll(true) in the base setup.
            OkDownload.getInstance().removeAll(false);
        }
        RecyclerView voices = window.findViewById(R.id.recyclerview_voice);
        // The old adapter is kept so the test can tell when reopening the tag has installed a new
        // one, and the rows it reads are then freshly bound.
        RecyclerView.Adapter<?> earlier = voices.getAdapter();
        window.findViewById(R.id.iv_back).performClick();
        tapRow(window, R.id.recyclerview_tag, 0);
        waitFor(() -> voices.getAdapter() != earlier);
        assertEquals("集合", rowText(window, R.id.recyclerview_voice, 0));
        // Showing the row must not resume the earlier download, so its status stays PAUSE.
        assertEquals(Progress.PAUSE, OkDownload.getInstance().getTask("2011_集合").progress.status);
    }

    @Test
    public void aLockedVoiceScrolledIntoAUsedRowShowsItsOwnNameAndTakesNoTap() throws Exception {
        ViewGroup window = openWindow("2011", "2012", "2013", "2021", "2022", "2041", "2042", "2051", "2031");
        tapRow(window, R.id.recyclerview_tag, 0);
        RecyclerView voices = window.findViewById(R.id.recyclerview_voice);
        waitFor(() -> voices.getAdapter() != null && voices.getAdapter().getItemCount() == 9);
        // A list only 40 pixels tall shows few rows, so scrolling far down binds position 8 into a
        // recycled row.
        voices.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        voices.layout(0, 0, 540, 40);
        voices.scrollBy(0, 100000);
        View locked = voices.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("进攻", ((TextView) locked.findViewById(R.id.tv_name)).getText().toString());
        // performClick returns false when no click listener is set, so the locked row takes no
        // tap.
        assertFalse(locked.performClick());
    }

    @Test
    public void ballSnapsToTheNearerEdgeAfterSevenUntouchedSeconds() throws Exception {
        Robolectric.buildService(FloatService.class).create();
        EventBus.getDefault().post(new EventBus_ChangeCollect()); // before the list was ever opened
        assertTrue(ShadowLog.getLogsForTag(EventBus.TAG).isEmpty());
        View ball = windowViews().get(0);
        int screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // At 6.9 s the ball still sits at x equal to the screen width; 0.1 s later it moves to
        // screen width minus half its width.
        ShadowLooper.idleMainLooper(6900, TimeUnit.MILLISECONDS);
        assertEquals(screen, params(ball).x);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int half = ball.getWidth() / 2;
        assertEquals(screen - half, params(ball).x);

        // While a finger is down, the snap timer does not move the ball, even after eight seconds.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(screen - half, params(ball).x);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 200);
        touch(ball, MotionEvent.ACTION_UP, 100, 200);
        // x becomes 80, the move position minus the 20-pixel down offset, and an up that follows a
        // move opens no list window.
        assertEquals(80, params(ball).x);
        assertEquals(1, windowViews().size());
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // Seven seconds after release the ball snaps to the nearer left edge at minus half its
        // width, and that position is saved as FloatBallX.
        assertEquals(-half, params(ball).x);
        assertEquals(-half, SharePreference.getIntValue(RuntimeEnvironment.getApplication(), "FloatBallX", 0));
    }

    /** Logs in, collects the voices under a new tag 开黑, follows an author and taps the ball. */
    private ViewGroup openWindow(String... voices) throws Exception {
        // Answer keeps value null on failure, so each waitFor below also runs out of time if a
        // seeding call fails.
        login("13800138000");
        Context app = RuntimeEnvironment.getApplication();
        Answer tag = new Answer();
        ApiManager.createTag(app, "开黑", tag);
        waitFor(() -> tag.value != null);
        Answer batch = new Answer();
        List<CommObjectInfo> ids = new ArrayList<>();
        for (String voice : voices) {
            ids.add(idOf(voice));
        }
        // batch needs the tag id, so it waits for createTag; batch and follow then run together
        // and are awaited as a pair.
        ApiManager.batch(app, Collections.singletonList(idOf(((CreateTagResponce) tag.value).data.id)), ids, batch);
        Answer follow = new Answer();
        ApiManager.follow(app, "102", follow);
        waitFor(() -> batch.value != null && follow.value != null);

        // Creating the service must add only the ball; a down and an up at the same point count as
        // a tap and add the list window.
        Robolectric.buildService(FloatService.class).create();
        assertEquals(1, windowViews().size());
        View ball = windowViews().get(0);
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(2, windowViews().size());
        ViewGroup window = (ViewGroup) windowViews().get(1);
        assertEquals(View.VISIBLE, window.findViewById(R.id.recyclerview_tag).getVisibility());
        return window;
    }

    private static String rowText(ViewGroup window, int list, int position) throws Exception {
        return ((TextView) row(window, list, position).findViewById(R.id.tv_name)).getText().toString();
    }

    private static void tapRow(ViewGroup window, int list, int position) throws Exception {
        row(window, list, position).performClick();
    }

    private static View row(ViewGroup window, int list, int position) throws Exception {
        RecyclerView rv = window.findViewById(list);
        // Waits until the list is visible and holds the position, then lays it out at 540 by 2000
        // pixels, because a RecyclerView that has not been laid out has no view holders to find.
        waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 540, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View ball, int action, float x, float y) {
        // Down time, event time and meta state are 0, and the event is recycled after dispatch,
        // since obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        ball.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String secondLater(TextView time) {
        // 1100 ms is one second plus a margin, so exactly one countdown tick runs per call.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return time.getText().toString();
    }

    private static WindowManager.LayoutParams params(View ball) {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private static void assertBallIcon(ViewGroup ball, int drawable) {
        ImageView img = ball.findViewById(R.id.iv_img);
        // Compares the resource the ball image's drawable was created from, as recorded by its
        // shadow.
        assertEquals(drawable, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    private static CommObjectInfo idOf(String id) {
        CommObjectInfo info = new CommObjectInfo();
        info.id = id;
        return info;
    }

    /**
     * Callback that keeps the last successful response and ignores failures.
     */
    private static class Answer implements OkHttpCallBack {
        BaseResponce value;

        @Override
        public void onSuccess(BaseResponce responce) {
            value = responce;
        }

        @Override
        public void onFailure(BaseResponce responce) {
        }
    }

    private static List<View> windowViews() {
        // Returns the views added to the WindowManager in the order they were added, as
        // Robolectric's shadow records them.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        return shadow.getViews();
    }
}
