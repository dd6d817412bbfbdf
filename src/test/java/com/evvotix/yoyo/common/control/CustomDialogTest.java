/*
 * Checks the custom dialog builder: the title and message appear, an unset neutral button is
 * hidden, and the positive button closes the dialog by default or stays open when its flag is
 * false. The negative button closes the dialog and fires the cancel listener. Every listener
 * records a name in one shared list, so the final order shows which clicks fired what.
 */
package com.evvotix.yoyo.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * Shared by both dialogs; its order is the test's evidence.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void buttonsRunTheirListenersAndClose() {
        CustomDialog dialog = builder().setPositiveButton("OK", listener("ok")).create();
        dialog.show();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.neutralButton).getVisibility());

        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());

        // The extra false keeps the dialog open after the click, while the listener still runs,
        // giving the second "ok".
        dialog = builder().setPositiveButton("OK", false, listener("ok")).create();
        dialog.show();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        // The cancel listener runs from a posted message, so the looper is idled before the order
        // is checked: "no" comes first, then "cancelled".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[ok, ok, no, cancelled]", events.toString());
    }

    /**
     * Each dialog gets a fresh activity; the negative and cancel listeners are the same for both,
     * and only the positive button differs.
     */
    private CustomDialog.Builder builder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new CustomDialog.Builder(activity).setTitle("Title").setMessage("Message")
                .setNegativeButton("No", listener("no"))
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        events.add("cancelled");
                    }
                });
    }

    private DialogInterface.OnClickListener listener(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                events.add(name);
            }
        };
    }
}
