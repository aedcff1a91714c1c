package unnamed;

import java.util.List;

public class TopTracksResponse {
    @asa(a = "error")
    private int error;
    @asa(a = "msg")
    private String msg;
    @asa(a = "topData")
    private List<Track> topTracks;

    public String getMessage() {
        return msg;
    }

    /**
     * The int field is widened to long to match getError on the other responses.
     */
    public long getError() {
        return error;
    }

    public List<Track> getTopTracks() {
        return topTracks;
    }
}
