/*
 * Exercises the shared list fragment base through two subclasses: paging on the message
 * notification list and the error and empty states on the card list. Accounts, feeds and comments
 * are created directly on the local backend. The fragment then loads over the network, and the
 * tests idle the main looper until the adapter count matches. As these tests expect it, a page
 * holds twenty items, newest first, and scrolling to the bottom loads the next page.
 */
package com.evvotix.yoyo.common.base.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification;
import com.evvotix.yoyo.module.msg.msgnoti.FRMsgNotification;
import com.evvotix.yoyo.module.tutorial.cardType.fragment.FRCardType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseFRListTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void loadsTheFirstPageThenMoreAtTheBottom() throws Exception {
        // The fan's token is kept for commenting, while the star stays logged in, so the
        // notification list shows the comments the star receives.
        Backend.signUp("13900001601", "fan");
        String fan = Session.getToken();
        Backend.signUp("13900001602", "star");
        String feed = Backend.post("/Feed/PushFeed", new JSONObject().put("token", Session.getToken())
                .put("content", "hi")).getString("data");
        // Twenty-five comments, c0 to c24, make one full page of 20 plus 5 more.
        comment(fan, feed, 0, 25);
        ACMsgNotification host = Robolectric.buildActivity(ACMsgNotification.class).setup().get();
        final FRMsgNotification list = (FRMsgNotification) host.getSupportFragmentManager()
                .findFragmentByTag(FRMsgNotification.class.getSimpleName());
        Backend.await(() -> list.adapter.getItemCount() == 20);
        RecyclerView recycler = list.getRecyclerView();
        // A long fling reaches the bottom; idling three seconds lets the scroll settle and trigger
        // the next page load.
        recycler.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.await(() -> list.adapter.getItemCount() == 25);
        // Newest first: the first page holds c24 down to c5, so index 19 is c5, and the second
        // page ends with c0 at index 24.
        assertEquals("c5", list.dataList.get(19).optString("commContent"));
        assertEquals("c0", list.dataList.get(24).optString("commContent"));
    }

    @Test
    public void aFullPageAfterAShortOneBringsPagingBack() throws Exception {
        Backend.signUp("13900001604", "fan");
        String fan = Session.getToken();
        Backend.signUp("13900001605", "star");
        String feed = Backend.post("/Feed/PushFeed", new JSONObject().put("token", Session.getToken())
                .put("content", "hi")).getString("data");
        // A first load of 3, fewer than a page, is the short page. After 25 more comments, refresh
        // must load a full 20, and scrolling must then fetch the remaining 8, for 28 in total.
        comment(fan, feed, 0, 3);
        ACMsgNotification host = Robolectric.buildActivity(ACMsgNotification.class).setup().get();
        final FRMsgNotification list = (FRMsgNotification) host.getSupportFragmentManager()
                .findFragmentByTag(FRMsgNotification.class.getSimpleName());
        Backend.await(() -> list.adapter.getItemCount() == 3);
        comment(fan, feed, 3, 28);
        list.refresh();
        Backend.await(() -> list.adapter.getItemCount() == 20);
        list.getRecyclerView().fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.await(() -> list.adapter.getItemCount() == 28);
    }

    /**
     * Posts comments c<from> up to c<to - 1> as the given token's user, one request each; to is
     * exclusive.
     */
    private static void comment(String token, String feed, int from, int to) throws Exception {
        for (int i = from; i < to; i++) {
            Backend.post("/Feed/CommentFeed", new JSONObject().put("token", token).put("feed_id", feed)
                    .put("comment", "c" + i));
        }
    }

    @Test
    public void anEmptyListShowsTheNetworkErrorOrTheEmptyHint() throws Exception {
        Backend.signUp("13900001603", "newbie");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the first load must show the network error; the original info is
        // kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A plain base activity hosts the fragment, added by hand to the content view;
        // executePendingTransactions makes the fragment's view exist before findViewById.
        BaseACCompat host = Robolectric.buildActivity(BaseACCompat.class).setup().get();
        final FRCardType list = FRCardType.newInstance("myCourse");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        final TextView title = (TextView) list.getView().findViewById(R.id.error_title);
        Backend.await(() -> "网络连接出错".equals(title.getText().toString()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, refresh reaches the server, and a newly signed-up account gets an
        // empty list, so the same title view switches to the empty hint.
        list.refresh();
        Backend.await(() -> "暂时还没有哦".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.empty_view).getVisibility());
    }
}
