package com.evvotix.yoyo.module.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ACLoginTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void unknownAccountShowsTheServersRefusal() {
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_psw)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        Backend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
