/*
 * First step of a two-screen profile form, where the user picks gender, avatar photo, nickname and
 * birthday, with most values written to AppSettings as soon as they change. onCreate loads the
 * saved nickname, gender and avatar into the views, and the gender handlers swap default avatar
 * art and label colours. Tapping the avatar launches a photo picker whose result comes back to
 * onActivityResult under request code 99 and is kept in avatarPath. The next button checks the
 * nickname, uploads avatarPath if a photo was picked and stores the returned URL, then
 * saveNickAndNext saves the nickname and opens ACFillUserInfo_2. Pressing back here logs out and
 * returns to ACLogin.
 */
package com.evvotix.yoyo.module.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.util.ImageUtils;
import com.evvotix.yoyo.common.util.PhotoUploader;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息（第一部分）
 */
public class ACFillUserInfo_1 extends BaseACCompat {
    @Bind(R.id.btn_next)
    Button mBtnNext;
    @Bind(R.id.rg_gender_male)
    RadioButton mRbGenderMale;
    @Bind(R.id.rg_gender_female)
    RadioButton mRbGenderFemale;
    @Bind(R.id.avatar)
    Avatar mAvatar;

    @Bind(R.id.et_nick)
    EditText mNick;

    @Bind(R.id.tv_birthday)
    TextView mTextBirthday;

    private static final String TAG = "ACFillUserInfo_1";

    /**
     * Local path of the photo returned by the picker, null until onActivityResult delivers one.
     * When it is set, gender changes keep the shown photo and uploadHead uploads it.
     */
    private String avatarPath;

