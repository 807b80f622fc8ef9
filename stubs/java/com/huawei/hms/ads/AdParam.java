package com.huawei.hms.ads;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Huawei Ads Kit's request parameters. */
public class AdParam {
    /** Huawei's "no ad" error code. */
    public static final int ERROR_CODE_NO_AD = 3;

    private final Map<String, BiddingParam> biddingParams = new HashMap<>();

    public static class Builder {
        private final AdParam param = new AdParam();

        public Builder addBiddingParamMap(String slotId, BiddingParam biddingParam) {
            param.biddingParams.put(slotId, biddingParam);
            return this;
        }

        /**
         * This setter and setSupportTemplate drop their values here; Huawei's builder keeps them
         * for the ad request.
         */
        public Builder setTMax(int tMax) {
            return this;
        }

        public Builder setSupportTemplate(boolean support) {
            return this;
        }

        public AdParam build() {
            return param;
        }
    }
}
