/*
 * Runs the forgotten-password flow end to end. After signing up and logging out, the test opens
 * login, follows its forget button, requests an SMS code for the number and reads that code from
 * the server. It then sets a new password and finishes, and logging in with that password through
 * ACLoginTest.logIn proves the server accepted the change.
 */
package com.evvotix.yoyo.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ACFindPswTest {

    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        String mobile = "13900070301";
        Backend.signUp(mobile, "Cat");
        CommonUtils.logoutQuietly();
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ACLoginTest.tap(login, R.id.btn_forget_psw);
        // Building the reset screen from the intent that login started passes along whatever
        // extras login put on it.
        ACFindPsw find = Robolectric.buildActivity(ACFindPsw.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        ((EditText) find.findViewById(R.id.et_mobile)).setText(mobile);
        ACLoginTest.tap(find, R.id.btn_get_code);
        // The code request is asynchronous; polling until the server holds a code for this number
        // avoids typing it before it exists.
        Backend.await(() -> server.smsCode(mobile) != null);
        ((EditText) find.findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        ((EditText) find.findViewById(R.id.et_psw)).setText("newpass1");
        ACLoginTest.tap(find, R.id.btn_finish);
        Backend.await(find::isFinishing);

        // A completed reset sends the user back to the login screen.
        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(ACLogin.class.getName(), next.getComponent().getClassName());
        ACLogin again = ACLoginTest.logIn(mobile, "newpass1");
        Backend.await(again::isFinishing);
        assertTrue(CommonUtils.isLoggedIn());
    }
}
