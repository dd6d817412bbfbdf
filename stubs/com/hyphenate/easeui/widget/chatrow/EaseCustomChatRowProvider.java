// Stand-in for EaseUI: provider of custom chat rows (this stand-in draws text rows only).
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
