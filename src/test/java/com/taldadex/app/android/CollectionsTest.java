/*
 * Drives the collections screens in Robolectric against the stub server: the collections tab of
 * MainActivity, the followed-author detail, the tag editor and the batch-cancel screen. Each test
 * logs in, then seeds tags, collected voices and follows through ApiManager calls wrapped by
 * RecommendTest.call. It then taps views and uses waitFor to wait until the server answers have
 * redrawn the lists. Assertions compare what the lists show, read through RecommendTest.names and
 * row, with what the server returns through queryAll and getVoiceByTagId, so each UI action is
 * checked both on screen and on the server. The private helpers here drive the tag dialogs, read
 * tab titles and open a tag's voice list.
 */
package com.taldadex.app.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldadex.app.android.bean.CommObjectInfo;
import com.taldadex.app.android.bean.TagInfo;
import com.taldadex.app.android.bean.VoiceInfo;
import com.taldadex.app.android.manager.ApiManager;
import com.taldadex.app.android.responce.CreateTagResponce;
import com.taldadex.app.android.responce.FindUserlabelVoicesResponce;
import com.taldadex.app.android.responce.GetVoiceByTagRespnce;
import com.taldadex.app.android.ui.acitivty.BatchCancelCollectActivity;
import com.taldadex.app.android.ui.acitivty.Collect_AuthorDetail_Activity;
import com.taldadex.app.android.ui.acitivty.MainActivity;
import com.taldadex.app.android.ui.acitivty.TagEditActivity;
import com.taldadex.app.android.ui.fragment.Home_Collect_AuthorFragment;
import com.taldadex.app.android.ui.fragment.Home_ShouCangFragment;
import com.taldadex.app.android.ui.fragment.VoiceListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.taldadex.app.android.RecommendTest.call;
import static com.taldadex.app.android.RecommendTest.child;
import static com.taldadex.app.android.RecommendTest.followed;
import static com.taldadex.app.android.RecommendTest.fragment;
import static com.taldadex.app.android.RecommendTest.names;
import static com.taldadex.app.android.RecommendTest.row;
import static com.taldadex.app.android.VoiceDetailTest.click;
import static com.taldadex.app.android.VoiceDetailTest.tagDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectionsTest extends AppTestCase {

    /**
     * Application context passed to every ApiManager call in this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void collectionsTabShowsTheTagsTheFollowedAuthorsAndATagsVoices() throws Exception {
        login("13800000016");
        // Two voices go into the first tag and none into the second; the strip is later expected
        // to list the follow entry first, then both tags in the order they were created.
        collect(createTag("常用"), "2011", "2012");
        createTag("搞笑集");
        call(back -> ApiManager.follow(app, "102", back));
        // setup() takes the activity through create, start and resume, so its fragments are
        // attached before the indicator's second entry is clicked to show the collections tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.mytabindicator).findViewById(R.id.ll_container)).getChildAt(1).performClick();
        Home_ShouCangFragment tab = fragment(main, Home_ShouCangFragment.class);
        // Titles arrive with the server's tag list, so the test polls until the strip reads the
        // follow entry and then both tags.
        waitFor(() -> titles(tab).equals(Arrays.asList("关注", "常用", "搞笑集")));
        RecyclerView authors = child(tab.getChildFragmentManager(), Home_Collect_AuthorFragment.class).getView().findViewById(R.id.recyclerview);
        // The followed-author list loads asynchronously; the author followed above is expected to
        // be its only row.
        waitFor(() -> names(authors, 3000).equals(Arrays.asList("大熊")));
        row(authors, 0).performClick();
        // Robolectric records started activities instead of launching them, so the tap is checked
        // through the intent's authorId extra, which must be the id followed above.
        assertEquals("102", shadowOf(main).getNextStartedActivity().getStringExtra("authorId"));
        // Strip index 1 is the first tag, because index 0 is the follow entry.
        RecyclerView voices = openTag(tab, 1).getView().findViewById(R.id.recyclerview);
        waitFor(() -> names(voices, 3000).equals(Arrays.asList("集合", "撤退")));
        server.stop(); // a failed load more of the followed authors is reported
        // loadMore is called directly while the server is down, so its request fails and the
        // failure toast's message is read from the toast's custom view.
        child(tab.getChildFragmentManager(), Home_Collect_AuthorFragment.class).loadMore();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请求失败，请重试", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void collectionsTabGoesBackToItsAuthorsOnReloadAndFollowsTagEdits() throws Exception {
        login("13800000020");
        collect(createTag("常用"), "2011");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Home_ShouCangFragment tab = fragment(main, Home_ShouCangFragment.class);
        // Two titles means the follow entry plus the single tag created above.
        waitFor(() -> titles(tab).size() == 2);
        VoiceListFragment voices = openTag(tab, 1);
        RecyclerView list = voices.getView().findViewById(R.id.recyclerview);
        waitFor(() -> names(list, 3000).equals(Arrays.asList("集合")));
        // Tapping the collect icon on the only voice takes it out of the tag; the tab is then
        // expected to hide the voice list and show the author fragment again.
        row(list, 0).findViewById(R.id.iv_iscollected).performClick();
        waitFor(() -> voices.isHidden() && !child(tab.getChildFragmentManager(), Home_Collect_AuthorFragment.class).isHidden());

        tab.getView().findViewById(R.id.iv_edit).performClick();
        // The intent the edit button started is replayed to build TagEditActivity, because
        // Robolectric does not launch it by itself.
        TagEditActivity edit = Robolectric.buildActivity(TagEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView tags = edit.findViewById(R.id.recyclerview);
        waitFor(() -> names(tags, 3000).size() == 1);
        rename(tags, 0, "常用语音");
        addTag(edit, "新歌");
        // The rename and the add made in the editor must reach the tab that is still open behind
        // it.
        waitFor(() -> titles(tab).equals(Arrays.asList("关注", "常用语音", "新歌")));
    }

    @Test
    public void followedAuthorDetailOpensAPackageToItsVoicesAndUnfollowsAndFollows() throws Exception {
        login("13800000017");
        // Author 101 is followed first, so the detail screen is expected to open in the followed
        // state.
        call(back -> ApiManager.follow(app, "101", back));
        Intent intent = new Intent(app, Collect_AuthorDetail_Activity.class);
        intent.putExtra("authorId", "101");
        intent.putExtra("authorName", "阿喵");
        Collect_AuthorDetail_Activity detail = Robolectric.buildActivity(Collect_AuthorDetail_Activity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        TextView follow = detail.findViewById(R.id.iv_guanzhu);
        // The follow button turns visible once the detail has loaded, and only then is the package
        // list checked.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("开黑必备", "队友加油"), names(list, 3000));
        assertEquals(detail.getString(R.string.author_attention_yes), follow.getText().toString());

        // Tapping a package title expands the row's nested RecyclerView, which holds that
        // package's voices.
        row(list, 0).findViewById(R.id.ll_title).performClick();
        RecyclerView voices = row(list, 0).findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, voices.getVisibility());
        assertEquals(Arrays.asList("集合", "撤退", "打得好"), names(voices, 3000));

        // Each tap toggles the follow; followed() reads the server's list, so the button text and
        // the server state are checked together.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(detail.getString(R.string.author_attention_no)));
        assertFalse(followed().contains("101"));
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(detail.getString(R.string.author_attention_yes)));
        assertTrue(followed().contains("101"));
    }

    @Test
    public void tagEditAddsRenamesSortsAndDeletesOnTheServerAndShowsItsGuideOnce() throws Exception {
        login("13800000018");
        // A fresh login has no tags, so the editor shows its empty state and, on this first open,
        // its guide overlay.
        TagEditActivity edit = Robolectric.buildActivity(TagEditActivity.class).setup().get();
        View guide = edit.findViewById(R.id.rl_guid);
        assertEquals(View.VISIBLE, guide.getVisibility());
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        waitFor(() -> shows(edit.findViewById(R.id.multiplestatusView), "暂无数据"));
        addTag(edit, "常用");
        waitFor(() -> names(list, 3000).equals(Arrays.asList("常用")));
        addTag(edit, "游戏");
        waitFor(() -> names(list, 3000).equals(Arrays.asList("常用", "游戏")));
        // tagNames queries the server, confirming that the adds were saved and not only shown.
        assertEquals(Arrays.asList("常用", "游戏"), tagNames());

        rename(list, 1, "游戏语音");
        waitFor(() -> names(list, 3000).equals(Arrays.asList("常用", "游戏语音")));
        assertEquals(Arrays.asList("常用", "游戏语音"), tagNames());

        // The list's only item decoration is its ItemTouchHelper; the private mCallback field is
        // read by reflection so drag and swipe can be driven without touch events.
        assertEquals(1, list.getItemDecorationCount());
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(list.getItemDecorationCount() - 1));
        // onMove swaps rows 0 and 1, then onSelectedChanged with the idle state reports the drag
        // as ended, and the server order is awaited to show the swap.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        waitFor(() -> tagNames().equals(Arrays.asList("游戏语音", "常用")));

        // A row tap opens an options dialog, and delete opens a second confirmation dialog, so
        // each click goes to the latest dialog.
        row(list, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        waitFor(() -> names(list, 3000).equals(Arrays.asList("游戏语音")));
        assertEquals(Arrays.asList("游戏语音"), tagNames());
        // A left swipe on the remaining tag opens the same confirmation; confirming it leaves the
        // list empty again.
        drag.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        waitFor(() -> shows(edit.findViewById(R.id.multiplestatusView), "暂无数据"));

        // Dismissing the guide is remembered, so a second TagEditActivity starts with the guide
        // already gone.
        guide.performClick();
        waitFor(() -> guide.getVisibility() == View.GONE);
        TagEditActivity again = Robolectric.buildActivity(TagEditActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.rl_guid).getVisibility());
    }

    @Test
    public void batchCancelTakesTheChosenVoicesOutOfTheTagAndMovesOthersToAnother() throws Exception {
        login("13800000019");
        String tag = createTag("常用");
        String other = createTag("游戏");
        // Both voices go into the first tag only; the second tag starts empty and is later the
        // target of the move.
        collect(tag, "2011", "2012");
        TagEditActivity edit = Robolectric.buildActivity(TagEditActivity.class).setup().get();
        RecyclerView tags = edit.findViewById(R.id.recyclerview);
        waitFor(() -> names(tags, 3000).size() == 2);
        // The row's options dialog offers batch editing, which starts BatchCancelCollectActivity
        // with the tag id.
        row(tags, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_batch).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(tag, next.getStringExtra("tagId"));
        BatchCancelCollectActivity batch = Robolectric.buildActivity(BatchCancelCollectActivity.class, next).setup().get();
        TextView count = batch.findViewById(R.id.tv_selectcount);
        // The count reads selected over total, so (0/2) means both voices have loaded and none is
        // picked.
        waitFor(() -> "(0/2)".equals(count.getText().toString()));
        RecyclerView voices = child(batch.getSupportFragmentManager(), VoiceListFragment.class).getView().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("集合", "撤退"), names(voices, 3000));

        // Row 0 is 2011; selecting it and cancelling leaves only 2012 in the tag on the server.
        row(voices, 0).findViewById(R.id.rl_selected).performClick();
        assertEquals("(1/2)", count.getText().toString());
        batch.findViewById(R.id.tv_cancelcollect).performClick();
        waitFor(batch::isFinishing);
        assertEquals(Arrays.asList("2012"), voiceIds(tag));

        BatchCancelCollectActivity move;
        synchronized (server) { // taps before the voices arrive do nothing
            move = Robolectric.buildActivity(BatchCancelCollectActivity.class, next).setup().get();
            move.findViewById(R.id.tv_cancelcollect).performClick();
            move.findViewById(R.id.tv_remove).performClick();
        }
        // The second batch screen is built from the same intent, so it loads the tag again, which
        // now holds one voice.
        waitFor(() -> "(0/1)".equals(((TextView) move.findViewById(R.id.tv_selectcount)).getText().toString()));
        // Select all, then remove opens a tag picker; choosing the second tag and confirming
        // empties the first tag and puts 2012 under the second.
        move.findViewById(R.id.tv_selectall).performClick();
        move.findViewById(R.id.tv_remove).performClick();
        click(tagDialog("游戏"), "游戏");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(move::isFinishing);
        assertEquals(Arrays.asList(), voiceIds(tag));
        assertEquals(Arrays.asList("2012"), voiceIds(other));
    }

    /**
     * Creates a tag on the server and returns the id from its response, which other calls then use
     * to collect voices under it.
     */
    private String createTag(String name) throws Exception {
        return ((CreateTagResponce) call(back -> ApiManager.createTag(app, name, back))).data.id;
    }

    /**
     * Builds CommObjectInfo values that carry only ids, one tag and any number of voices, and
     * sends them in a single batch call.
     */
    private void collect(String tagId, String... voiceIds) throws Exception {
        CommObjectInfo tag = new CommObjectInfo();
        tag.id = tagId;
        List<CommObjectInfo> voices = new ArrayList<>();
        for (String id : voiceIds) {
            CommObjectInfo voice = new CommObjectInfo();
            voice.id = id;
            voices.add(voice);
        }
        call(back -> ApiManager.batch(app, Arrays.asList(tag), voices, back));
    }

    /**
     * Returns tag names in the server's order, which is the order the drag step checks.
     */
    private List<String> tagNames() throws Exception {
        List<String> out = new ArrayList<>();
        for (TagInfo tag : ((FindUserlabelVoicesResponce) call(back -> ApiManager.queryAll(app, back))).data) {
            out.add(tag.name);
        }
        return out;
    }

    /**
     * Returns the ids the server lists under the tag, so batch changes are checked on the server
     * and not only on screen.
     */
    private List<String> voiceIds(String tagId) throws Exception {
        List<String> out = new ArrayList<>();
        for (VoiceInfo voice : ((GetVoiceByTagRespnce) call(back -> ApiManager.getVoiceByTagId(app, "1", "50", tagId, back))).data.content) {
            out.add(voice.id);
        }
        return out;
    }

    /**
     * Renames through the row's options dialog, whose rename choice opens an input dialog; the
     * wait ends once that dialog is no longer showing.
     */
    private static void rename(RecyclerView tags, int position, String name) throws Exception {
        row(tags, position).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_editname).performClick();
        Dialog rename = enter(ShadowDialog.getLatestDialog(), name);
        waitFor(() -> !rename.isShowing());
    }

    /**
     * Follows the same input-dialog flow as rename, but starts from the editor's add button.
     */
    private static void addTag(Activity edit, String name) throws Exception {
        edit.findViewById(R.id.activity_tag_edit_add).performClick();
        Dialog add = enter(ShadowDialog.getLatestDialog(), name);
        waitFor(() -> !add.isShowing());
    }

    /**
     * Depth-first search for a visible TextView whose text is exactly this text; a hidden view
     * cuts off its whole subtree, so text inside a gone status layout does not count.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the input field and confirms, then returns the same dialog so the caller can wait for
     * it to close.
     */
    private static Dialog enter(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        dialog.findViewById(R.id.tv_ensure).performClick();
        return dialog;
    }

    /**
     * Reads the strip titles from left to right; index 0 is the follow entry and the rest are
     * tags.
     */
    private static List<String> titles(Home_ShouCangFragment tab) {
        ViewGroup strip = tab.getView().findViewById(R.id.myscrolltabindicator).findViewById(R.id.ll_container);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            out.add(((TextView) strip.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    /**
     * Clicks the strip entry, then waits until a VoiceListFragment is attached to the tab's child
     * manager and has built its view, since callers read its RecyclerView straight away.
     */
    private static VoiceListFragment openTag(Home_ShouCangFragment tab, int index) throws Exception {
        ((ViewGroup) tab.getView().findViewById(R.id.myscrolltabindicator).findViewById(R.id.ll_container)).getChildAt(index).performClick();
        waitFor(() -> child(tab.getChildFragmentManager(), VoiceListFragment.class) != null
                && child(tab.getChildFragmentManager(), VoiceListFragment.class).getView() != null);
        return child(tab.getChildFragmentManager(), VoiceListFragment.class);
    }
}
