/*
 * One Gson, built when the class loads, returned by every getGson call.
 */
package com.melnodex.child.story.gson;

import com.google.gson.Gson;

/** The app's shared Gson. */
public class GsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
