// Stand-in for EaseUI's one-to-one chat screen, built in code: a list of messages, an EditText and a Send button.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment {

    public interface EaseChatFragmentListener {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        /**
         * No code here calls this or onExtendMenuItemClick. EaseUI asks for a custom row provider
         * when it sets up the message list and calls onExtendMenuItemClick when an extend menu
         * item is tapped.
         */
        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private EaseChatFragmentListener listener;
    private String toChatUsername;
    private String chatName;
    private TextView titleView;
    private BaseAdapter adapter;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // Refreshes on every received text message for the current user, whatever its
            // conversation. EaseUI refreshes only for messages of this chat.
            refreshMsglist();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Only "userId" and "chatName" are read; EaseUI also reads a chat type from the arguments.
        toChatUsername = getArguments().getString("userId");
        if (chatName == null) {
            chatName = getArguments().getString("chatName");
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setText(TextUtils.isEmpty(chatName) ? toChatUsername : chatName);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(8), 0, dp(8));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEnterToChatDetails();
                }
            }
        });
        root.addView(titleView);

        ListView listView = new ListView(context);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return messages.size();
            }

            @Override
            public Object getItem(int position) {
                return messages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return buildRow(parent.getContext(), messages.get(position));
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    sendTextMessage(text);
                    input.setText("");
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        refreshMsglist();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshMsglist();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private void sendTextMessage(String text) {
        EMMessage message = new EMMessage(EMClient.getInstance().getCurrentUser(), toChatUsername, text);
        if (listener != null) {
            listener.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMsglist();
    }

    /** Shows the conversation's messages; what is shown counts as read. */
    public void refreshMsglist() {
        if (adapter != null) {
            messages.clear();
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
            if (conversation != null) {
                conversation.markAllMessagesAsRead();
                messages.addAll(conversation.getAllMessages());
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setUserinfo(String nick, String avatar) {
        chatName = nick;
        if (titleView != null) {
            titleView.setText(nick);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears at once, whereas EaseUI first asks the user to confirm in a dialog.
     */
    public void emptyHistory() {
        EMClient.getInstance().chatManager().deleteConversation(toChatUsername, true);
        refreshMsglist();
    }

    /** This stand-in has no extend menu to close. */
    public boolean isShowMenu() {
        return false;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Row: the sender's nick (the "avatar") and the text bubble; sent messages on the right. */
    private View buildRow(Context context, final EMMessage message) {
        final boolean sent = message.direct() == EMMessage.Direct.SEND;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(sent ? Gravity.END : Gravity.START);
        row.setPadding(dp(8), dp(4), dp(8), dp(4));

        TextView avatar = new TextView(context);
        MsgExtInfoProvider info = getActivity() instanceof MsgExtInfoProvider ? (MsgExtInfoProvider) getActivity() : null;
        String nick = info == null ? null : sent ? info.getFromNick() : info.getToNick();
        avatar.setText(TextUtils.isEmpty(nick) ? (sent ? EMClient.getInstance().getCurrentUser() : message.getUserName()) : nick);
        avatar.setTextColor(Color.DKGRAY);
        avatar.setPadding(dp(4), dp(4), dp(4), dp(4));
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(sent ? EMClient.getInstance().getCurrentUser() : message.getUserName());
                }
            }
        });

        TextView bubble = new TextView(context);
        bubble.setText(((EMTextMessageBody) message.getBody()).getMessage());
        bubble.setTextColor(Color.BLACK);
        bubble.setBackgroundColor(sent ? Color.rgb(0xC8, 0xE6, 0xC9) : Color.rgb(0xEE, 0xEE, 0xEE));
        bubble.setPadding(dp(8), dp(6), dp(8), dp(6));
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageBubbleClick(message);
                }
            }
        });
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onMessageBubbleLongClick(message);
                }
                return true;
            }
        });

        row.addView(avatar);
        row.addView(bubble);
        return row;
    }
}
