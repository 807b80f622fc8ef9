package com.huawei.hms.ads;

/** Stand-in for Huawei Ads Kit's bidding result: price and win/loss notice URLs. */
public class BiddingInfo {
    private Float price;
    private String nurl;
    private String lurl;

    public Float getPrice() {
        return price;
    }

    public String getNurl() {
        return nurl;
    }

    public String getLurl() {
        return lurl;
    }
}
