/*
 * Gson model of a category listing reply. The caller treats error 0 as success and the
 * articleCatData tracks as one page; that list stays null when the field is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResponse {
    @SerializedName("error")
    private long error;
    @SerializedName("msg")
    private String msg;
    @SerializedName("articleCatData")
    private List<Track> articles;


    public String getMessage() {
        return msg;
    }

    public long getError() {
        return error;
    }

    public List<Track> getArticles() {
        return articles;
    }
}
