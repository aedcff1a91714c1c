/*
 * Gson model of a top-list reply. The tracks come under topData and stay null when that field is
 * missing, which the fragment reports as no data.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopTracksResponse {
    @SerializedName("error")
    private int error;
    @SerializedName("msg")
    private String msg;
    @SerializedName("topData")
    private List<Track> topTracks;

    public String getMessage() {
        return msg;
    }

    public long getError() {
        return error;
    }

    public List<Track> getTopTracks() {
        return topTracks;
    }
}
