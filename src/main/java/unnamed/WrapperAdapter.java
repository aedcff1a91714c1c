/*
 * Forwards every RecyclerView.Adapter call it overrides to an ItemAdapterDelegate, so the delegate
 * builds and binds the rows while this class is what the RecyclerView sees. Only the two observer
 * methods check for a missing delegate. The rest need setDelegate or setDelegateFrom to run before
 * the RecyclerView uses the adapter.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class WrapperAdapter<T extends Item> extends RecyclerView.Adapter implements AdapterProvider<T> {
    private ItemAdapterDelegate<T> delegate;

    /**
     * Takes a raw delegate, links it back to this adapter and returns this for chaining.
     */
    public WrapperAdapter setDelegate(ItemAdapterDelegate delegate) {
        this.delegate = delegate;
        this.delegate.setWrapperAdapter(this);
        return this;
    }

    /**
     * Reuses another provider's delegate and links it to this adapter, so both adapters then share
     * one delegate.
     */
    public WrapperAdapter setDelegateFrom(AdapterProvider provider) {
        this.delegate = provider.getDelegate();
        this.delegate.setWrapperAdapter(this);
        return this;
    }

    /**
     * The observer goes to this adapter and, when a delegate is set, to the delegate as well. An
     * observer registered before setDelegate is never handed to the delegate later.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        if (delegate != null) {
            delegate.registerAdapterDataObserver(observer);
        }
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        if (delegate != null) {
            delegate.unregisterAdapterDataObserver(observer);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }


    @Override
    public ItemAdapterDelegate<T> getDelegate() {
        return delegate;
    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        delegate.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Both take the flag: the RecyclerView reads this adapter's own setting, and the ids come
        // from the delegate.
        super.setHasStableIds(hasStableIds);
        delegate.setHasStableIds(hasStableIds);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegate.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegate.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        delegate.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        delegate.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * A null iterable is ignored. Each value is added singly through add, in iteration order.
     */
    public void addAll(Iterable<T> values) {
        if (values != null) {
            for (T t : values) {
                add(t);
            }
        }
    }

    public void add(final T value) {
        delegate.add(value);
    }
}
