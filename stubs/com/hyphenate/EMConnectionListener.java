// Stand-in for the Hyphenate chat SDK: told when the chat client connects or drops.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