    /**
     * Uses only the first path, since takePhoto asks for at most one photo, and decodes it into
     * mAvatar. A null or empty array changes nothing. avatarPath is assigned before decoding, so
     * if decoding throws, the error is printed and swallowed but the path is still kept for
     * upload.
     */
    private void setAvatarFromPaths(String[] paths) {
        try {
            if (paths != null && paths.length > 0) {
                avatarPath = paths[0];
                File file = new File(avatarPath);
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory
                // of the preview bitmap.
                Bitmap b = ImageUtils.BitmapLoader.decodeFile(file, Bitmap.Config.RGB_565);
                mAvatar.setImageBitmap(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step of the next-button flow. An empty nick returns silently. A nick that is too wide
     * shows a toast and selects the text so typing replaces it. Otherwise the nickname is saved,
     * step two is started and this activity finishes, and step two restarts it explicitly when the
     * user goes back.
     */
    private void saveNickAndNext(String nick) {
        if (!TextUtils.isEmpty(nick)) {
            int nickWidth = CommonUtils.getDisplayWidth(nick);
            // The limit applies to the value from CommonUtils.getDisplayWidth, not to
            // nick.length(). A width of exactly 20 passes.
            if (nickWidth > 20) {
                ToastNavigator.showMessage(ACFillUserInfo_1.this, "昵称不能太长，最多20个英文、10个中文字符");
                mNick.selectAll();
            } else {
                AppSettings.setNickName(nick);
                startActivity(new Intent(ACFillUserInfo_1.this, ACFillUserInfo_2.class));
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed pick is ignored, which leaves any earlier avatarPath in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 99 matches the request code used by takePhoto, and the picker returns its
                // selection as a String array under "photos".
                case 99:
                    if (data != null) {
                        String[] paths = data.getStringArrayExtra("photos");
                        setAvatarFromPaths(paths);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back on this screen does not return to a previous one. The session is dropped, LOGOUT is
        // sent both through LocalBroadcastManager and as a system broadcast so receivers of either
        // kind hear it, and the login screen replaces this one.
        CommonUtils.logoutQuietly();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
        sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
        startActivity(new Intent(this, ACLogin.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_fill_user_info_1);
        ButterKnife.bind(this);
        // Every creation stores 1990-10-01 as the birthday, so setBirthday's picker opens on that
        // date until the user confirms another one.
        AppSettings.setBirthday("1990-10-01");
        if(!TextUtils.isEmpty(AppSettings.getNickName())){
            mNick.setText(AppSettings.getNickName());
        }
        // A gender of 0 means no choice yet. It is replaced with 2, the value the female handler
        // writes, so with no saved choice the female button starts checked.
        if (AppSettings.getGender() == 0) {
            AppSettings.setGender(2);
        }
        // ButterKnife.bind has already attached the listeners, so any change these calls make runs
        // the gender handlers, which set the default avatar art and the label colours.
        mRbGenderMale.setChecked(AppSettings.getGender() == 1);
        mRbGenderFemale.setChecked(AppSettings.getGender() == 2);
        mAvatar.setAvatarUrl(AppSettings.getAvatar());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests queued under this class's TAG.
        GlobalApplication.getInstance().cancelRequests(TAG);
    }

    /**
     * Shows the female default art only when there is neither a saved avatar URL nor a picked
     * photo, so a real avatar is never replaced. Gender is written only when this button becomes
     * checked. Unchecking only restores the hint colour, and the other button's handler writes its
     * own value.
     */
    @OnCheckedChanged(R.id.rg_gender_female)
    public void onRgGenderChangeFemale(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (TextUtils.isEmpty(AppSettings.getAvatar()) && TextUtils.isEmpty(avatarPath)) {
                mAvatar.setImageResource(R.mipmap.avatar_default_female);
            }
            AppSettings.setGender(2);

            mRbGenderFemale.setTextColor(getResources().getColor(R.color.text_color_pink));
        } else {
            mRbGenderFemale.setTextColor(getResources().getColor(R.color.text_color_hint));
        }
    }

    /**
     * Mirrors the female handler, with gender value 1, the male default art and blue text.
     */
    @OnCheckedChanged(R.id.rg_gender_male)
    public void onRgGenderChangeMale(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (TextUtils.isEmpty(AppSettings.getAvatar()) && TextUtils.isEmpty(avatarPath)) {
                mAvatar.setImageResource(R.mipmap.avatar_default_male);
            }
            AppSettings.setGender(1);

            mRbGenderMale.setTextColor(getResources().getColor(R.color.text_color_blue));
        } else {
            mRbGenderMale.setTextColor(getResources().getColor(R.color.text_color_hint));
        }
    }

    /**
     * Opens a date dialog seeded from the stored birthday. OK writes the chosen date back as
     * year-month-day and shows it in mTextBirthday, while Cancel changes nothing.
     */
    @OnClick(R.id.rl_birthday)
    public void setBirthday() {
        View v = View.inflate(this, R.layout.item_date, null);

        final DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_picker);
        String b = AppSettings.getBirthday();
        int year;
        int month;
        // day starts at 1 because the fallback branch below sets only year and month.
        int day = 1;
        // An empty value or "0000-00-00" counts as no birthday and falls back to 1 October 1990,
        // with month 9 because Calendar months count from 0.
        if (!TextUtils.isEmpty(b) && !"0000-00-00".equals(b)) {
            // A "yy" field that does not hold exactly two digits is parsed literally, so
            // "1990-10-01" gives year 1990, month 9 and day 1.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
            Date date;
            try {
                date = sdf.parse(b);
            } catch (Exception e) {
                e.printStackTrace();
                date = null;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            year = 1990;
            month = 9;
        }
        datePicker.init(year, month, day, null);
        AlertDialog.Builder builder;
        // The Builder constructor that takes a theme exists from API 11, and older versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT > 10) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setView(v).setTitle("选择生日");
        // Caps the picker at the current moment, so a future birthday cannot be chosen.
        datePicker.setMaxDate(new Date().getTime());
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final int year = datePicker.getYear();
                // DatePicker months are 0-based, and adding 1 gives the calendar month used in the
                // stored string.
                final int month = datePicker.getMonth() + 1;
                final int day = datePicker.getDayOfMonth();
                // Zero-pads month and day, so year 1990, month 3 and day 7 become "1990-03-07",
                // the same form setBirthday parses back.
                AppSettings.setBirthday(String.valueOf(year) + '-' + (month < 10 ? "0" + month : month) + '-' + (day < 10 ? "0" + day : day));
                mTextBirthday.setText(AppSettings.getBirthday());
            }
        }).setNeutralButton("取消", null);
        builder.show();
    }

    @OnClick(R.id.avatar)
    public void takePhoto() {
        // Asks the picker for a single cropped photo. The result returns to onActivityResult under
        // request code 99.
        Intent intent = new Intent("com.evvotix.yoyo.ACTION_MULTIPLE_PICK");
        intent.putExtra("max_photos", 1);
        intent.putExtra("crop", true);
        startActivityForResult(intent, 99);
    }

    /**
     * Next-button handler. An empty nickname gets a toast and focus and nothing is saved. With a
     * picked photo it shows the loading dialog, uploads the photo, and continues only on errno 0
     * with at least one URL returned. Without a picked photo it continues at once and keeps any
     * saved avatar URL.
     */
    @OnClick(R.id.btn_next)
    public void uploadHead() {
        final String nick = mNick.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            ToastNavigator.showMessage(ACFillUserInfo_1.this, "昵称不能为空");
            mNick.requestFocus();
        } else if (!TextUtils.isEmpty(avatarPath)) {
            showLoadingDialog();
            ArrayList<String> files = new ArrayList<>();
            files.add(avatarPath);
            // When PhotoUploader.isFileNonEmpty returns false, no upload starts. The dialog is
            // closed and the same blank-photo message as server errno 1 is shown.
            if (PhotoUploader.isFileNonEmpty(avatarPath))
                new PhotoUploader().uploadPhotos(ACFillUserInfo_1.this, files, true,
                        new PhotoUploader.UploadCallback() {
                            @Override
                            public void onResult(JSONObject result) {
                                // A null result is treated as a network failure. The dialog is
                                // closed here because this return comes before the try, whose
                                // finally does the closing on other paths.
                                if (null == result) {
                                    LoadingDialog.dismissAll();
                                    ToastNavigator.showMessage(
                                            ACFillUserInfo_1.this, "您的网络原因导致上传失败,请重试");
                                    return;
                                }

                                try {
                                    // errno picks the outcome. 0 is success, 1 to 5 each show
                                    // their own rejection message, and any other value does
                                    // nothing. Every path through the try, including the early
                                    // return and a JSONException, reaches the finally that closes
                                    // the dialog.
                                    int errno = result.getInt("errno");
                                    switch (errno) {
                                        case 0://success
                                            JSONArray dataArray = result.getJSONArray("data");
                                            if (dataArray.length() == 0) {
                                                ToastNavigator.showMessage(ACFillUserInfo_1.this, "您的网络原因导致上传失败，请重试");
                                                return;
                                            }

                                            // Only the first URL in data is used, matching the
                                            // single uploaded file.
                                            String url = dataArray.getString(0);
                                            AppSettings.setAvatar(url);
                                            // The avatar URL is stored before the nickname check.
                                            // If the nickname is then rejected as too long, the
                                            // URL stays in AppSettings and avatarPath is still
                                            // set, so the next tap uploads again.
                                            saveNickAndNext(nick);

                                            break;
                                        case 1:
                                            ToastNavigator.showMessage(ACFillUserInfo_1.this, "不能上传空白照片");
                                            break;
                                        case 2:
                                            ToastNavigator.showMessage(ACFillUserInfo_1.this, "照片不能超过512KB");
                                            break;
                                        case 3:
                                            ToastNavigator.showMessage(ACFillUserInfo_1.this, "照片格式不对");
                                            break;
                                        case 4:
                                            ToastNavigator.showMessage(ACFillUserInfo_1.this, "亲,你的网速太慢了，换个好的环境试试吧");
                                            break;
                                        case 5:
                                            ToastNavigator.showMessage(ACFillUserInfo_1.this, "亲,您的网络原因上传失败，请重试");
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    LoadingDialog.dismissAll();
                                }
                            }
                        });
            else {
                LoadingDialog.dismissAll();
                ToastNavigator.showMessage(ACFillUserInfo_1.this, "不能上传空白照片");
            }
        } else {
            // With no picked photo, the nickname is saved and the flow moves on without any
            // upload.
            saveNickAndNext(nick);
        }
    }
}
