/*
 * Exercises messaging against the local backend and the chat client: connecting when the app
 * starts, sending a chat message and finding it unread in the receiver's message list beside a
 * comment notice, and searching users by uid. Backend.signUp leaves Session holding the newest
 * token, so account captures uid and token together right after each sign-up. actAs later switches
 * the app settings and the chat login to a chosen account. setUp logs the chat client out so no
 * login carries over between tests.
 */
package com.evvotix.yoyo.module.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.hyphenate.chat.EMClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ACMsgTest {

    @Before
    public void setUp() {
        Backend.start();
        // Clears any chat login left by an earlier test; Backend.NO_REPLY is passed as the
        // callback, so nothing waits on the result.
        EMClient.getInstance().logout(true, Backend.NO_REPLY);
    }

    /** Makes the app and the chat client act as this account (uid, token). */
    private static void actAs(String[] account, String nick) throws Exception {
        // Token, uid and nickname are stored before the chat login so that screens opened
        // afterwards all act as this account.
        Session.setToken(account[1]);
        AppSettings.setUserId(account[0]);
        AppSettings.setNickName(nick);
        Backend.chatAs(account[0], account[1]);
    }

    private static String[] account(String mobile, String nick) throws Exception {
        // Array elements are evaluated left to right, so getToken runs after signUp and reads the
        // token that sign-up just stored.
        return new String[]{Backend.signUp(mobile, nick), Session.getToken()};
    }

    @Test
    public void mainConnectsTheChatAndTheServerWelcomesTheUser() throws Exception {
        String uid = Backend.signUp("13900140001", "Amy");
        // Only building ACMain is needed; the chat login happens during its setup.
        Robolectric.buildActivity(ACMain.class).setup();
        // Being connected is not enough: the test also waits for conversation 11111 to exist
        // before reading it.
        Backend.await(() -> EMClient.getInstance().isConnected()
                && EMClient.getInstance().chatManager().getConversation("11111") != null);
        assertEquals(uid, EMClient.getInstance().getCurrentUser());
        // That conversation must hold exactly one unread message.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("11111").getUnreadMsgCount());
    }

    @Test
    public void hiFromTheChatRoomShowsUnreadInTheOthersConversations() throws Exception {
        String[] bob = account("13900140002", "Bob");
        String[] ann = account("13900140003", "Ann");
        actAs(ann, "Ann");
        // The sender opens the chat room toward the receiver's uid.
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ACEMChatRoom.class).putExtra("userId", bob[0]);
        ACEMChatRoom room = Robolectric.buildActivity(ACEMChatRoom.class, chat).setup().get();
        ViewGroup screen = (ViewGroup) room.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // getToNick fills asynchronously; the title, the fragment view's first child, is read only
        // after it matches.
        Backend.await(() -> "Bob".equals(room.getToNick()));
        assertEquals("Bob", ((TextView) screen.getChildAt(0)).getText().toString());
        // The input bar is the fragment view's third child: its first child is the text field, its
        // second the send button.
        ViewGroup input = (ViewGroup) screen.getChildAt(2);
        ((EditText) input.getChildAt(0)).setText("hi");
        input.getChildAt(1).performClick();
        // The sent message carries a JSON ext_uinfo attribute whose to_nick must be the receiver's
        // nick.
        String sent = EMClient.getInstance().chatManager().getConversation(bob[0]).getLastMessage()
                .getStringAttribute("ext_uinfo", "");
        assertEquals("Bob", new JSONObject(sent).getString("to_nick"));

        // The inner post creates a feed as the receiver and returns its id in data; the outer post
        // comments on it as the sender, which gives the receiver one notice.
        Backend.post("/Feed/CommentFeed", new JSONObject().put("token", ann[1]).put("comment", "nice")
                .put("feed_id", Backend.post("/Feed/PushFeed", new JSONObject().put("token", bob[1]).put("content", "run"))
                        .getString("data")));
        // Switches to the receiver before ACMsg is built, so the list and the notice count load
        // for that account.
        actAs(bob, "Bob");
        ActivityController<ACMsg> msgScreen = Robolectric.buildActivity(ACMsg.class).setup();
        ACMsg msg = msgScreen.get();
        ListView list = (ListView) msg.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        TextView notices = (TextView) msg.findViewById(R.id.msg_notify_count);
        // The badge becomes visible once the count loads; 1 matches the single comment.
        Backend.await(() -> notices.getVisibility() == View.VISIBLE);
        assertEquals("1", notices.getText().toString());
        // The list holds two rows and the test inspects the one at position 1.
        assertEquals(2, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        // In the row, the first child's second child is the unread badge, and the row's second
        // child holds the last message text.
        TextView unread = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
        assertEquals("hi", ((TextView) row.getChildAt(1)).getText().toString());
        // Tapping the row must open the chat room with the sender's uid as userId and the sender's
        // nick as chatName.
        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(msg).getNextStartedActivity();
        assertEquals(ACEMChatRoom.class.getName(), opened.getComponent().getClassName());
        assertEquals(ann[0], opened.getStringExtra("userId"));
        assertEquals("Ann", opened.getStringExtra("chatName"));

        // Fetches the receiver's message list on the server, then pauses and resumes the screen so
        // it reloads; the badge must then be GONE.
        Backend.post("/Message/getMsgList", new JSONObject().put("token", bob[1]));
        msgScreen.pause().resume();
        Backend.await(() -> notices.getVisibility() == View.GONE);
    }

    @Test
    public void searchByNumberFindsTheUser() throws Exception {
        // A second account exists as well, yet searching the first one's uid must return exactly
        // one row.
        String[] cat = account("13900140004", "Cat");
        account("13900140005", "Dan");
        ACSearch search = Robolectric.buildActivity(ACSearch.class).setup().get();
        EditText text = (EditText) search.findViewById(R.id.et_text);
        text.setText(cat[0]);
        // Starts the search as the keyboard's search key would.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView result = (ListView) search.findViewById(R.id.list_yoyoxm);
        // The adapter may still be null before results arrive, hence the null check.
        Backend.await(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
        View row = result.getAdapter().getView(0, null, result);
        assertEquals("Cat", ((TextView) row.findViewById(R.id.item_msg_nick)).getText().toString());
        // Tapping the result opens that member's moments with the uid under MEMBER_USERID_KEY.
        result.performItemClick(row, 0, 0);
        Intent member = shadowOf(search).getNextStartedActivity();
        assertEquals(ACMomentsList.class.getName(), member.getComponent().getClassName());
        assertEquals(cat[0], member.getStringExtra(LeanChatKeys.MEMBER_USERID_KEY));
    }
}
