// Stand-in for the Hyphenate chat SDK: the chat client of this process (accounts, login, one current user), kept in memory.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private static final Map<String, String> accounts = new HashMap<String, String>();
    private static final Map<String, String> nicks = new HashMap<String, String>();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** Registers a chat account (the app's server does it on /Misc/registHx); an existing account keeps its password. */
    public static void createAccount(String user, String pwd) {
        synchronized (accounts) {
            if (!accounts.containsKey(user)) {
                accounts.put(user, pwd);
            }
        }
    }

    /**
     * The checks run and the callback fires on the caller's thread before login returns, unlike
     * the Hyphenate SDK, which logs in asynchronously against its server.
     */
    public void login(String user, String pwd, EMCallBack callback) {
        String known;
        synchronized (accounts) {
            known = accounts.get(user);
        }
        if (known == null) {
            callback.onError(EMError.USER_NOT_FOUND, "user " + user + " not found");
        } else if (!known.equals(pwd)) {
            callback.onError(EMError.USER_AUTHENTICATION_FAILED, "invalid password");
        } else {
            currentUser = user;
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
            callback.onSuccess();
        }
    }

    /**
     * unbindToken is ignored and the current user is cleared at once, while the SDK logs out
     * asynchronously.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        callback.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void updateCurrentUserNick(String nick) {
        String user = currentUser;
        if (user != null) {
            synchronized (nicks) {
                nicks.put(user, nick);
            }
        }
    }

    /** The nick the user last set, or null. */
    public String getNick(String user) {
        synchronized (nicks) {
            return nicks.get(user);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
