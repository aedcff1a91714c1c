package unnamed;

/**
 * A row that a WrapperAdapter shows.
 */
public interface Item {
}
