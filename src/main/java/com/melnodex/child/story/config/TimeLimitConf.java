package com.melnodex.child.story.config;

import org.json.JSONObject;

/** The "timelimit" section of the remote config: the default daily limit choice (0 none, 1..3 = 20/40/60 min). */
public class TimeLimitConf {
    public int timelimit;

    public void init(JSONObject json) {
        timelimit = json.optInt("timelimit", timelimit);
    }
}
