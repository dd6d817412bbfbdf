/*
 * Checks that a stored crash record naming two paired runners is consumed when the guard service
 * is created, and that the server then unpairs both users. Two freshly signed-up users are paired
 * through the partner endpoint, and the record is planted in the session store before the service
 * starts. The server's own user map is read by reflection and polled until the partner links
 * disappear.
 */
package com.evvotix.yoyo.module.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import backend.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {

    private YoyoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void tellsThePartnerAboutACrashWhileRunning() throws Exception {
        String partner = Backend.signUp("13900001301", "partner");
        // Read now because the next signUp changes what Session.getToken() returns; the second
        // user's token is taken from Session afterwards.
        String partnerToken = Session.getToken();
        String me = Backend.signUp("13900001302", "me");
        Backend.post("/runner/getPartner", new JSONObject().put("token", Session.getToken()).put("to_gender", "1"));
        // The server pairs the two users only after both have asked for a partner, which the
        // assertion below confirms before the crash record is planted.
        Backend.post("/runner/getPartner", new JSONObject().put("token", partnerToken).put("to_gender", "1"));
        assertEquals(me, user(partner).optString("partner"));
        Session.getInstance().putString("SYS_EXCEPTION_DATA_TAG",
                "{\"type\":1,\"data\":{\"fromUser\":\"" + me + "\",\"toUser\":\"" + partner + "\"}}");
        Robolectric.buildService(GuardService.class).create();
        // Creating the service consumes the record and leaves an empty string in its place.
        assertEquals("", Session.getInstance().getString("SYS_EXCEPTION_DATA_TAG"));
        // Unpairing reaches the server asynchronously, so the first user's record is polled rather
        // than read once.
        Backend.await(() -> !user(partner).has("partner"));
        assertFalse(user(me).has("partner"));
    }

    /** The server's account record of a user. */
    @SuppressWarnings("unchecked")
    private JSONObject user(String uid) throws Exception {
        // users is private in the fake server, so reflection reads it; the lock on the server
        // object keeps the read from interleaving with server code that synchronizes on it.
        Field users = YoyoServer.class.getDeclaredField("users");
        users.setAccessible(true);
        synchronized (server) {
            return ((Map<String, JSONObject>) users.get(server)).get(uid);
        }
    }
}
