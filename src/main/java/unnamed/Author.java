/*
 * Gson model of one author, holding only the name field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Author {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
