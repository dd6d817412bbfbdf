/*
 * Tests the member moments page: a profile row at position 0 followed by that member's feeds,
 * newest first. It covers paging, publishing, liking, deleting, reporting, sharing, chatting and
 * opening a run record. Each test signs up the member and posts through Backend as that member.
 * Most then sign up a second user, so the page is seen by someone else. open starts the activity
 * for a member id and waits until the fragment's dataList holds the expected number of rows. row
 * lays the RecyclerView out tall enough for rows to be bound before a view is read.
 */
package com.evvotix.yoyo.module.mine.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.control.share.SharePopup;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishFeed;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.msg.ACEMChatRoom;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ACMomentsListTest {

    /**
     * Set by open and used by row, text and the waits.
     */
    private ACMomentsList page;
    private FRMomentsList list;

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void memberPageShowsProfileThenFeedsNewestFirst() throws Exception {
        String amy = Backend.signUp("13900090001", "Amy");
        publish("first");
        publish("second");
        Backend.signUp("13900090002", "Bob");
        // 3 rows: the profile row plus two feeds, with "second" above "first".
        open(amy, 3);
        assertEquals("Amy", page.getTitle().toString());
        assertEquals("second", text(1, R.id.tv_moments_text));
        assertEquals("first", text(2, R.id.tv_moments_text));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String amy = Backend.signUp("13900090003", "Amy");
        // 21 feeds, one more than the first load shows: open waits for 21 rows, the profile row
        // plus 20 feeds.
        for (int i = 1; i <= 21; i++) {
            publish("feed " + i);
        }
        open(amy, 21);
        RecyclerView rv = list.getRecyclerView();
        // Lays the list out first, so the fling has content to scroll over.
        row(20);
        // The fling carries the list to its end; stopScroll ends the scroll, and the test then
        // waits for the next page.
        rv.fling(0, 20000);
        rv.stopScroll();
        // 22 rows: the profile row plus all 21 feeds, with the oldest, "feed 1", landing at
        // position 21.
        Backend.await(() -> list.dataList.size() == 22);
        assertEquals("feed 1", text(21, R.id.tv_moments_text));
    }

    @Test
    public void ownPagePublishesAndReloadsWithTheNewFeed() throws Exception {
        String amy = Backend.signUp("13900090004", "Amy");
        // Own page with no feeds: the profile row and one empty-state row.
        open(amy, 2);
        assertEquals("TA什么也没留下", text(1, R.id.tv_empty));
        page.findViewById(R.id.fab).performClick();
        assertEquals(ACPublishFeed.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The publish screen is only checked for being started; the feed itself is posted straight
        // to Backend.
        publish("hello");
        // Posting this event is what makes the list reload.
        EventBus.getDefault().post(new PublishFeedEvent());
        // Row 1 must hold a real feed, one with a feed_id, rather than the empty-state row it
        // replaced.
        Backend.await(() -> list.dataList.size() == 2 && list.dataList.get(1).has("feed_id"));
        assertEquals("hello", text(1, R.id.tv_moments_text));
    }

    @Test
    public void likeThenUnlikeChangesTheCount() throws Exception {
        String amy = Backend.signUp("13900090005", "Amy");
        publish("run");
        Backend.signUp("13900090006", "Bob");
        open(amy, 2);
        // Bob likes Amy's feed; the count view then shows 1, and the row's data has its like flag
        // set.
        row(1).findViewById(R.id.ll_moments_like).performClick();
        Backend.await(() -> "1".equals(text(1, R.id.tv_moments_like)));
        assertEquals(1, list.dataList.get(1).optInt("like"));
        row(1).findViewById(R.id.ll_moments_like).performClick();
        // The second tap undoes the like; at a count of 0, the count view is hidden.
        Backend.await(() -> list.dataList.get(1).optInt("like_cnt") == 0);
        assertEquals(View.GONE, row(1).findViewById(R.id.tv_moments_like).getVisibility());
    }

    @Test
    public void ownerDeletesAFeedAndItIsGone() throws Exception {
        String amy = Backend.signUp("13900090007", "Amy");
        publish("keep");
        publish("drop");
        open(amy, 3);
        row(1).findViewById(R.id.ll_moments_report).performClick();
        // Amy owns the feed, so delete is the menu's first item.
        confirm("删除");
        Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest feed, "drop", was at row 1; removing it leaves the profile row and "keep".
        assertEquals(2, list.dataList.size());
        assertEquals("keep", text(1, R.id.tv_moments_text));
        // A reload from Backend still gives 2 rows, so the deletion reached the server and was not
        // only local.
        list.refresh();
        Backend.await(() -> !list.isLoading);
        assertEquals(2, list.dataList.size());
    }

    @Test
    public void othersReportAFeed() throws Exception {
        String amy = Backend.signUp("13900090008", "Amy");
        publish("spam");
        Backend.signUp("13900090009", "Bob");
        open(amy, 2);
        row(1).findViewById(R.id.ll_moments_report).performClick();
        // Bob is not the author, so the menu offers report instead.
        confirm("举报");
        Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareOpensTheShareSheetTitledWithTheAuthor() throws Exception {
        String amy = Backend.signUp("13900090010", "Amy");
        publish("share me");
        Backend.signUp("13900090015", "Bob");
        open(amy, 2);
        row(1).findViewById(R.id.ll_moments_share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The title is kept in private fields, read by reflection: shareDialog on BaseFeedList,
        // then title on the SharePopup.
        assertEquals("来自 Amy 的「闪瘦」", field(field(list, BaseFeedList.class, "shareDialog"), SharePopup.class, "title"));
    }

    @Test
    public void chatButtonOpensAChatWithTheMember() throws Exception {
        String amy = Backend.signUp("13900090011", "Amy");
        Backend.signUp("13900090012", "Bob");
        open(amy, 2);
        // The chat button sits on the profile row and opens a chat with the member's id and name.
        row(0).findViewById(R.id.iv_chat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ACEMChatRoom.class.getName(), chat.getComponent().getClassName());
        assertEquals(amy, chat.getStringExtra("userId"));
        assertEquals("Amy", chat.getStringExtra("chatName"));
    }

    @Test
    public void runFeedOpensTheRunRecord() throws Exception {
        String amy = Backend.signUp("13900090013", "Amy");
        // Adding a run alone gives Amy's page a feed at row 1, as the wait for 2 rows below shows,
        // so no publish call is needed.
        String run = Backend.post("/runInfo/addRunInfo", new JSONObject().put("token", Session.getToken())
                .put("startTime", 1700000000).put("endTime", 1700001800).put("mapType", "1").put("metre", "5000")
                .put("second", 1800).put("step", 6000).put("cal", "300").put("points", "[]")).getString("data");
        Backend.signUp("13900090014", "Bob");
        open(amy, 2);
        row(1).findViewById(R.id.ll_course).performClick();
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(ACRecordTab.class.getName(), record.getComponent().getClassName());
        assertEquals(run, ((RunRecord) record.getParcelableExtra("record")).id);
        // The record opens with share off; the default of true makes a missing extra fail the
        // check.
        assertEquals(false, record.getBooleanExtra("share", true));
    }

    private static void publish(String content) throws Exception {
        Backend.post("/Feed/PushFeed", new JSONObject().put("token", Session.getToken()).put("content", content));
    }

    private void open(String uid, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACMomentsList.class)
                .putExtra(LeanChatKeys.MEMBER_USERID_KEY, uid);
        page = Robolectric.buildActivity(ACMomentsList.class, intent).setup().get();
        // The fragment is found under its simple class name as tag.
        list = (FRMomentsList) page.getSupportFragmentManager().findFragmentByTag(FRMomentsList.class.getSimpleName());
        // Reaching the expected row count is how the test knows the first load from Backend is
        // done.
        Backend.await(() -> list.dataList.size() == rows);
    }

    /** Picks the only item of the feed menu, then confirms. */
    private static void confirm(String item) {
        // The item is asserted before clicking, so a menu offering the other action fails here;
        // the click opens a confirmation that becomes the latest dialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(item, menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared by that exact class, not inherited ones,
        // hence the explicit type for each lookup.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private View row(int position) {
        RecyclerView rv = list.getRecyclerView();
        // A tall exact size lets layout bind rows far down the list, such as position 21 in the
        // paging test, so the holder lookup does not return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
