// Stand-in for the Hyphenate chat SDK: a text or command message with string attributes, as one account's copy (sent or received).
package com.hyphenate.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Direct { SEND, RECEIVE }

    public enum Type { TXT, CMD }

    private static final AtomicLong lastId = new AtomicLong();

    final String from;
    String to;
    private final String msgId;
    private EMMessageBody body;
    private final Map<String, String> attributes;
    private final Direct direct;
    boolean unread;

    /** A text message from one account to another, ready for EMChatManager.sendMessage. */
    public EMMessage(String from, String to, String text) {
        this(from, to, new EMTextMessageBody(text));
    }

    /** A message with the given body from one account to another, ready for EMChatManager.sendMessage. */
    public EMMessage(String from, String to, EMMessageBody body) {
        this(String.valueOf(lastId.incrementAndGet()), from, to, body, new HashMap<String, String>(), Direct.SEND);
    }

    /** A message from the current user; its receiver and body are set before sending, the body decides its type. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), null, (EMMessageBody) null);
    }

    private EMMessage(String msgId, String from, String to, EMMessageBody body, Map<String, String> attributes, Direct direct) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.body = body;
        this.attributes = attributes;
        this.direct = direct;
    }

    /** The receiver's copy, unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(msgId, from, to, body, new HashMap<String, String>(attributes), Direct.RECEIVE);
        copy.unread = true;
        return copy;
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value != null ? value : defaultValue;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, JSONObject value) {
        attributes.put(name, value.toString());
    }

    public void setAttribute(String name, boolean value) {
        attributes.put(name, String.valueOf(value));
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        String value = attributes.get(name);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public Direct direct() {
        return direct;
    }

    public Type getType() {
        return body instanceof EMCmdMessageBody ? Type.CMD : Type.TXT;
    }

    /** The other party of the conversation this copy belongs to. */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public String getMsgId() {
        return msgId;
    }

    public EMMessageBody getBody() {
        return body;
    }

    @Override
    public String toString() {
        String content = body instanceof EMCmdMessageBody ? "action:" + ((EMCmdMessageBody) body).action()
                : "text:" + ((EMTextMessageBody) body).getMessage();
        return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", " + direct + ", " + content + "}";
    }
}
