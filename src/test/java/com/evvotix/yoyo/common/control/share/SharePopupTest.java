/*
 * Shows the share popup over a plain base activity and checks two taps. A tile whose app is
 * reported missing only shows a toast and leaves the popup open. A tile whose app is reported
 * installed shares, closes the popup and reports one result. Session.isWeixinInstalled and
 * ShareAction.setShareSucceeds are static switches that decide these outcomes, and tearDown resets
 * both to false so later tests do not inherit them.
 */
package com.evvotix.yoyo.common.control.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseAC;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.c.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    @After
    public void tearDown() {
        Session.isWeixinInstalled = false;
        ShareAction.setShareSucceeds(false);
    }

    @Test
    public void missingAppIsToldAndAnInstalledOneShares() {
        final List<String> outcomes = new ArrayList<>();
        SharePopup popup = new SharePopup(Robolectric.buildActivity(BaseAC.class).setup().get());
        popup.setShareContent("title", "text", "http://example.org/feed/1", "");
        popup.setShareListener(new UMShareListener() {
            @Override
            public void onResult(c platform) {
                // Each callback records its kind together with the platform, so the final
                // assertion proves that exactly one callback ran and which one it was.
                outcomes.add("shared " + platform);
            }

            @Override
            public void onError(c platform, Throwable t) {
                outcomes.add("error " + platform);
            }

            @Override
            public void onCancel(c platform) {
                outcomes.add("cancelled " + platform);
            }
        });
        popup.show2();
        // The popup is found as the latest popup window on the application's shadow, not through
        // the popup object.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());

        window.getContentView().findViewById(R.id.ll_share_qq).performClick();
        assertEquals("没有安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(window.isShowing());

        // Both switches are turned on only after the first tap, so that tap still sees the app as
        // missing.
        Session.isWeixinInstalled = true;
        ShareAction.setShareSucceeds(true);
        window.getContentView().findViewById(R.id.ll_share_wxcircle).performClick();
        // Idling the main looper runs the posted share result and dismissal before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
        assertEquals("[shared " + c.WEIXIN_CIRCLE + "]", outcomes.toString());
    }
}
