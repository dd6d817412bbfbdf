// Stand-in for EaseUI's conversation list: a ListView built in code of the current user's conversations.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);

        boolean onListItemLongClick(EMConversation conversation);
    }

    private final List<EMConversation> conversations = new ArrayList<EMConversation>();
    private EaseConversationListItemClickListener itemClickListener;
    private View headView;
    private BaseAdapter adapter;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        itemClickListener = listener;
    }

    /** The row above the list: msg_nofity, holding the msg_notify_count badge. */
    public View getHeadView() {
        return headView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ListView listView = new ListView(context);
        headView = buildHeadView(context);
        listView.addHeaderView(headView, null, false);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return bindRow(convertView, parent.getContext(), conversations.get(position));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onListItemClicked((EMConversation) parent.getItemAtPosition(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return itemClickListener != null
                        && itemClickListener.onListItemLongClick((EMConversation) parent.getItemAtPosition(position));
            }
        });
        refresh();
        return listView;
    }

    /**
     * Reloads at once on the calling thread, which must be the main thread since it touches the
     * adapter. EaseUI instead posts the reload to a main-thread handler, so it can be called from
     * any thread.
     */
    public void refresh() {
        if (adapter != null) {
            conversations.clear();
            conversations.addAll(EMClient.getInstance().chatManager().getAllConversations());
            adapter.notifyDataSetChanged();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The head view carries the app's own ids, looked up by name. */
    private static int appId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private TextView badge(Context context) {
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.RED);
        badge.setPadding(dp(6), 0, dp(6), 0);
        return badge;
    }

    private View buildHeadView(Context context) {
        LinearLayout head = new LinearLayout(context);
        head.setId(appId(context, "msg_nofity"));
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setPadding(dp(16), dp(16), dp(16), dp(16));
        TextView title = new TextView(context);
        title.setText("提醒");
        title.setTextColor(Color.BLACK);
        head.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView count = badge(context);
        count.setId(appId(context, "msg_notify_count"));
        count.setVisibility(View.GONE);
        head.addView(count);
        return head;
    }

    /** Row: name and unread badge, then the last message's text. */
    private View bindRow(View convertView, Context context, EMConversation conversation) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(16), dp(10), dp(16), dp(10));
            LinearLayout top = new LinearLayout(context);
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            top.addView(badge(context));
            row.addView(top);
            TextView last = new TextView(context);
            last.setTextColor(Color.GRAY);
            last.setSingleLine(true);
            row.addView(last);
        }
        LinearLayout top = (LinearLayout) row.getChildAt(0);
        String nick = EMClient.getInstance().getNick(conversation.getUserName());
        ((TextView) top.getChildAt(0)).setText(nick != null ? nick : conversation.getUserName());
        int unread = conversation.getUnreadMsgCount();
        TextView count = (TextView) top.getChildAt(1);
        count.setText(String.valueOf(unread));
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Shows only the last message's text, with no avatar or time, while EaseUI's rows also
        // show an avatar and the last message's time.
        EMMessage last = conversation.getLastMessage();
        ((TextView) row.getChildAt(1)).setText(last != null ? ((EMTextMessageBody) last.getBody()).getMessage() : "");
        return row;
    }
}
