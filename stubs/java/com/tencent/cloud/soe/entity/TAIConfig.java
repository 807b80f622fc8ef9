package com.tencent.cloud.soe.entity;

import com.tencent.cloud.soe.audio.data.TAIDataSource;

import java.util.Map;

/** Stand-in for Tencent Cloud SOE's evaluation settings. */
public class TAIConfig {
    /**
     * These fields are package-private with no getters, so nothing outside this package reads them
     * here; the real SDK evaluates with these settings.
     */
    int appId;
    String secretId;
    String secretKey;
    String token;
    Map<String, Object> apiParams;
    boolean vad;
    TAIDataSource dataSource;

    public static class Builder {
        private final TAIConfig config = new TAIConfig();

        public Builder appID(int appId) {
            config.appId = appId;
            return this;
        }

        public Builder secretID(String secretId) {
            config.secretId = secretId;
            return this;
        }

        public Builder secretKey(String secretKey) {
            config.secretKey = secretKey;
            return this;
        }

        public Builder token(String token) {
            config.token = token;
            return this;
        }

        public Builder apiParams(Map<String, Object> params) {
            config.apiParams = params;
            return this;
        }

        public Builder enableVAD(boolean enable) {
            config.vad = enable;
            return this;
        }

        public Builder dataSource(TAIDataSource source) {
            config.dataSource = source;
            return this;
        }

        public TAIConfig build() {
            return config;
        }
    }
}
