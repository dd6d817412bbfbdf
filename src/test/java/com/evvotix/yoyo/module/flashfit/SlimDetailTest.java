/*
 * Opens ACSlimDetail for a slim item and checks its comments, both through the list UI and
 * directly through Backend's GetCommentInfo. row lays out the list and searches each row's whole
 * view tree with has for a TextView with exactly the given text. confirmAction runs a row's action
 * dialog: it picks the first item and confirms the dialog that follows. The detail field is set by
 * open, or directly in a test, and every lookup reads it.
 */
package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.flashfit.newslim.ACSlimDetail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A slim item with its comments (ACSlimDetail / FRSlimDetail): FF-16..18. */
@RunWith(RobolectricTestRunner.class)
public class SlimDetailTest {

    /** Lunch of day 1 of plan 99. */
    private static final String ITEM = "99012";
    /**
     * The screen under test; row and the view lookups in each test read it.
     */
    private Activity detail;

    @Before
    public void setUp() {
        Backend.start();
    }

    private void open() {
        // The item id travels in the comment_id extra.
        detail = Robolectric.buildActivity(ACSlimDetail.class, new Intent().putExtra("comment_id", ITEM)).setup().get();
    }

    /** The list's rows after a layout, as views. */
    private View row(String text) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // Fixed-size layout so that rows bound from newly loaded data become children before they
        // are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean has(View v, String text) {
        // Needs an exact match of the whole text, not a substring; the search recurses depth-first
        // through every nested ViewGroup.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray comments() throws Exception {
        // Posted without a token; last_comment_id 0 asks for the list from its start, oldest first
        // as the index-1 check below relies on.
        return Backend.post("/SlimSM/GetCommentInfo", new JSONObject().put("comment_id", ITEM).put("last_comment_id", "0"))
                .getJSONObject("data").getJSONArray("list");
    }

    /** Picks the only item of the action dialog, then confirms. */
    private void confirmAction(View report) {
        report.performClick();
        AlertDialog items = (AlertDialog) ShadowDialog.getLatestDialog();
        items.getListView().performItemClick(null, 0, 0);
        // Idling lets the confirmation dialog opened by the item click be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void itemWithCommentsReplyDeleteAndReport() throws Exception {
        // Bob comments through Backend, then Amy signs up, so the screen shows Bob's comment as
        // someone else's.
        Backend.signUp("13911000201", "Bob");
        Backend.post("/SlimSM/AddComment", new JSONObject().put("token", Session.getToken()).put("comment_id", ITEM)
                .put("content", "午餐不错"));
        Backend.signUp("13911000202", "Amy");
        open();
        Backend.await(() -> row("午餐不错") != null);
        assertEquals("详情", detail.getTitle().toString());
        // The item's own description is a row of the same list as the comments.
        assertTrue(row("米饭半碗、鸡胸肉一块、西兰花一份") != null);

        // Clicking a comment makes its author the reply target; sending hides the reply tip again.
        row("午餐不错").performClick();
        assertEquals("回复:Bob", ((TextView) detail.findViewById(R.id.ll_tip_reply_view).findViewById(R.id.tv_reply_name)).getText().toString());
        ((EditText) detail.findViewById(R.id.et_comment)).setText("谢谢");
        detail.findViewById(R.id.btn_send_text).performClick();
        Backend.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && row("谢谢") != null);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_tip_reply_view).getVisibility());
        // Index 1 is Amy's reply, listed after Bob's comment, and it records Bob as the reply
        // target.
        JSONObject mine = comments().getJSONObject(1);
        assertEquals("谢谢", mine.getString("comment_content"));
        assertEquals("Bob", mine.getJSONObject("reply_comment").getString("nick"));

        // On Amy's own reply the action deletes it, bringing the count back to 1; on Bob's comment
        // the same action reports.
        confirmAction(row("谢谢").findViewById(R.id.tv_moments_report));
        Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row("谢谢") == null);
        assertEquals(1, comments().length());

        confirmAction(row("午餐不错").findViewById(R.id.tv_moments_report));
        Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void itemWithoutCommentsShowsTheEmptyRow() throws Exception {
        // Item 99013 has no comments, so the list shows only the empty-state row.
        detail = Robolectric.buildActivity(ACSlimDetail.class, new Intent().putExtra("comment_id", "99013")).setup().get();
        Backend.await(() -> row("还没有评论哦") != null);
        // Without a comment_id the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ACSlimDetail.class).setup().get().isFinishing());
    }
}
