// Stand-in for the Hyphenate chat SDK: conversations of every account of this process, kept in memory, and message delivery.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    /** owner -> (other party -> conversation), the most recently active conversation last. */
    private static final Map<String, LinkedHashMap<String, EMConversation>> store = new HashMap<String, LinkedHashMap<String, EMConversation>>();
    /** listener -> the account it listens for (the current user when it was added). */
    private static final Map<EMMessageListener, String> listeners = new LinkedHashMap<EMMessageListener, String>();

    private static String currentUser() {
        return EMClient.getInstance().getCurrentUser();
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.put(listener, currentUser());
            }
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public EMConversation getConversation(String username) {
        synchronized (store) {
            Map<String, EMConversation> conversations = store.get(currentUser());
            return conversations == null ? null : conversations.get(username);
        }
    }

    public void deleteConversation(String username, boolean deleteMessages) {
        synchronized (store) {
            Map<String, EMConversation> conversations = store.get(currentUser());
            if (conversations != null) {
                conversations.remove(username);
            }
        }
    }

    public void loadAllConversations() {
        // the conversations already live in memory
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The current user's conversations, the most recently active first. */
    public List<EMConversation> getAllConversations() {
        List<EMConversation> result = new ArrayList<EMConversation>();
        synchronized (store) {
            Map<String, EMConversation> conversations = store.get(currentUser());
            if (conversations != null) {
                result.addAll(conversations.values());
            }
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * Stores a text message with its sender and its receiver, then tells the receiver's listeners on the main thread;
     * a command message goes to the listeners only.
     */
    public void sendMessage(EMMessage message) {
        final EMMessage received = message.receivedCopy();
        final boolean cmd = message.getType() == EMMessage.Type.CMD;
        if (!cmd) {
            synchronized (store) {
                conversation(message.from, message.to).appendMessage(message);
                conversation(message.to, message.from).appendMessage(received);
            }
        }
        final List<EMMessageListener> targets = new ArrayList<EMMessageListener>();
        synchronized (listeners) {
            for (Map.Entry<EMMessageListener, String> entry : listeners.entrySet()) {
                if (message.to.equals(entry.getValue())) {
                    targets.add(entry.getKey());
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : targets) {
                    if (cmd) {
                        listener.onCmdMessageReceived(Collections.singletonList(received));
                    } else {
                        listener.onMessageReceived(Collections.singletonList(received));
                    }
                }
            }
        });
    }

    /** The owner's conversation with the other party, created if absent and moved to the most recent place. */
    private static EMConversation conversation(String owner, String username) {
        LinkedHashMap<String, EMConversation> conversations = store.get(owner);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            store.put(owner, conversations);
        }
        EMConversation conversation = conversations.remove(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
        }
        conversations.put(username, conversation);
        return conversation;
    }
}
