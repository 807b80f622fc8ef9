package response;

/** Converts between response bytes and a typed value. */
public interface ResponseParser<T> {
    ParsedResponse<T> parseResponse(byte[] input);

    T parseString(byte[] input);

    byte[] toBytes(T object);
}
