/*
 * Lets an adapter hand out the delegate that holds its rows and does its binding.
 */
package unnamed;

public interface AdapterProvider<T extends Item> {
    ItemAdapterDelegate<T> getDelegate();
}
