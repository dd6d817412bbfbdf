/*
 * Tests the feed detail screen: the feed at the top and its comments below. It covers commenting,
 * replying, deleting, reporting, and opening member and image pages. amysFeed sets up Amy's feed
 * with one comment and may switch to a second user. open starts the activity for that feed and
 * waits until the fragment's dataList reaches the expected size. The fields page, detail, amy and
 * feed are shared by these helpers, so amysFeed must run before comment and open. Rows are read by
 * adapter position: the feed at 0 and the comments from 2 on, in posting order.
 */
package com.evvotix.yoyo.module.mine.moments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishImageDetail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACMomentsDetailTest {

    /**
     * Set by open and read by row, text and the waits.
     */
    private ACMomentsDetail page;
    private FRMomentsDetail detail;
    /**
     * Amy's user id and feed id, set by amysFeed and used by comment and open.
     */
    private String amy;
    private String feed;

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /** Amy's feed "morning run" with one comment by Amy; then the app is logged in as mobile/nick, when given. */
    private void amysFeed(String amyMobile, String mobile, String nick) throws Exception {
        amy = Backend.signUp(amyMobile, "Amy");
        feed = Backend.post("/Feed/PushFeed", new JSONObject().put("token", Session.getToken()).put("content", "morning run")
                .put("thumb", "http://127.0.0.1/p.jpg")).getString("data");
        comment("thanks all");
        // A null mobile leaves Amy logged in, which makes her the owner for the actions that
        // follow.
        if (mobile != null) {
            Backend.signUp(mobile, nick);
        }
    }

    @Test
    public void detailShowsTheFeedThenItsComments() throws Exception {
        amysFeed("13900091001", "13900091002", "Bob");
        // Posted with Bob's token, so this second comment shows Bob's name.
        comment("well done");
        // 4 rows: the feed at 0, a row at 1, and the two comments at 2 and 3.
        open(4);
        assertEquals("Amy", text(0, R.id.tv_moments_name));
        assertEquals("morning run", text(0, R.id.tv_moments_text));
        assertEquals("thanks all", text(2, R.id.tv_comment_content));
        assertEquals("Bob", text(3, R.id.tv_moments_name));
        assertEquals("well done", text(3, R.id.tv_comment_content));
    }

    @Test
    public void commentThenReplyShowInTheDetail() throws Exception {
        amysFeed("13900091003", "13900091004", "Bob");
        // 3 rows here, since only Amy's comment exists yet.
        open(3);
        EditText input = (EditText) page.findViewById(R.id.et_comment);
        input.setText("nice");
        page.findViewById(R.id.btn_send_text).performClick();
        // Sending goes through Backend, so the test waits for the fourth row before checking the
        // toast, the cleared input and the new comment.
        Backend.await(() -> detail.dataList.size() == 4);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertEquals("nice", text(3, R.id.tv_comment_content));

        // Tapping Amy's comment makes the next send a reply to her, named in the reply tip.
        row(2).performClick();
        assertEquals("回复:Amy", ((TextView) page.findViewById(R.id.ll_tip_reply_view).findViewById(R.id.tv_reply_name)).getText().toString());
        input.setText("you too");
        page.findViewById(R.id.btn_send_text).performClick();
        Backend.await(() -> detail.dataList.size() == 5);
        assertEquals("you too", text(4, R.id.tv_comment_content));
        // The reply row quotes the replied-to comment as author:text, and the tip is hidden again
        // after sending.
        assertEquals(View.VISIBLE, row(4).findViewById(R.id.ll_reply_view).getVisibility());
        assertEquals("Amy:thanks all", text(4, R.id.tv_reply_content));
        assertEquals(View.GONE, page.findViewById(R.id.ll_tip_reply_view).getVisibility());
    }

    @Test
    public void ownCommentIsDeletedOthersIsReported() throws Exception {
        amysFeed("13900091005", "13900091006", "Bob");
        // Bob is logged in, so "oops" is his own comment at row 3, while row 2 belongs to Amy.
        comment("oops");
        open(4);
        row(3).findViewById(R.id.tv_moments_report).performClick();
        // Bob's own comment offers delete as the menu's first item.
        confirm("删除");
        // Waits for loading to end as well as for the count, so the text check sees the reloaded
        // list.
        Backend.await(() -> detail.dataList.size() == 3 && !detail.isLoading);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("thanks all", text(2, R.id.tv_comment_content));

        row(2).findViewById(R.id.tv_moments_report).performClick();
        // On Amy's comment, the first item is report instead.
        confirm("举报");
        Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownerDeletingTheFeedClosesTheDetail() throws Exception {
        // With no second user, Amy deletes her own feed from its menu at row 0.
        amysFeed("13900091007", null, null);
        open(3);
        row(0).findViewById(R.id.ll_moments_report).performClick();
        confirm("删除");
        Backend.await(() -> page.isFinishing());
    }

    @Test
    public void avatarsOpenMemberPagesAndThePhotoItsImage() throws Exception {
        amysFeed("13900091008", "13900091009", "Bob");
        open(3);
        // The avatar on Amy's comment opens the member page for Amy's id.
        row(2).findViewById(R.id.iv_moments_comment_image).performClick();
        Intent member = shadowOf(page).getNextStartedActivity();
        assertEquals(ACMomentsList.class.getName(), member.getComponent().getClassName());
        assertEquals(amy, member.getStringExtra(LeanChatKeys.MEMBER_USERID_KEY));
        row(0).findViewById(R.id.iv_moments_image).performClick();
        assertEquals(amy, shadowOf(page).getNextStartedActivity().getStringExtra(LeanChatKeys.MEMBER_USERID_KEY));
        // The photo opens the image detail with the thumb URL given when the feed was pushed.
        row(0).findViewById(R.id.iv_moments_photo).performClick();
        Intent image = shadowOf(page).getNextStartedActivity();
        assertEquals(ACPublishImageDetail.class.getName(), image.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p.jpg", image.getStringExtra("image_url"));
    }

    /** A comment on the feed by the logged-in user. */
    private void comment(String text) throws Exception {
        Backend.post("/Feed/CommentFeed", new JSONObject().put("token", Session.getToken()).put("feed_id", feed)
                .put("comment", text));
    }

    private void open(int rows) {
        // feed and amy must already be set by amysFeed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACMomentsDetail.class)
                .putExtra("feed_id", feed).putExtra("uid", amy);
        page = Robolectric.buildActivity(ACMomentsDetail.class, intent).setup().get();
        // The fragment is looked up by its simple class name, the tag it is expected to be added
        // under.
        detail = (FRMomentsDetail) page.getSupportFragmentManager().findFragmentByTag(FRMomentsDetail.class.getSimpleName());
        // The list loads from Backend, so reaching the expected size marks the end of the first
        // load.
        Backend.await(() -> detail.dataList.size() == rows);
    }

    /**
     * Checks that the expected action is the menu's first item and picks it. It then presses the
     * positive button of the confirmation the pick opens, which is by then the latest dialog.
     */
    private static void confirm(String item) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(item, menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private View row(int position) {
        RecyclerView rv = detail.getRecyclerView();
        // Measuring and laying out at a fixed 1080 by 20000 px gives room for every row.
        // findViewHolderForAdapterPosition then finds a bound holder instead of null for positions
        // that would otherwise be off screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * row lays the list out again on each call, so the text reflects the current data after any
     * update.
     */
    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
