package callback;

/** Outcome of a server operation: success, or failure with an error code. */
public interface ResultCallback {
    void success();

    void fail(int code);
}
