package com.melnodex.child.story.base.http;

/** A failed request: HTTP status (0 when no answer came) and a message. */
public class HttpError {
    public int code;
    public String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError " + code + ": " + message;
    }
}
