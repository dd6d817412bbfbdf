/*
 * Exercises the hero feed, publishing, image preview and video screens under Robolectric against
 * the Backend test server. Each test signs up, optionally joins a course with join, opens a screen
 * with open, then clicks views and waits with Backend.await until the asynchronous UI has caught
 * up. open records the screen in the shared activity field, and list, row and started all read
 * that field, so they always act on the most recently opened screen. row redoes a full layout on
 * every call, so each lookup sees the adapter's latest data.
 */
package com.evvotix.yoyo.module.flashfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedList;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.feed.ACSysFeedList;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishFeed;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishImageDetail;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The hero feed, publishing, image preview and video (FF-19..27). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Set only by open; list, row and started read it, so they must come after an open call and
     * refer to the last screen opened.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Runs before every test, so the server exists before any sign-up, post or screen below
        // talks to it.
        Backend.start();
    }

    /**
     * Posts with Session's current token, so it must follow a sign-up; the user who signed up last
     * is the one who joins course hero.
     */
    private static void join(String hero) throws Exception {
        Backend.post("/Course/partCourse", new JSONObject().put("token", Session.getToken()).put("course_id", hero)
                .put("is_join", "1"));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass changes the passed intent in place, so an intent taken from started can be
        // handed straight back in, as the system-list step does. setup drives the screen through
        // create, start and resume before it is stored.
        T a = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        activity = a;
        return a;
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Measures and lays out the list at a fixed 1080 by 20000 pixels so that rows bound from
        // newly loaded data become children; without this pass getChildCount may not reflect what
        // the adapter holds.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The feed row (position 1 and on; 0 is the top card) whose text or course name is shown, or null. */
    private View row(String text) {
        RecyclerView list = list();
        for (int i = 1; i < list.getChildCount(); i++) {
            // Both ids are tried, so plain posts (moment text) and course entries such as a run
            // record (course name) are found by the same lookup; isShown makes a hidden view's
            // text never count as a match.
            for (int id : new int[]{R.id.tv_moments_text, R.id.tv_course_name}) {
                TextView content = (TextView) list.getChildAt(i).findViewById(id);
                if (content != null && content.isShown() && text.equals(content.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private Intent started(Class<?> type) {
        // Each call consumes one started intent, so calls must follow launch order; if nothing was
        // started, i is null and the check ends in a NullPointerException rather than an assertion
        // failure.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Picks the only item of the row's menu dialog, then confirms. */
    private void confirmMenu(View button) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Idling runs the work queued by the item click, so the next getLatestDialog returns the
        // confirmation dialog it opens rather than the list dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void publishedPhotoComesFirstThenLikeAndDelete() throws Exception {
        // Amy publishes a photo post in course 90, finds it first in the feed, opens its image,
        // likes it, then deletes it and checks the deletion survives a reload.
        Backend.signUp("13911000301", "Amy");
        join("90");
        // A real 40 by 40 PNG in the cache directory gives the picker result an existing file path
        // to upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meal.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ACPublishFeed publish = open(ACPublishFeed.class, new Intent());
        ((EditText) publish.findViewById(R.id.ed_feed)).setText("第一天打卡");
        publish.findViewById(R.id.chose_photo).performClick();
        // The photo button starts the picker for a result; the test plays the picker and answers
        // with a photos array holding the file's path.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals("com.evvotix.yoyo.ACTION_PICK", pick.getAction());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", new String[]{photo.getPath()}));
        shadowOf(publish).clickMenuItem(R.id.action_gotoday);
        // The submit menu item posts asynchronously; the screen finishing is the signal that the
        // upload completed.
        Backend.await(() -> publish.isFinishing());
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        open(ACFeedList.class, new Intent().putExtra("hero_id", "90"));
        Backend.await(() -> row("第一天打卡") != null);
        // Comparing with child 1 checks the new post is the first row right after the top card.
        assertEquals(row("第一天打卡"), list().getChildAt(1));
        row("第一天打卡").findViewById(R.id.iv_moments_photo).performClick();
        String thumb = started(ACPublishImageDetail.class).getStringExtra("image_url");
        try (InputStream in = new URL(thumb).openStream()) {
            // 0x89 is the first byte of the PNG signature, so the URL handed to the image screen
            // serves back the uploaded file.
            assertEquals(0x89, in.read());
        }

        row("第一天打卡").findViewById(R.id.ll_moments_like).performClick();
        Backend.await(() -> "1".equals(((TextView) row("第一天打卡").findViewById(R.id.tv_moments_like)).getText().toString()));
        // On the user's own post the report button's single action is delete, which the toast and
        // the vanished row confirm.
        confirmMenu(row("第一天打卡").findViewById(R.id.ll_moments_report));
        Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row("第一天打卡") == null);
        open(ACFeedList.class, new Intent().putExtra("hero_id", "90"));
        // Waiting for children first means a null row below reflects loaded data and not a list
        // that is still empty.
        Backend.await(() -> list().getChildCount() > 0);
        assertNull(row("第一天打卡"));
    }

    @Test
    public void othersFeedsShareReportOpenAndSystemList() throws Exception {
        // Bob records a run and posts text in course 100, then Amy signs up, so the feed is seen
        // by someone other than the author.
        Backend.signUp("13911000302", "Bob");
        join("100");
        // 1500 metres over 600 seconds (endTime minus startTime); the feed later shows this run as
        // a row reading 1.50 km.
        Backend.post("/runInfo/addRunInfo", new JSONObject().put("token", Session.getToken()).put("startTime", 1700000000)
                .put("endTime", 1700000600).put("metre", "1500").put("second", "600").put("mapType", "2"));
        Backend.post("/Feed/PushFeed", new JSONObject().put("token", Session.getToken()).put("content", "跑完了").put("thumb", ""));
        Backend.signUp("13911000303", "Amy");
        open(ACFeedList.class, new Intent().putExtra("hero_id", "100").putExtra("reset", 0));
        Backend.await(() -> row("跑完了") != null && row("跑了1.50公里") != null);
        // Position 0 is the top card, whose player-count text is checked by prefix only.
        assertTrue(((TextView) list().getChildAt(0).findViewById(R.id.tv_players_cnt)).getText().toString().startsWith("今天有"));

        row("跑了1.50公里").findViewById(R.id.ll_course).performClick();
        // The run row's course area opens ACRecordTab with flag 4.
        assertEquals(4, started(ACRecordTab.class).getIntExtra("flag", 0));
        row("跑完了").findViewById(R.id.ll_moments_share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // On another user's post the same report button reports instead of deleting, as the toast
        // shows.
        confirmMenu(row("跑完了").findViewById(R.id.ll_moments_report));
        Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // Clicking the top card opens ACSysFeedList for the same hero.
        list().getChildAt(0).findViewById(R.id.ll_top_feed_view).performClick();
        Intent sys = started(ACSysFeedList.class);
        assertEquals("100", sys.getStringExtra("hero_id"));
        open(ACSysFeedList.class, sys);
        Backend.await(() -> list().getChildCount() > 0);
        // The user's post does not appear in the system list.
        assertNull(row("跑完了"));
    }

    @Test
    public void previewDeletesTheChosenPhoto() {
        // A local file path shows the delete button; choosing the dialog's first item returns
        // RESULT_PHOTO_DELETED and finishes. An http URL hides the button.
        ACPublishImageDetail preview = open(ACPublishImageDetail.class, new Intent().putExtra("image_url", "/sdcard/a.jpg"));
        preview.findViewById(R.id.iv_delete).performClick();
        // Idling lets the dialog opened by the delete click be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(ACPublishFeed.RESULT_PHOTO_DELETED, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());
        assertEquals(View.GONE, open(ACPublishImageDetail.class, new Intent().putExtra("image_url", "http://x/a.jpg"))
                .findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void videoPlaysTheGivenUrl() {
        ACFeedVideoPlay play = open(ACFeedVideoPlay.class, new Intent().putExtra("video_url", "http://example.invalid/v.mp4")
                .putExtra("thumb_url", "http://example.invalid/v.png"));
        VideoView video = (VideoView) play.findViewById(R.id.video_view);
        assertEquals(Uri.parse("http://example.invalid/v.mp4").toString(), shadowOf(video).getVideoURIString());
        // The given URL is set on the VideoView and playback has started by the end of setup.
        assertTrue(video.isPlaying());
    }
}
