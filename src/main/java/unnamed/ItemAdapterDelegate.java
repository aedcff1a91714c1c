/*
 * Keeps the row list for a wrapper adapter and reports insertions to that wrapper rather than to
 * itself.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the rows of a WrapperAdapter and does the work it forwards. Changes are announced through
 * the wrapper adapter, which is the one the RecyclerView observes.
 */
public abstract class ItemAdapterDelegate<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-visible so TrackAdapter can remove entries directly. Code that edits it this way has
     * to announce the change itself.
     */
    List<T> items = new ArrayList<>();
    private WrapperAdapter wrapperAdapter;

    public void setWrapperAdapter(WrapperAdapter wrapperAdapter) {
        this.wrapperAdapter = wrapperAdapter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(T item) {
        items.add(item);
        // Needs setWrapperAdapter first, or the notice has nowhere to go. The new row's position
        // is the old size: adding to three rows reports position 3.
        wrapperAdapter.notifyItemInserted(items.size() - 1);
    }
}
