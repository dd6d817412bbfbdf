// Stand-in for the Hyphenate chat SDK: a text message with string attributes, as one account's copy (sent or received).
package com.hyphenate.chat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Direct { SEND, RECEIVE }

    public enum Type { TXT }

    private static final AtomicLong lastId = new AtomicLong();

    final String from;
    final String to;
    private final String msgId;
    private final EMTextMessageBody body;
    private final Map<String, String> attributes;
    private final Direct direct;
    boolean unread;

    /** A text message from one account to another, ready for EMChatManager.sendMessage. */
    public EMMessage(String from, String to, String text) {
        this(String.valueOf(lastId.incrementAndGet()), from, to, new EMTextMessageBody(text),
                new HashMap<String, String>(), Direct.SEND);
    }

    private EMMessage(String msgId, String from, String to, EMTextMessageBody body, Map<String, String> attributes, Direct direct) {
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

    public Direct direct() {
        return direct;
    }

    public Type getType() {
        return Type.TXT;
    }

    /** The other party of the conversation this copy belongs to. */
    public String getUserName() {
        return direct == Direct.SEND ? to : from;
    }

    public String getMsgId() {
        return msgId;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", " + direct + ", text:" + body.getMessage() + "}";
    }
}
