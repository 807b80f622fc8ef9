package callback;

/** Callback of a request that yields a value or an error message. */
public interface Callback1<T> {
    void onSuccess(T data);

    void onError(String msg);
}
