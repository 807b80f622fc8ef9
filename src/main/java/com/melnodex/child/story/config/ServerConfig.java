package com.melnodex.child.story.config;

import com.melnodex.child.story.base.network.ApiUrls;

import org.json.JSONObject;

/** The "server" section of the remote config: the content server's domain. */
public class ServerConfig {
    /** Hosts tried in turn for the config when the default one gives no usable answer. */
    public static final String DEF_IP_1 = "https://edu.tinytunes.example";
    public static final String DEF_IP_2 = "https://api.tinytunes.example";
    public static final String DEF_IP_3 = "https://bb.tinytunes.example";

    public String domain;

    /** Moves the app's main requests to the configured domain, when one is given. */
    public void init(JSONObject json) {
        domain = json.optString("domain", "");
        ApiUrls.setDomain(domain);
    }
}
