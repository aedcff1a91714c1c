/*
 * Gson model of one track, used as a list Item and as a queue entry. Track does not override
 * equals, so list lookups such as indexOf find only the same object, not an equal one fetched
 * again. The detail fetch swaps in its author list through setAuthors.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Track implements Item {
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("author")
    private List<Author> authors = new ArrayList<>();
    @SerializedName("link")
    private String link;
    @SerializedName("thumb")
    private String thumb;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }


    /**
     * Returns the first author, or null when the list is empty.
     */
    public Author getAuthor() {
        if (authors.size() > 0) return authors.get(0);
        return null;
    }

    public void setAuthors(List<Author> authors) {
        this.authors = authors;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns a fixed fallback image address when thumb is null or empty.
     */
    public String getThumbUrl() {
        if (thumb != null && !thumb.equals("")) {
            return thumb;
        }
        return "http://i.imgur.com/fV5Ex9f.jpg";
    }
}
