// Stand-in for the Hyphenate chat SDK: group manager; this in-memory chat has one-to-one chats only.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
        // no groups are kept, so there is nothing to load
    }
}
