/*
 * Feedback screen. It sends the user's text to the server, and it also shows a group QR code and a
 * way to join a chat group. Butter Knife binds the views in onCreate, after which the submit item
 * is kept enabled only while the text box has content, through afterTextChanged. Submitting posts
 * the text with the session token to /Misc/FeedBack and closes the screen once errno is 0. The QR
 * code is loaded at creation through YoyoApi and Glide into qrBitmap, and tapping it offers to
 * save that bitmap to the device gallery.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈
 */
public class ACFeedBack extends BaseACCompat implements TextWatcher{

    /**
     * Used both as the log tag and as the tag of the Volley request.
     */
    private static final String TAG = "ACFeedBack";
    /**
     * Indices 0, 1 and 2 are the left, center and right title-bar views, and index 2 is the submit
     * item.
     */
    @Bind({R.id.title_bar_left_tv, R.id.title_bar_center_tv, R.id.title_bar_right_tv})
    List<TextView> textViews;
    @Bind(R.id.feedback_edit)
    EditText feed_edit;
    @Bind(R.id.iv_qrc)
    ImageView mImageViewQRC;
    /**
     * Stays null until the QR image arrives, and saveImage does nothing while it is null.
     */
    Bitmap qrBitmap = null;

    /**
     * Holds the save dialog so that a repeated tap dismisses the old one before a new one is
     * shown.
     */
    CustomDialog qrDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_setting_feedback);
        ButterKnife.bind(this);

        textViews.get(0).setVisibility(View.VISIBLE);
        textViews.get(1).setText(getResources().getString(R.string.feedback));
        textViews.get(2).setText(getResources().getString(R.string.setting_feedback_sub));
        // Submit starts disabled, and afterTextChanged turns it on once text is entered.
        textViews.get(2).setEnabled(false);
        textViews.get(2).setTextColor(getResources().getColor(R.color.text_color_unable));
        feed_edit.addTextChangedListener(this);
        feed_edit.requestFocus();
        feed_edit.setFocusable(true);


        // Asynchronous: the image view is filled later, when the download finishes.
        loadQrCode();

    }

    /**
     * Puts the trimmed string on the system clipboard.
     */
    public static void copyToClipboard(String s, Context ctx) {
        ClipboardManager cmb = (ClipboardManager) ctx
                .getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(s.trim());
    }

    @OnClick(R.id.btn_back)
    public void onbackclick(View view) {
        finish();
    }

    /**
     * Hides the keyboard, rejects empty input with a message, and otherwise posts it.
     * Whitespace-only text is not empty to TextUtils.isEmpty, so it is sent.
     */
    @OnClick(R.id.title_bar_right_tv)
    public void submitFeedback(TextView view) {
        CommonUtils.hideKeyboardView(view);
        switch (view.getId()) {
            case R.id.title_bar_right_tv:
                String content = feed_edit.getText().toString();
                if(TextUtils.isEmpty(content)){
                    ToastNavigator.showMessage(ACFeedBack.this, "反馈信息不能为空哦!");
                }else{
                    postFeedback("content", content);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Builds the body from the session token plus one key/value pair, adds the common parameters,
     * and queues a POST. A JSONException is only printed, so the request is still sent.
     */
    private void postFeedback(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Session.getToken());
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString
                + "/Misc/FeedBack",
                CommonUtils.addCommonParams(jsonObject),new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When handleSessionError returns false, the response is dropped without any
                    // message here.
                    if (!CommonUtils.handleSessionError(ACFeedBack.this, response)) {
                        return;
                    }
                    switch (response.optInt("errno")) {
                        // errno 0 dismisses the loading dialog, shows a success toast and closes
                        // the screen. Any other errno shows the server's errmsg and stays open.
                        case 0:
                            LoadingDialog.dismissLoading();
                            ToastNavigator.makeToast(ACFeedBack.this, "反馈成功");
                            finish();
                            break;

                        default:
                            ToastNavigator.showMessage(ACFeedBack.this, response.optString("errmsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                    ToastNavigator.showMessage(ACFeedBack.this, getResources().getString(R.string.http_error_server));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastNavigator.showMessage(ACFeedBack.this, VolleyErrors.getErrorMessage(error));
            }
        });
        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables the submit item and switches its colour whenever the text is non-empty, and
        // reverses both when the text is cleared.
        if(!TextUtils.isEmpty(s.toString())) {
            textViews.get(2).setEnabled(true);
            textViews.get(2).setTextColor(getResources().getColor(R.color.text_color_able));
        }else {
            textViews.get(2).setEnabled(false);
            textViews.get(2).setTextColor(getResources().getColor(R.color.text_color_unable));
        }
    }

    /**
     * Opens the group card through a mqqapi link when Session.isQqInstalled is set. Otherwise it
     * copies the group number to the clipboard and toasts.
     */
    @OnClick(R.id.btn_join_qq_qun)
    public void joinQQQun(View view){
        if(Session.isQqInstalled){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123456789&card_type=group&source=qrcode"));
            startActivity(intent);

        }else{
            copyToClipboard("123456789", this);
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * On a successful response, the data field is loaded as a bitmap, with no placeholder and no
     * animation, then stored in qrBitmap and shown. Non-success responses are ignored.
     */
    public void loadQrCode(){
        YoyoApi api = new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(JsonUtil.isSuccess(response)){

                    // Uses the application context, so the load is not tied to this activity's
                    // lifecycle.
                    Glide.with(GlobalApplication.getInstance()).load(response.optString("data")).asBitmap().dontAnimate()
                            .placeholder((Drawable) null).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                            qrBitmap = bitmap;
                            mImageViewQRC.setImageBitmap(qrBitmap);
                        }
                    });

                }
            }
        });
        api.getWechatGroupQrcode();
    }

    @OnClick(R.id.iv_qrc)
    public void saveImage(){
        if(qrBitmap != null){
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setShowDivider(true).setTitleHidden(false).setMessage("是否保存二维码到本地?");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    MediaStore.Images.Media.insertImage(getContentResolver(), qrBitmap, null, null);
                    ToastNavigator.makeToast("二维码保存成功");
                }
            });
            builder.setNeutralButton("取消",	new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            if (qrDialog != null) {
                qrDialog.dismiss();
                qrDialog = null;
            }
            qrDialog = builder.createGuide();
            qrDialog.setCanceledOnTouchOutside(false);
            qrDialog.setMessageGravity(Gravity.CENTER);
            qrDialog.setCancelable(true);
            qrDialog.show();
        }
    }

}
