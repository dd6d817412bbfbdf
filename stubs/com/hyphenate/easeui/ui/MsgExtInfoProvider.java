// Stand-in for EaseUI: the chat screen's source of both parties' nicks and avatars.
package com.hyphenate.easeui.ui;

public interface MsgExtInfoProvider {
    String getFromAvatar();

    String getFromNick();

    String getToAvatar();

    String getToNick();
}
