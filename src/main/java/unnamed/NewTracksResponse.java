package unnamed;

import java.util.List;

/**
 * Newest tracks arrive as one list, which TrackListFragment pages locally. Error 0 means success.
 */
public class NewTracksResponse {
    @asa(a = "error")
    private long error;
    @asa(a = "msg")
    private String msg;
    @asa(a = "newMusicData")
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
