package unnamed;

/**
 * Reply to DjApi.fetchToken. Its error code is read through getErrorCode rather than getError.
 */
public class TokenResponse {
    @asa(a = "error")
    private int error;
    @asa(a = "msg")
    private String msg;
    @asa(a = "token")
    private String token;

    public String getToken() {
        return token;
    }

    public int getErrorCode() {
        return error;
    }

    public String getMessage() {
        return msg;
    }
}
