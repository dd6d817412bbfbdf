// Stand-in for EaseUI (Hyphenate's chat UI kit): its entry point. Works without init.
package com.hyphenate.easeui.controller;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    public boolean sdkInited = true;
    private final Notifier notifier = new Notifier();

    public static EaseUI getInstance() {
        return instance;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public static class Notifier {
        public void reset() {
            // this stand-in posts no new-message notifications, so there are none to clear
        }
    }
}
