/*
 * Chat comes up in two stages: onResume attaches the message listener and, when needed, calls
 * connectChat, which runs the login on a worker thread. On success the callback posts back to the
 * UI thread, attaches both listeners, loads groups and conversations, and only then calls
 * onChatReady. A login error with code 204 goes through fetchChatAccount, which calls connectChat
 * again once the server answers. Both listeners are kept in fields and built at most once, so
 * onDestroy can detach the same instances that were added. initConversationAsync is a separate
 * path that asks the server for a message when the conversation with id 11111 holds none.
 */
package com.evvotix.yoyo.common.emchat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Response;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Base activity that logs in to the chat client and forwards disconnects and incoming messages to
 * the abstract hooks below, command messages as local broadcasts.
 */
public abstract class BaseEmChatAct extends BaseACCompat {
    /**
     * Built only by registerConnectionListener, and only while the client reports connected; stays
     * null until then.
     */
    private EMConnectionListener connectionListener;
    /**
     * Created by the first registerMessageListener call and reused by every later one.
     */
    private EMMessageListener messageListener = null;

    /**
     * Reached only after a login error with code 204; a successful registHx response re-enters
     * connectChat for another login attempt.
     */
    private void fetchChatAccount() {
        new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                connectChat();
            }
        }).registHx();
    }

    /**
     * Called from the login callback on the UI thread, or directly from connectChat when no login
     * is attempted.
     */
    public abstract void onChatReady();

    /**
     * Receives the error code the client passes to the connection listener's onDisconnected.
     */
    public abstract void onChatDisconnected(int error);

    /**
     * Receives normal message batches; command messages never reach this hook and go out as local
     * broadcasts instead.
     */
    public abstract void onMessagesReceived(List<EMMessage> list);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the stored instances stops the chat client from calling into this finished
        // activity.
        EMClient.getInstance().removeConnectionListener(connectionListener);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessageListener();
        // 尚未登陆且未连接时登陆聊天服务器
        if (!EMClient.getInstance().isLoggedInBefore() && !EMClient.getInstance().isConnected()) {
            connectChat();
        }
    }

    /**
     * Logs in only for a logged-in user who is not connected; everyone else gets onChatReady at
     * once. onChatReady fires after login completes, not when this returns.
     */
    public void connectChat() {
        Log.e("em_chat", AppSettings.getUserId());
        if (CommonUtils.isLoggedIn() && !EMClient.getInstance().isConnected()) {
            new Thread(new Runnable() { // login runs on another thread
                public void run() {
                    // The second login argument is the signature that CommonUtils.getSign derives
                    // from the same user id.
                    EMClient.getInstance().login(AppSettings.getUserId(),
                            CommonUtils.getSign(AppSettings.getUserId()), new EMCallBack() {

                                @Override
                                public void onSuccess() {
                                    // Everything after login is posted to the UI thread, so
                                    // onChatReady runs there whatever thread the callback uses.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // need login firstly, then register MessageListener
                                            registerMessageListener();
                                            // Registering here matters because
                                            // registerConnectionListener only builds its listener
                                            // once the client reports connected, which is true by
                                            // now.
                                            registerConnectionListener();
                                            // load all the groups
                                            EMClient.getInstance().groupManager().loadAllGroups();
                                            // load all the conversations
                                            EMClient.getInstance().chatManager().loadAllConversations();
                                            Log.e("em_chat", "登陆聊天服务器成功！");
                                            onChatReady();
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progress, String status) {

                                }

                                @Override
                                public void onError(int code, String message) {
                                    Log.e("em_chat", code + ":登陆聊天服务器失败！" + Thread.currentThread().getName() + ":" + message);
                                    // Only code 204 leads to fetchChatAccount and a retry; any
                                    // other code is just logged, and onChatReady is not called for
                                    // that attempt.
                                    if (code == 204) {
                                        fetchChatAccount();
                                    }
                                }
                            });
                }
            }).start();
        } else {
            onChatReady();
        }
        // These registrations run at once, before the background login finishes; a later
        // successful login registers both again.
        if (EMClient.getInstance().isLoggedInBefore()) {
            registerConnectionListener();
        }
        registerMessageListener();
    }

    public void registerConnectionListener() {
        // The listener is created only while connected; once built it is reused, and each call
        // adds it to the client again.
        if (connectionListener == null && EMClient.getInstance().isConnected()) {
            connectionListener = new EMConnectionListener() {

                @Override
                public void onDisconnected(int error) {
                    onChatDisconnected(error);
                }

                @Override
                public void onConnected() {

                }
            };
        }
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    public void registerMessageListener() {
        // onResume, connectChat and the login callback all call this, so lazy creation keeps a
        // single listener instance across them.
        if (messageListener == null) {
            messageListener = new EMMessageListener() {

                @Override
                public void onMessageReceived(List<EMMessage> messages) {
                    onMessagesReceived(messages);
                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> messages) {
                    // partner joined, partner state, partner left
                    for (EMMessage message : messages) {
                        // Each command message becomes one local broadcast whose action is the
                        // command's action string; the cast assumes every message in this list has
                        // a command body. The extras carry the data attribute (null when absent)
                        // and the passive flag (false when absent).
                        Intent intent = new Intent(((EMCmdMessageBody) message.getBody()).action());
                        intent.putExtra("data", message.getStringAttribute("data", null));
                        intent.putExtra("passive", message.getBooleanAttribute("passive", false));
                        LocalBroadcastManager.getInstance(BaseEmChatAct.this).sendBroadcast(intent);
                    }
                }

                @Override
                public void onMessageReadAckReceived(List<EMMessage> messages) {
                }

                @Override
                public void onMessageDeliveryAckReceived(List<EMMessage> message) {
                }

                @Override
                public void onMessageChanged(EMMessage message, Object change) {
                }
            };
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public void initConversationAsync() {
        // Runs ensureConversation off the calling thread; nothing reports back when it ends.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ensureConversation();
            }
        }).start();
    }

    public void ensureConversation() {
        // Example: a conversation that exists but holds zero messages counts as missing, so
        // messageMe is sent, with no response listener.
        if (!hasLocalConversation()) {
            new YoyoApi(this, null).messageMe();
        }
    }

    public boolean hasLocalConversation() {
        // True only when the conversation with id 11111 exists and holds at least one message.
        EMConversation conv = EMClient.getInstance().chatManager().getConversation("11111");
        return conv != null && conv.getAllMsgCount() > 0;
    }
}
