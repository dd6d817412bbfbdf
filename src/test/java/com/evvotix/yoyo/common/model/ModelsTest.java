/*
 * Checks model behaviour that needs no server: YoYoExceptionData parsing and reproducing its JSON,
 * RunRecord surviving a Parcel round trip with its nested positions, and User equality across a
 * subclass.
 */
package com.evvotix.yoyo.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void exceptionDataRoundTripsItsJson() {
        YoYoExceptionData data = new YoYoExceptionData("{\"type\":1,\"data\":{\"a\":2}}");
        // Type 1 maps to crash_when_running, and toString reproduces the input text exactly,
        // including key order.
        assertEquals(YoYoExceptionType.crash_when_running, data.type);
        assertEquals("{\"type\":1,\"data\":{\"a\":2}}", data.toString());
        // Parsing the serialized text again gives an equal object.
        assertTrue(data.equals(new YoYoExceptionData(data.toString())));
    }

    @Test
    public void exceptionDataWithUnknownTypeOrBadTextIsNone() {
        // An unknown type such as 9 falls back to none. Text that is not JSON also gives none, and
        // its toString is null.
        assertEquals(YoYoExceptionType.none, new YoYoExceptionData("{\"type\":9,\"data\":{}}").type);
        YoYoExceptionData bad = new YoYoExceptionData("not json");
        assertEquals(YoYoExceptionType.none, bad.type);
        assertNull(bad.toString());
    }

    @Test
    public void aRunRecordKeepsItsFieldsAndPointsThroughAParcel() {
        RunRecord record = new RunRecord();
        record.id = "9";
        record.starttime = 1500;
        record.metre = "2000";
        record.second = 600.5;
        record.tag = 3;
        record.course_title = "t";
        // Builds two km points. i=1 gives (31, 121), "1000", 300 and an empty state. i=2 gives
        // (32, 122), "2000", 600 and "stop".
        for (int i = 1; i <= 2; i++) {
            Position p = new Position();
            p._position = new LatLng(30 + i, 120 + i);
            p.metre = i * 1000 + "";
            p.second = i * 300;
            p.state = i == 2 ? "stop" : "";
            record.kmPoints.add(p);
        }
        // pointsList holds the same Position object as kmPoints' first entry. After the round trip
        // only its size of 1 is checked.
        record.pointsList.add(record.kmPoints.get(0));
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(record, 0);
        // Rewinding to 0 is needed before reading, or the read would start after the written data.
        parcel.setDataPosition(0);
        // RunRecord's class loader lets the parcel find its CREATOR.
        RunRecord copy = parcel.readParcelable(RunRecord.class.getClassLoader());
        assertEquals("9", copy.id);
        assertEquals(1500, copy.starttime);
        assertEquals("2000", copy.metre);
        assertEquals(600.5, copy.second, 0);
        assertEquals(3, copy.tag);
        assertEquals("t", copy.course_title);
        assertEquals(2, copy.kmPoints.size());
        assertEquals(1, copy.pointsList.size());
        Position second = copy.kmPoints.get(1);
        assertEquals(32, second._position.latitude, 0);
        assertEquals(122, second._position.longitude, 0);
        assertEquals("2000", second.metre);
        assertEquals(600, second.second, 0);
        assertEquals("stop", second.state);
    }

    @Test
    public void usersAreEqualByUid() {
        User a = new User();
        a.uid = "7";
        Friend b = new Friend();
        b.uid = "7";
        b.nick = "other";
        // A User and a Friend with the same uid are equal even though the Friend has a different
        // nick.
        assertTrue(a.equals(b));
    }
}
