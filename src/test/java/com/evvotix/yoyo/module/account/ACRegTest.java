/*
 * Covers sign-up started from the login screen: open registration, request an SMS code, wait for
 * the code button's countdown, try to register with the agreement unticked, then register for
 * real. It then checks that both login and registration close, that the first profile step opens
 * next, and that the stored user id matches the one the server returns when logging in with the
 * same credentials.
 */
package com.evvotix.yoyo.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.util.Md5Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class ACRegTest {

    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void registersWithTheSmsCodeThenClosesLoginAndAsksForTheProfile() throws Exception {
        String mobile = "13900070201";
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ACLoginTest.tap(login, R.id.btn_reg);
        ACReg reg = Robolectric.buildActivity(ACReg.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) reg.findViewById(R.id.et_mobile)).setText(mobile);
        Button getCode = (Button) reg.findViewById(R.id.btn_get_code);
        ACLoginTest.tap(reg, R.id.btn_get_code);
        // While disabled, the button's text ends with acreg_text_code; waiting for that suffix
        // shows the code request was accepted.
        Backend.await(() -> getCode.getText().toString().endsWith(reg.getString(R.string.acreg_text_code)));
        assertFalse(getCode.isEnabled());

        ((EditText) reg.findViewById(R.id.et_code)).setText(server.smsCode(mobile));
        ((EditText) reg.findViewById(R.id.et_psw)).setText("abc123");
        CheckBox agreement = (CheckBox) reg.findViewById(R.id.text_agreement);
        // With the agreement unticked, tapping register must only show register_no_check and leave
        // the screen open.
        agreement.setChecked(false);
        ACLoginTest.tap(reg, R.id.btn_reg);
        assertEquals(reg.getString(R.string.register_no_check), ShadowToast.getTextOfLatestToast());
        agreement.setChecked(true);
        ACLoginTest.tap(reg, R.id.btn_reg);
        Backend.await(reg::isFinishing);

        // Registering also finishes the login screen underneath.
        assertTrue(login.isFinishing());
        assertEquals(ACFillUserInfo_1.class.getName(),
                shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        // Logs in directly through the API, sending the MD5 of the typed password with a fixed
        // suffix, to learn the uid the server assigned to this number.
        JSONObject account = Backend.post("/userInfo/login", new JSONObject().put("mobile", mobile)
                .put("passwd", Md5Utils.md5("abc123YOUR_PASSWORD_SALT"))).getJSONObject("data");
        assertEquals(account.getJSONObject("user_info").getString("uid"), AppSettings.getUserId());
        // A non-empty token shows that registration left an active session.
        assertFalse(Session.getToken().isEmpty());
    }
}
