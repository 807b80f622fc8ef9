package com.bytedance.sdk.openadsdk;

/** Stand-in for Pangle's client-bidding notices. */
public interface TTClientBidding {
    void setPrice(Double price);

    void win(Double price);

    void loss(Double price, String reason, String bidder);
}
