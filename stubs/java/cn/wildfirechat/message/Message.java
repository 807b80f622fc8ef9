package cn.wildfirechat.message;

import cn.wildfirechat.message.core.MessageDirection;

/** Stand-in for WildfireChat IM's message: payload, direction and an extra string. */
public class Message {
    public MessageContent content;
    public MessageDirection direction;
    /** Extra string kept with the message (the SDK's localExtra, under the name the app reads). */
    public String k;
}
