package callback;

/** Callback handing back a result and an extra value; implementations may return a (possibly changed) result. */
public interface Callback2<T> {
    T onResult(T result, Object extra);
}
