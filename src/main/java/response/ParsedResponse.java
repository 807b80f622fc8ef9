package response;

/** A server answer after parsing: payload, message and status. */
public class ParsedResponse<T> {
    public T data;
    public String message;
    public int status;
}
