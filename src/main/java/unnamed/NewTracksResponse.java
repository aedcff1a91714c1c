/*
 * Gson model of the new-tracks reply. The tracks sit under newMusicData and stay null when that
 * field is missing, which the fragment reports as no data.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewTracksResponse {
    @SerializedName("error")
    private long error;
    @SerializedName("msg")
    private String msg;
    @SerializedName("newMusicData")
    private List<Track> newTracks;

    public String getMessage() {
        return msg;
    }

    public long getError() {
        return error;
    }

    public List<Track> getNewTracks() {
        return newTracks;
    }
}
