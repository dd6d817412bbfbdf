/*
 * Covers the wallet screen: binding and rebinding a payout account, withdrawal checks, the
 * balance-detail list, and replies arriving after the screen is destroyed. Balance comes from
 * earnAndBind, which records a 5 km run and claims its share bonus, and every test waits through
 * open until the balance text is shown. The fake server is locked in synchronized blocks to hold
 * its replies back while activities are torn down.
 */
package com.evvotix.yoyo.module.mine;

import static com.evvotix.yoyo.module.mine.FRMineTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ACMyPurseTest {

    /**
     * Kept so tests can lock it and delay the server's answers.
     */
    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void bindAnAlipayAccountThenChangeIt() throws Exception {
        Backend.signUp("13900080601", "Kim");
        // A newly signed-up user's balance shows as 0.00.
        ACMyPurse purse = open("0.00");
        tap(purse.findViewById(R.id.ll_cash_click));
        bind(purse, "kim@pay.example", "Kim Li");

        ACMyPurse later = open("0.00");
        // bindType is 1 once an account is bound.
        assertEquals(1, later.bindType);
        tap(later.findViewById(R.id.ll_cash_click));
        // tv_update reopens the bind form for the already bound account.
        tap(later.findViewById(R.id.tv_update));
        bind(later, "kim2@pay.example", "Kim Li");
        // The server must now hold the second account.
        assertEquals("kim2@pay.example", Backend.post("/UserBind/UserBindInfo",
                new JSONObject().put("token", Session.getToken())).getJSONObject("data").getString("user_acc"));
    }

    @Test
    public void withdrawingMoreThanTheBalanceIsRefusedAndWithinItGoesThrough() throws Exception {
        Backend.signUp("13900080602", "Lee");
        earnAndBind();
        ACMyPurse purse = open("5.00");
        tap(purse.findViewById(R.id.ll_cash_click));
        // The withdrawal form sits in the top fragment and reuses ids such as ll_cash_click, so
        // lookups start from its view, not the activity.
        View form = shown(purse);
        EditText money = (EditText) form.findViewById(R.id.et_money);
        // A lone dot is not an amount; it is refused locally with a toast, without a server round
        // trip.
        money.setText(".");
        tap(form.findViewById(R.id.ll_cash_click));
        assertEquals(purse.getString(R.string.add_acount_tip3), ShadowToast.getTextOfLatestToast());
        // 8 exceeds the 5.00 balance; the server refuses, and its message reaches the toast
        // asynchronously.
        money.setText("8");
        tap(form.findViewById(R.id.ll_cash_click));
        Backend.await(() -> "提现金额不能大于余额".equals(ShadowToast.getTextOfLatestToast()));
        // Withdrawing exactly the balance succeeds and finishes the screen.
        money.setText("5");
        tap(form.findViewById(R.id.ll_cash_click));
        Backend.await(purse::isFinishing);
        assertEquals(purse.getString(R.string.purse_cash_result_ok), ShadowToast.getTextOfLatestToast());
        // Reopening must show 0.00 after the whole balance was withdrawn.
        open("0.00");
    }

    @Test
    public void balanceDetailListsEachMovement() throws Exception {
        Backend.signUp("13900080603", "May");
        earnAndBind();
        // Withdrawing 2 from the 5.00 bonus leaves the 3.00 waited for next.
        Backend.post("/Balance/BalanceWithdraw", new JSONObject().put("token", Session.getToken()).put("withdraw_amt", 2));
        ACMyPurse purse = open("3.00");
        tap(purse.findViewById(R.id.title_bar_right_tv));
        ACMyBalance detail = Robolectric.buildActivity(ACMyBalance.class, shadowOf(purse).getNextStartedActivity())
                .setup().get();
        // The adapter exists only after the list arrives; two movements are expected.
        Backend.await(() -> detail.adapter != null && detail.adapter.getCount() == 2);
        // The later withdrawal is listed before the earlier bonus credit.
        assertEquals("2.00", detail.dataList.get(0).get("balance_detail_amt"));
        assertEquals("5.00", detail.dataList.get(1).get("balance_detail_amt"));
        assertEquals("提现", ((TextView) detail.adapter.getView(0, null, null).findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("充值", ((TextView) detail.adapter.getView(1, null, null).findViewById(R.id.tv_distance)).getText().toString());
    }

    @Test
    public void leavingBeforeAReplyComesThenReturningShowsTheBalance() throws Exception {
        Backend.signUp("13900080604", "Ned");
        synchronized (server) { // the server answers only once the screen is gone
            // The whole lifecycle runs while the lock is held, so the balance reply can only reach
            // a destroyed activity.
            Robolectric.buildActivity(ACMyPurse.class).setup().pause().stop().destroy();
        }
        ActivityController<ACMyPurse> purse = Robolectric.buildActivity(ACMyPurse.class).setup();
        TextView balance = (TextView) purse.get().findViewById(R.id.tv_balance);
        Backend.await(() -> "0.00".equals(balance.getText().toString()));
        tap(purse.get().findViewById(R.id.ll_cash_click));
        ((EditText) purse.get().findViewById(R.id.et_zfb_account)).setText("ned@pay.example");
        ((EditText) purse.get().findViewById(R.id.et_zfb_name)).setText("Ned");
        // Same pattern for the bind request: it is sent and the screen destroyed before the server
        // may answer.
        synchronized (server) {
            tap(purse.get().findViewById(R.id.ll_add_click));
            purse.pause().stop().destroy();
        }
        // Passes only if the late replies to destroyed screens leave a fresh screen able to show
        // the balance.
        open("0.00");
    }

    /** Opens the purse and waits until it shows the balance. */
    private static ACMyPurse open(String balance) {
        ACMyPurse purse = Robolectric.buildActivity(ACMyPurse.class).setup().get();
        TextView shown = (TextView) purse.findViewById(R.id.tv_balance);
        Backend.await(() -> balance.equals(shown.getText().toString()));
        return purse;
    }

    /** The view of the fragment on top (the purse's own one stays under what replaces it). */
    private static View shown(ACMyPurse purse) {
        List<Fragment> fragments = purse.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is the one shown on top.
        return fragments.get(fragments.size() - 1).getView();
    }

    /** Fills and sends the Alipay form, then waits for the withdrawal form showing the bound account. */
    private static void bind(ACMyPurse purse, String account, String name) {
        ((EditText) purse.findViewById(R.id.et_zfb_account)).setText(account);
        ((EditText) purse.findViewById(R.id.et_zfb_name)).setText(name);
        tap(purse.findViewById(R.id.ll_add_click));
        // et_account exists only once the withdrawal form is up, so the null check must come
        // first.
        Backend.await(() -> purse.findViewById(R.id.et_account) != null
                && account.equals(((EditText) purse.findViewById(R.id.et_account)).getText().toString()));
    }

    /** A counted 5 km run shared for its bonus (5.00 on the balance), and a bound Alipay account. */
    private static void earnAndBind() throws Exception {
        String token = Session.getToken();
        // 5000 metres in 1800 seconds; the returned data is the run id used to claim the bonus.
        String run = Backend.post("/runInfo/addRunInfo", new JSONObject().put("token", token).put("mapType", "1")
                .put("metre", "5000").put("second", "1800")).getString("data");
        Backend.post("/Bonus/bonusShare", new JSONObject().put("token", token).put("run_id", run));
        Backend.post("/UserBind/AddUserBind", new JSONObject().put("token", token).put("bind_acc", "a@pay.example")
                .put("bind_name", "A"));
    }
}
