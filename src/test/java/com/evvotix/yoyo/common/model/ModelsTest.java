package com.evvotix.yoyo.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void exceptionDataRoundTripsItsJson() {
        YoYoExceptionData data = new YoYoExceptionData("{\"type\":1,\"data\":{\"a\":2}}");
        assertEquals(YoYoExceptionType.crash_when_running, data.type);
        assertEquals("{\"type\":1,\"data\":{\"a\":2}}", data.toString());
        assertTrue(data.equals(new YoYoExceptionData(data.toString())));
    }

    @Test
    public void exceptionDataWithUnknownTypeOrBadTextIsNone() {
        assertEquals(YoYoExceptionType.none, new YoYoExceptionData("{\"type\":9,\"data\":{}}").type);
        YoYoExceptionData bad = new YoYoExceptionData("not json");
        assertEquals(YoYoExceptionType.none, bad.type);
        assertNull(bad.toString());
    }

    @Test
    public void usersAreEqualByUid() {
        User a = new User();
        a.uid = "7";
        Friend b = new Friend();
        b.uid = "7";
        b.nick = "other";
        assertTrue(a.equals(b));
    }
}
