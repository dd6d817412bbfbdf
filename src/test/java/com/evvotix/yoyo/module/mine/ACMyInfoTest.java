/*
 * Exercises the profile-editing screen against the test backend: the weight and gender dialogs,
 * the nickname screen, the default-avatar swap on a gender change, and photo upload. Each test
 * signs up a fresh user, seeds local settings, opens the screen with Robolectric and taps through
 * its dialogs with the shared tap helper. Saves are asynchronous, so each check on server or
 * settings state polls with Backend.await until the server profile, local settings and shown text
 * agree.
 */
package com.evvotix.yoyo.module.mine;

import static com.evvotix.yoyo.module.mine.FRMineTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.account.ACFillUserInfo_2;
import com.evvotix.yoyo.module.account.ACLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ACMyInfoTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void weightDialogSavesTheStoredDecimalUnchanged() throws Exception {
        String uid = Backend.signUp("13900080201", "Dan");
        // One decimal is stored; confirming without moving the picker must send 60.3 unchanged
        // rather than a rounded value.
        AppSettings.setWeight("60.3");
        ACMyInfo info = Robolectric.buildActivity(ACMyInfo.class).setup().get();
        tap(info.findViewById(R.id.rl_weigth));
        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Backend.await(() -> "60.3".equals(profile(uid).getString("weight")));
        // The shown weight carries a unit suffix after the stored number.
        assertEquals("60.3公斤", ((TextView) info.findViewById(R.id.tv_weight)).getText().toString());
    }

    @Test
    public void anEmptyStoredWeightOpensTheDialogAtThePickersValue() throws Exception {
        String uid = Backend.signUp("13900080205", "Gus");
        // With no stored weight the dialog opens at the picker's own value, which the assertion
        // pins at 20.0.
        AppSettings.setWeight("");
        ACMyInfo info = Robolectric.buildActivity(ACMyInfo.class).setup().get();
        tap(info.findViewById(R.id.rl_weigth));
        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The local setting changing from empty marks the save as done, after which the server
        // copy is checked.
        Backend.await(() -> !"".equals(AppSettings.getWeight()));
        assertEquals("20.0", profile(uid).getString("weight"));
    }

    @Test
    public void anUnsetGenderSavesTheMalePreselectedInTheDialog() throws Exception {
        String uid = Backend.signUp("13900080206", "Hal");
        // Gender 0 counts as unset; confirming at once saves the preselected 1 both locally and on
        // the server.
        AppSettings.setGender(0);
        ACMyInfo info = Robolectric.buildActivity(ACMyInfo.class).setup().get();
        tap(info.findViewById(R.id.rl_sex));
        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Backend.await(() -> AppSettings.getGender() != 0);
        assertEquals(1, AppSettings.getGender());
        assertEquals(1, profile(uid).getInt("gender"));
    }

    @Test
    public void nickEditedOnItsScreenIsSavedShownAndAnnounced() throws Exception {
        String uid = Backend.signUp("13900080202", "Dan");
        List<String> announced = new ArrayList<>();
        ACMyInfo info = Robolectric.buildActivity(ACMyInfo.class).setup().get();
        // Collects REFRESH_MINE broadcasts from the local manager so the test can require exactly
        // one announcement.
        LocalBroadcastManager.getInstance(info).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getAction());
            }
        }, new IntentFilter("com.evvotix.yoyo.action.REFRESH_MINE"));
        // No receiver for REFRESH_INFO may be registered on the application, so a nick cannot
        // arrive through a system-wide broadcast, as the message states.
        assertTrue("another app could send the nick", shadowOf(info.getApplication())
                .getReceiversForIntent(new Intent("com.evvotix.yoyo.action.REFRESH_INFO")).isEmpty());
        tap(info.findViewById(R.id.rl_nick));
        // The edit screen is built from the intent the info screen started, carrying whatever
        // extras it set.
        ACMyNickEdit edit = Robolectric.buildActivity(ACMyNickEdit.class, shadowOf(info).getNextStartedActivity())
                .setup().get();
        ((EditText) edit.findViewById(R.id.et_nick)).setText("Ann");
        // The right title-bar text saves the nick and closes the edit screen.
        tap(edit.findViewById(R.id.title_bar_right_tv));
        TextView nick = (TextView) info.findViewById(R.id.tv_nick);
        // The new nick crosses screens asynchronously, so the info screen's text is polled.
        Backend.await(() -> "Ann".equals(nick.getText().toString()));
        assertTrue(edit.isFinishing());
        assertEquals("Ann", profile(uid).getString("nick"));
        assertEquals("Ann", AppSettings.getNickName());
        assertEquals(1, announced.size());
    }

    @Test
    public void genderChangeSwapsTheDefaultAvatarGivenAtSignUp() throws Exception {
        String uid = Backend.signUp("13900080203", "Eve");
        // Gender 2 before finishing sign-up makes the server assign a default avatar whose URL
        // contains girl, which the later replace relies on.
        AppSettings.setGender(2);
        ACFillUserInfo_2 fill = Robolectric.buildActivity(ACFillUserInfo_2.class).setup().get();
        tap(fill.findViewById(R.id.btn_finish));
        Backend.await(fill::isFinishing);
        // Logging out and back in loads the server-assigned avatar into AppSettings.
        CommonUtils.logoutQuietly();
        ACLogin login = Robolectric.buildActivity(ACLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13900080203");
        ((EditText) login.findViewById(R.id.et_psw)).setText(Backend.PASSWORD);
        tap(login.findViewById(R.id.btn_login));
        Backend.await(login::isFinishing);
        String girl = AppSettings.getAvatar();

        ACMyInfo info = Robolectric.buildActivity(ACMyInfo.class).setup().get();
        tap(info.findViewById(R.id.rl_sex));
        // Item 0 is the choice the server then stores as gender 1.
        shadowOf(latestDialog()).clickOnItem(0);
        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Backend.await(() -> profile(uid).getInt("gender") == 1 && !girl.equals(profile(uid).getString("avatar")));
        // The swapped default differs from the first only by girl becoming boy.
        assertEquals(girl.replace("girl", "boy"), profile(uid).getString("avatar"));
        assertEquals("男", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
    }

    /**
     * Native graphics mode makes the bitmap really encode and decode, so the red pixel check can
     * pass.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsUploadedSavedAndShownAsTheAvatar() throws Exception {
        String uid = Backend.signUp("13900080204", "Fay");
        ACMyInfo info = Robolectric.buildActivity(ACMyInfo.class).setup().get();
        tap(info.findViewById(R.id.rl_head_pic));
        // The same pick intent is passed to receiveResult so the result matches the screen's
        // request.
        Intent pick = shadowOf(info).getNextStartedActivity();
        File photo = new File(info.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A solid 64 by 64 red image; its center pixel at 32,32 is what the view must show.
            Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result extra photos is a string array of file paths.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", new String[]{photo.getPath()}));
        ImageView head = (ImageView) info.findViewById(R.id.user_head_pic);
        // the image loader hands its answers on 100 ms after they arrive, so the clock moves while waiting
        Backend.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return head.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(32, 32) == Color.RED;
        });
        // After the upload, the stored avatar URL contains /upload/ and the local and server
        // copies match.
        Backend.await(() -> AppSettings.getAvatar().contains("/upload/")
                && AppSettings.getAvatar().equals(profile(uid).getString("avatar")));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The user's profile as the server now holds it. */
    static JSONObject profile(String uid) throws Exception {
        // The endpoint answers with a data object keyed by uid.
        return Backend.post("/UserInfo/GetUserInfoByUids", new JSONObject().put("uids", uid))
                .getJSONObject("data").getJSONObject(uid);
    }
}
