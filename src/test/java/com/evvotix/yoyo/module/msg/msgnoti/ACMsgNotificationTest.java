/*
 * Covers the comment-notice screen. Comments and replies on a user's feed and on a plan item show
 * up as notices, and tapping a notice opens the feed or plan it belongs to. Replying from a notice
 * posts a comment that quotes the noticed one, and flinging past the first page loads more
 * notices. Data is seeded by posting straight to the backend with each account's token, and the
 * account that should see the notices must hold Session before open builds the screen. row
 * measures and lays out the RecyclerView so the asked position has a view holder, and reply drives
 * the editor that a row's reply icon starts.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.SharedPrefsCache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACMsgNotificationTest {

    /** Lunch of day 3 of the "快速减脂" plan (hero 91). */
    private static final String PLAN_ITEM = "91032";

    @Before
    public void setUp() {
        Backend.start();
    }

    private static String comment(String token, String feedId, String text) throws Exception {
        // Posts as the token's owner and returns the posted text.
        Backend.post("/Feed/CommentFeed", new JSONObject().put("token", token).put("feed_id", feedId).put("comment", text));
        return text;
    }

    private static FRMsgNotification open() {
        ACMsgNotification page = Robolectric.buildActivity(ACMsgNotification.class).setup().get();
        // The notice list is the fragment in R.id.container of ACMsgNotification.
        return (FRMsgNotification) page.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View row(FRMsgNotification list, int position) {
        RecyclerView rv = list.getRecyclerView();
        // A large exact size (1080 by 50000) gives the RecyclerView room to bind every row of a
        // loaded page, so the holder lookup for the asked position is not null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 50000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void commentShowsInTheNoticesAndTheReplyReachesTheFeed() throws Exception {
        String bob = Backend.signUp("13900140101", "Bob");
        String bobToken = Session.getToken();
        // PushFeed returns the new feed's id as data.
        String feedId = Backend.post("/Feed/PushFeed", new JSONObject().put("token", bobToken).put("content", "run"))
                .getString("data");
        String ann = Backend.signUp("13900140102", "Ann");
        // Session now holds the commenter's token from the latest sign-up.
        comment(Session.getToken(), feedId, "nice");
        // Switches back to the feed owner so the screen loads the owner's notices.
        Session.setToken(bobToken);
        AppSettings.setUserId(bob);

        FRMsgNotification list = open();
        // dataList fills asynchronously; one comment gives one notice.
        Backend.await(() -> list.dataList.size() == 1);
        View first = row(list, 0);
        assertEquals("Ann", ((TextView) first.findViewById(R.id.tv_moments_name)).getText().toString());
        assertEquals("评论了你:nice", ((TextView) first.findViewById(R.id.tv_comment_content)).getText().toString());
        // Once the notices have loaded, the cached msgCount must read "0".
        assertEquals("0", SharedPrefsCache.getInstance(RuntimeEnvironment.getApplication()).getBaseString("msgCount", ""));
        first.findViewById(R.id.iv_reply_icon).performClick();
        // The reply icon starts the editor with the commenter's uid in the uid extra.
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(ann, intent.getStringExtra("uid"));

        // The editor is built from that same intent, so it gets every extra the row put in it.
        ACSendMsgNoti reply = Robolectric.buildActivity(ACSendMsgNoti.class, intent).setup().get();
        ((EditText) reply.findViewById(R.id.ed_feed_reply)).setText("thanks");
        // Sending is a toolbar menu action.
        shadowOf(reply).clickMenuItem(R.id.action_ok);
        Backend.await(reply::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        JSONArray comments = Backend.post("/Feed/GetFeedInfo", new JSONObject().put("token", bobToken)
                .put("feed_id", feedId)).getJSONObject("data").getJSONArray("comment");
        // Index 0 is the original comment and index 1 the reply, whose reply_comment quotes the
        // original.
        assertEquals("thanks", comments.getJSONObject(1).getString("comment_content"));
        assertEquals("nice", comments.getJSONObject(1).getJSONObject("reply_comment").getString("comment_content"));
    }

    @Test
    public void repliesToAFeedReplyAndToAPlanReplyLandOnTheFeedAndThePlan() throws Exception {
        Backend.signUp("13900140105", "Bob");
        String bobToken = Session.getToken();
        String feedId = Backend.post("/Feed/PushFeed", new JSONObject().put("token", bobToken).put("content", "run"))
                .getString("data");
        Backend.signUp("13900140106", "Ann");
        comment(Session.getToken(), feedId, "nice");
        // The commenter also comments on the plan item, so the owner has a plan comment to reply
        // to.
        Backend.post("/SlimSM/AddComment", new JSONObject().put("token", Session.getToken()).put("comment_id", PLAN_ITEM)
                .put("content", "tasty"));
        // reply_cmt_id points at the feed's first comment, the commenter's.
        Backend.post("/Feed/CommentFeed", new JSONObject().put("token", bobToken).put("feed_id", feedId)
                .put("comment", "thanks").put("reply_cmt_id", feedComments(feedId).getJSONObject(0).getString("id")));
        // The plan reply likewise points at the first plan comment's id.
        Backend.post("/SlimSM/AddComment", new JSONObject().put("token", bobToken).put("comment_id", PLAN_ITEM)
                .put("content", "agreed").put("reply_cmt_id", planComments().getJSONObject(0).getString("id")));

        // There is no switch back to the owner: Session still holds the commenter's token from the
        // last sign-up, so these notices are the two replies the commenter received.
        FRMsgNotification list = open();
        Backend.await(() -> list.dataList.size() == 2);
        // Newest first: the plan reply, sent last, is row 0, and the feed reply is row 1.
        assertEquals("回复了你:agreed", ((TextView) row(list, 0).findViewById(R.id.tv_comment_content)).getText().toString());
        row(list, 0).findViewById(R.id.tv_comment_content).performClick();
        // A plan notice opens its target with comment_id; a feed notice carries feed_id instead.
        assertEquals(PLAN_ITEM, shadowOf(list.getActivity()).getNextStartedActivity().getStringExtra("comment_id"));
        reply(list, 0, "on the plan");
        // Plan comments are now the commenter's, the owner's reply, and this reply at index 2,
        // which quotes the owner's reply.
        assertEquals("agreed", planComments().getJSONObject(2).getJSONObject("reply_comment").getString("comment_content"));

        assertEquals("回复了你:thanks", ((TextView) row(list, 1).findViewById(R.id.tv_comment_content)).getText().toString());
        row(list, 1).findViewById(R.id.tv_comment_content).performClick();
        assertEquals(feedId, shadowOf(list.getActivity()).getNextStartedActivity().getStringExtra("feed_id"));
        reply(list, 1, "on the feed");
        // The feed follows the same pattern: the third comment quotes the owner's reply.
        assertEquals("thanks", feedComments(feedId).getJSONObject(2).getJSONObject("reply_comment").getString("comment_content"));
    }

    /** Taps the row's reply icon and sends the text from the editor it opens. */
    private static void reply(FRMsgNotification list, int position, String text) {
        row(list, position).findViewById(R.id.iv_reply_icon).performClick();
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        ACSendMsgNoti reply = Robolectric.buildActivity(ACSendMsgNoti.class, intent).setup().get();
        ((EditText) reply.findViewById(R.id.ed_feed_reply)).setText(text);
        shadowOf(reply).clickMenuItem(R.id.action_ok);
        Backend.await(reply::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }

    private static JSONArray feedComments(String feedId) throws Exception {
        // No token is sent; the index checks rely on comments coming back oldest first.
        return Backend.post("/Feed/GetFeedInfo", new JSONObject().put("feed_id", feedId)).getJSONObject("data")
                .getJSONArray("comment");
    }

    private static JSONArray planComments() throws Exception {
        return Backend.post("/SlimSM/GetCommentInfo", new JSONObject().put("comment_id", PLAN_ITEM)).getJSONObject("data")
                .getJSONArray("list");
    }

    @Test
    public void moreNoticesLoadAfterTheFirstPage() throws Exception {
        String bob = Backend.signUp("13900140103", "Bob");
        String bobToken = Session.getToken();
        String feedId = Backend.post("/Feed/PushFeed", new JSONObject().put("token", bobToken).put("content", "run"))
                .getString("data");
        Backend.signUp("13900140104", "Ann");
        // 22 comments: two more than the 20 the screen loads at first.
        for (int i = 1; i <= 22; i++) {
            comment(Session.getToken(), feedId, "c" + i);
        }
        Session.setToken(bobToken);
        AppSettings.setUserId(bob);

        FRMsgNotification list = open();
        Backend.await(() -> list.dataList.size() == 20);
        // Lays out the first page before the fling.
        row(list, 19);
        // Flinging toward the end must request the next page.
        list.getRecyclerView().fling(0, 20000);
        Backend.await(() -> list.dataList.size() == 22);
        // Newest first, so the oldest comment, c1, ends up last at position 21.
        assertEquals("评论了你:c1", ((TextView) row(list, 21).findViewById(R.id.tv_comment_content)).getText().toString());
    }
}
