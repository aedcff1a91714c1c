package unnamed;

/**
 * Only name is read, through Track.getAuthor when a download description is built.
 */
public class Author {
    @asa(a = "name")
    private String name;

    public String getName() {
        return name;
    }
}
