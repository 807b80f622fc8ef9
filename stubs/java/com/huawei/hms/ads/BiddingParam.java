package com.huawei.hms.ads;

/** Stand-in for Huawei Ads Kit's per-slot bidding parameters. */
public class BiddingParam {
}
