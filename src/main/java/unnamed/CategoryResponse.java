package unnamed;

import java.util.List;

/**
 * One server page of category tracks. Error 0 means success, but articles can still be null.
 */
public class CategoryResponse {
    @asa(a = "error")
    private long error;
    @asa(a = "msg")
    private String msg;
    @asa(a = "articleCatData")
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
