/*
 * Immutable holder of a pending order: the server order id, the PayChannel it was paid through and
 * a refreshUser flag, all fixed at construction and read through getters only.
 */
package com.melnodex.child.story.pay.data;

/** An order waiting for the server's payment confirmation. */
public class PayOrder {
    private final String orderId;
    private final PayChannel channel;
    private final boolean refreshUser;

    public PayOrder(String orderId, PayChannel channel, boolean refreshUser) {
        this.orderId = orderId;
        this.channel = channel;
        this.refreshUser = refreshUser;
    }

    public String getOrderId() {
        return orderId;
    }

    public PayChannel getChannel() {
        return channel;
    }

    public boolean isRefreshUser() {
        return refreshUser;
    }
}
