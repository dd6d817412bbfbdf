/*
 * Robolectric tests for ACBridge. A class name given in EXTRA_TARGET is started with the bridge's
 * other extras and the bridge finishes; an unknown name starts nothing and the bridge still
 * finishes.
 */
package com.evvotix.yoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvotix.yoyo.module.circuit.ACCircuit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ACBridgeTest {

    @Test
    public void startsTheNamedScreenWithTheSameExtras() {
        Intent intent = new Intent().putExtra(ACBridge.EXTRA_TARGET, ACCircuit.class.getName()).putExtra("x", 1);
        ACBridge bridge = Robolectric.buildActivity(ACBridge.class, intent).create().get();
        // getNextStartedActivity removes the intent it returns from the queue, so this reads the
        // first launch.
        Intent started = shadowOf(bridge).getNextStartedActivity();
        assertEquals(ACCircuit.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("x", 0));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void anUnknownNameOnlyCloses() {
        // No class exists under this name; the test expects no launch and still a finish.
        Intent intent = new Intent().putExtra(ACBridge.EXTRA_TARGET, "com.evvotix.yoyo.NoSuchScreen");
        ACBridge bridge = Robolectric.buildActivity(ACBridge.class, intent).create().get();
        assertNull(shadowOf(bridge).getNextStartedActivity());
        assertTrue(bridge.isFinishing());
    }
}
