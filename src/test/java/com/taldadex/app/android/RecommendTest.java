/*
 * Robolectric tests for the recommend tab and the author screen. They fill the newest category and
 * switch to other categories and to the author list. They also load further pages when the list is
 * scrolled to the end, open an author or a banner, and follow and unfollow an author. The static
 * helpers do the shared work: names lays a RecyclerView out at a chosen height and reads the rows
 * it binds, row picks one bound row, asked searches the request log for a path, and call turns an
 * ApiManager callback into a blocking answer. serveExtraPackages restarts the server on an
 * enlarged seed and points the app at it.
 */
package com.taldadex.app.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldadex.app.android.bean.AuthorInfo;
import com.taldadex.app.android.event.EventBus_LoginSuccess;
import com.taldadex.app.android.interface_.OkHttpCallBack;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.manager.Config;
import com.taldadex.app.android.responce.BaseResponce;
import com.taldadex.app.android.responce.CollectAuthorResponce;
import com.taldadex.app.android.ui.acitivty.Home_Author_VoicePkgListActivity;
import com.taldadex.app.android.ui.acitivty.MainActivity;
import com.taldadex.app.android.ui.acitivty.X5WebViewActivity;
import com.taldadex.app.android.ui.fragment.Home_TuiJianFragment;
import com.taldadex.server.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecommendTest extends AppTestCase {

    @Test
    public void recommendTabFillsNewestCategoryAndAuthorsLoadsMoreAndOpensABanner() throws Exception {
        MainActivity main;
        synchronized (server) { // a login before the categories arrive has no category to reload
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            EventBus.getDefault().post(new EventBus_LoginSuccess());
        }
        // No error may have been logged under the "Event" tag while the early login event was
        // handled.
        assertFalse(ShadowLog.getLogsForTag("Event").stream().anyMatch(item -> item.type == android.util.Log.ERROR));
        RecyclerView grid = fragment(main, Home_TuiJianFragment.class).getView().findViewById(R.id.recyclerview_list);
        // Rows arrive asynchronously, so the test polls until the first page shows these seven
        // names in this order.
        waitFor(() -> names(grid, 3000).equals(Arrays.asList("笑场合集", "整蛊音效", "萌系问候", "热血番台词", "王者台词", "队友加油", "开黑必备")));
        View head = grid.findViewHolderForAdapterPosition(0).itemView;
        RecyclerView types = head.findViewById(R.id.recyclerview_type);
        ImageView allIcon = row(types, 0).findViewById(R.id.iv_img);
        // The first type row starts with the default icon and counts as loaded once its image has
        // been replaced.
        waitFor(() -> shadowOf(allIcon.getDrawable()).getCreatedFromResId() != R.drawable.ico_default);
        // Category row 3 narrows the list to three packages, and row 1 switches it to the author
        // list.
        row(types, 3).performClick();
        waitFor(() -> names(grid, 3000).equals(Arrays.asList("开黑必备", "队友加油", "王者台词")));
        row(types, 1).performClick();
        waitFor(() -> names(grid, 3000).equals(Arrays.asList("阿喵", "大熊", "小鹿", "老王")));
        // A short 400-pixel layout binds only the first rows, so the scroll that follows has to
        // reach the end and trigger loading more.
        names(grid, 400);
        grid.scrollBy(0, 5000);
        waitFor(() -> asked("/v1/author/authorList/1/100"));
        // The extra page adds no rows, so the author list is unchanged after the request.
        assertEquals(Arrays.asList("阿喵", "大熊", "小鹿", "老王"), names(grid, 3000));
        // Position 0 is the banner head, so position 2 is the second author, whose id is 102.
        row(grid, 2).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(Home_Author_VoicePkgListActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("102", author.getStringExtra("authorId"));

        // The banner's ViewPager is the first child of the home_ad_pager container.
        ViewPager banner = (ViewPager) ((ViewGroup) head.findViewById(R.id.home_ad_pager)).getChildAt(0);
        // Waits for both banners and for at least one attached page before clicking.
        waitFor(() -> banner.getAdapter().getCount() == 2 && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "/media/page/activity.html", web.getStringExtra("url"));
        assertEquals("上传语音赢好礼", web.getStringExtra("title"));
    }

    @Test
    public void newestLoadMoreAppendsThePackagesAfterTheFirstPage() throws Exception {
        serveExtraPackages(60);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = fragment(main, Home_TuiJianFragment.class).getView().findViewById(R.id.recyclerview_list);
        // 51 items are one banner head plus a first page of 50 packages.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 51);
        names(grid, 400);
        grid.scrollBy(0, 100000);
        // After the second page, 68 items are the head plus 67 packages, so this page added 17.
        waitFor(() -> asked("/v1/voice/recommend/list/2/50") && grid.getAdapter().getItemCount() == 68);
        List<String> shown = names(grid, 100000);
        // names leaves out the head, so index 50 is the first package of the second page. 包43
        // there, and 包59 at 66, put the extra packages at index 7 + i.
        assertEquals("包43", shown.get(50));
        assertEquals("包59", shown.get(66));
    }

    @Test
    public void authorScreenFollowsUnfollowsAndLoadsMore() throws Exception {
        // Following needs a logged-in user.
        login("13800000007");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home_Author_VoicePkgListActivity.class);
        intent.putExtra("authorId", "101");
        intent.putExtra("authorName", "阿喵");
        Home_Author_VoicePkgListActivity screen = Robolectric.buildActivity(Home_Author_VoicePkgListActivity.class, intent).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerview);
        ImageView follow = screen.findViewById(R.id.iv_guanzhu);
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("开黑必备", "队友加油"), names(grid, 3000));
        assertEquals(R.drawable.img_collect, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.img_collected);
        // followed asks the server directly, so this checks the follow was stored there and not
        // only shown in the icon.
        assertTrue(followed().contains("101"));
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.img_collect);
        assertFalse(followed().contains("101"));
        names(grid, 200);
        grid.scrollBy(0, 5000);
        waitFor(() -> asked("/v1/voice/voiceGroupByAuthor/1/100/101"));
    }

    /** Restarts the server on the seed plus count older 搞笑 packages 包0, 包1, ... */
    private void serveExtraPackages(int count) throws Exception {
        // The seed is read from a path relative to the working directory.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int i = 0; i < count; i++) {
            JsonObject pkg = new JsonObject();
            // Extra ids start at 300, and all extras share one creation time and category "3".
            pkg.addProperty("id", "" + (300 + i));
            pkg.addProperty("name", "包" + i);
            pkg.addProperty("authorId", "104");
            pkg.addProperty("categoryId", "3");
            pkg.addProperty("createdAt", "2018-01-01 00:00:00");
            pkg.add("voices", new JsonArray());
            seed.getAsJsonArray("packages").add(pkg);
        }
        File file = File.createTempFile("seed", ".json");
        // The temporary seed is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The property is set only for the restart and cleared in finally, so later starts go back
        // to the default seed even if this one throws.
        System.setProperty("taldadex.seed", file.getPath());
        try {
            server = StubServer.start(0);
        } finally {
            System.clearProperty("taldadex.seed");
        }
        // The restarted server has its own URL, so the app's host is repointed to it, and asked
        // matches against this host.
        Config.SERVER_HOST = server.url();
    }

    /**
     * Lets a lambda wrap any ApiManager request that reports through an OkHttpCallBack.
     */
    interface Call {
        void send(OkHttpCallBack back);
    }

    /** Sends one request through ApiManager and waits for its successful answer. */
    static BaseResponce call(Call call) throws Exception {
        // A one-element array lets the anonymous callback hand the answer back to this method.
        final BaseResponce[] answer = new BaseResponce[1];
        call.send(new OkHttpCallBack() {
            @Override
            public void onSuccess(BaseResponce resu) {
                answer[0] = resu;
            }

            // A failure is not recorded, so only a successful answer ends the wait.
            @Override
            public void onFailure(BaseResponce resu) {
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].result);
        return answer[0];
    }

    static List<String> followed() throws Exception {
        List<String> ids = new ArrayList<>();
        // Collects the ids of the authors the server lists as followed, requesting with "0" and
        // "50".
        for (AuthorInfo author : ((CollectAuthorResponce) call(back -> ApiManager.collectAuthor(RuntimeEnvironment.getApplication(), "0", "50", back))).data) {
            ids.add(author.id);
        }
        return ids;
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) throws Exception {
        // The fragment exists before its view is created, so the test waits for both.
        waitFor(() -> child(main.getSupportFragmentManager(), type) != null && child(main.getSupportFragmentManager(), type).getView() != null);
        return child(main.getSupportFragmentManager(), type);
    }

    /**
     * Returns the first fragment of the given type that this manager holds directly, or null when
     * there is none.
     */
    static <T extends Fragment> T child(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Lays the list out at the given height and reads each bound row's tv_name, the banner head left out; none before the list has an adapter. */
    static List<String> names(RecyclerView list, int height) {
        // The width is fixed at 1080. Measuring and laying out makes the RecyclerView bind holders
        // only for rows that fit in the height, so a taller height reads more rows and unbound
        // ones give null holders and are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.home_ad_pager) == null) {
                out.add(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText().toString());
            }
        }
        return out;
    }

    static View row(RecyclerView list, int position) {
        // A 3000-pixel layout is run first so the row at this position has a bound holder.
        // Positions count the banner head.
        names(list, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether the app has sent a request to this path (OkHttpManager logs each url). */
    static boolean asked(String path) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            // Matches on the end of the message, so the path must be the final part of the logged
            // URL.
            if (item.msg.endsWith("url:" + Config.SERVER_HOST + path)) {
                return true;
            }
        }
        return false;
    }
}
