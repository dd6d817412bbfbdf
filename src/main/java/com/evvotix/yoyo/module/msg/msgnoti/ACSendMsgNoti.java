/*
 * Lets the user write a reply to a notification. onCreate reads the target ids and nick from the
 * intent extras, sets the title and hint, and opens the keyboard. Each text change invalidates the
 * options menu, so onCreateOptionsMenu runs again and enables the send item only for non-empty
 * input. Tapping it trims the text and hands it to sendReply, which posts through YoyoApi and
 * closes the screen on success.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;

import org.json.JSONObject;

public class ACSendMsgNoti extends BaseACCompat implements TextWatcher {
    /**
     * Set in onCreate from the commentType extra; sendReply reads it to choose commentFeed (true)
     * or addComment (false).
     */
    public boolean isCommentMode = true;
    /**
     * userId, feedId and commentId are read from the extras without checks; a missing extra leaves
     * null, and that null is handed on to the API call.
     */
    private String userId;
    private String feedId;
    private String commentId;
    EditText replyEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acsend_msg_noti);
        replyEditText = (EditText) findViewById(R.id.ed_feed_reply);
        showBackButton();
        // A missing extra defaults to 1. Only 4 (a slim plan notice, as FRMsgNotification opens it)
        // switches to addComment; every other value goes through commentFeed.
        int commentType = getIntent().getIntExtra("commentType", 1);
        if (commentType == 4) {
            isCommentMode = false;
        } else {
            isCommentMode = true;
        }
        String nick = getIntent().getStringExtra("nick");
        userId = getIntent().getStringExtra("uid");
        feedId = getIntent().getStringExtra("feedId");
        commentId = getIntent().getStringExtra("commentId");
        setTitle("回复@" + nick);
        // Registering this activity as the watcher makes onTextChanged refresh the send item on
        // every edit.
        replyEditText.addTextChangedListener(this);
        replyEditText.requestFocus();
        replyEditText.setHint("@"+nick);
        CommonUtils.toggleKeyboard((Context) this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        menu.findItem(R.id.action_ok).setTitle("发布");
        // The send action is enabled for any non-empty input, a single character included.
        if (replyEditText.getText().length() > 0) {
            menu.findItem(R.id.action_ok)
                    .setEnabled(true);
        } else {
            menu.findItem(R.id.action_ok)
                    .setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        int id = menuItem.getItemId();
        // 判断是否点击了自定义menu
        if (id == R.id.action_ok) {
            // Whitespace alone still enables the button, so the trimmed text is
            // checked again here.
            String s = replyEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(s)) {
                sendReply(s);
            } else {
                showToast("不能回复空");
            }
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Makes onCreateOptionsMenu run again, which re-reads the text length and updates whether
        // the send item is enabled.
        invalidateOptionsMenu();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Builds a fresh YoyoApi with this call's listeners on every send. A success reply shows
     * "回复成功" and finishes the activity. A failure reply is passed to showJsonMessage, and a
     * network error is passed to showError; in both cases the screen stays open for another try.
     */
    public void sendReply(String replyContent) {
        YoyoApi api = new YoyoApi(getSelf(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (JsonUtil.isSuccess(jsonObject)) {
                    showToast("回复成功");
                    finish();
                } else {
                    showJsonMessage(jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showError(volleyError);
            }
        });
        // The same four values go to both endpoints in the same order; only the method differs.
        if (isCommentMode) {
            api.commentFeed(feedId, replyContent, commentId, userId);
        } else {
            api.addComment(feedId, replyContent, commentId, userId);
        }
    }

}
