package com.huawei.hms.ads;

/** Stand-in for Huawei Ads Kit's video settings. */
public class VideoConfiguration {
    public static class Builder {
        /**
         * Both setters drop their values; Huawei's builder keeps them.
         */
        public Builder setStartMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayNetwork(int network) {
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration();
        }
    }
}
