package cn.wildfirechat.message.core;

/** Stand-in for WildfireChat IM's message direction: Send 0, Receive 1. */
public enum MessageDirection {
    Send(0), Receive(1);

    private final int value;

    MessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The direction with this value; Send for an unknown one. */
    public static MessageDirection direction(int value) {
        return value == Receive.value ? Receive : Send;
    }
}
