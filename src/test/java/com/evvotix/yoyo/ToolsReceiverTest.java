/*
 * Sends app-wide broadcasts and checks the app's receiver: the login and logout actions set and
 * clear the session token, and a connectivity change is passed on as a local NETWORK_CHANGED
 * broadcast.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsReceiverTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void loginAndLogoutBroadcastsSetTheSession() {
        Context app = RuntimeEnvironment.getApplication();
        // The login intent is limited to the app's package and carries the token; idling the
        // looper delivers it before the check.
        app.sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGINED").setPackage(app.getPackageName()).putExtra("token", "t1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", Session.getToken());
        // Logout carries no extras and must reset the token to an empty string, not null.
        app.sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", Session.getToken());
    }

    @Test
    public void aConnectivityChangeIsHandedOnInsideTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // The one-element array lets the anonymous receiver count deliveries; exactly one
        // forwarded broadcast is expected per connectivity change.
        final int[] received = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("com.evvotix.yoyo.action.NETWORK_CHANGED"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received[0]);
    }
}
