package app.http;

/**
 * A failed server request: type is the server's code (401 token invalid, 407 real name needed,
 * 409 ...), or -1 when the request did not get an answer.
 */
public class ApiError extends RuntimeException {

    public final int type;

    public ApiError(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
