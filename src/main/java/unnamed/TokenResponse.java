/*
 * Gson model of the token reply: the token string together with an error code and a message.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    @SerializedName("error")
    private int error;
    @SerializedName("msg")
    private String msg;
    @SerializedName("token")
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
