package com.melnodex.child.story.data.parser;

import org.json.JSONObject;

/** Turns one JSON object into a bean and back. */
public interface JsonParser<T> {
    T parse(JSONObject object);

    JSONObject serialize(T bean);
}
