/*
 * Gson model of the article detail reply: an error code, a message, the article list under
 * articleData, and the author list under authorData, which TrackListFragment attaches to the
 * fetched track.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ArticleInfoResponse {
    @SerializedName("error")
    private int error;
    @SerializedName("msg")
    private String msg;
    @SerializedName("articleData")
    private List<Track> articles = new ArrayList<>();
    @SerializedName("authorData")
    private List<Author> authors;

    public String getMessage() {
        return msg;
    }

    public long getError() {
        return error;
    }

    /**
     * Only the first article counts. Returns null when the list is null or empty.
     */
    public Track getArticle() {
        if (articles != null && articles.size() > 0) return articles.get(0);
        return null;
    }

    public List<Author> getAuthors() {
        return authors;
    }
}
