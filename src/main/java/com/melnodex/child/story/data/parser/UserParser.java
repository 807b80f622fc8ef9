/*
 * Adapts DuoUser's own JSON reading and writing to the JsonParser interface, and passes the
 * URL-encoding flag chosen at creation into every parse.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.user.DuoUser;

import org.json.JSONObject;

/** The JSON parser of DuoUser (server user records). */
public class UserParser implements JsonParser<DuoUser> {
    private final boolean needUrlEncode;

    private UserParser(boolean needUrlEncode) {
        this.needUrlEncode = needUrlEncode;
    }

    public static UserParser create(boolean needUrlEncode) {
        return new UserParser(needUrlEncode);
    }

    @Override
    public DuoUser parse(JSONObject object) {
        return DuoUser.parseFromJson(object, needUrlEncode);
    }

    @Override
    public JSONObject serialize(DuoUser user) {
        try {
            // Relies on DuoUser.toString returning JSON text. Null is returned when that text
            // fails to parse or when user is null.
            return new JSONObject(user.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
