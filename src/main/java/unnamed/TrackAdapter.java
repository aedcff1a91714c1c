/*
 * Builds a track list's rows on WrapperAdapter, with an anonymous delegate that holds Track items
 * and binds them to item_track views. A null item marks the loading row: getItemViewType gives it
 * its own layout, showLoading appends it, and hideLoading removes it only when it is the last
 * item. Taps on a row and on its menu button reach the registered listeners with the row's adapter
 * position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalteno.djnonstop.R;

import java.util.List;

/**
 * Track rows, plus one loading row (a null item) at the end while a server page is on its way.
 * Track rows keep the positions of the fragment's track list.
 */
public class TrackAdapter extends WrapperAdapter<Track> {
    private static final int TYPE_TRACK = 0;
    private static final int TYPE_LOADING = 1;

    private ItemClickListener itemClickListener;
    private ItemMenuListener itemMenuListener;

    public TrackAdapter(final Context context) {
        setDelegate(new ItemAdapterDelegate<Track>() {
            @Override
            public int getItemViewType(int position) {
                // A null item, not a flag, marks the loading row, so a real track must never be
                // stored as null.
                return items.get(position) == null ? TYPE_LOADING : TYPE_TRACK;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(context);
                if (viewType == TYPE_LOADING) {
                    // The loading row has nothing to bind, so a plain anonymous holder is enough.
                    return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading, parent, false)) {
                    };
                }
                return new TrackViewHolder(inflater.inflate(R.layout.item_track, parent, false));
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The type check skips the loading holder, whose item is null.
                if (holder instanceof TrackViewHolder) {
                    Track track = items.get(position);
                    ((TrackViewHolder) holder).titleText.setText(track.getTitle());
                    ((TrackViewHolder) holder).authorText.setText(track.getAuthor().getName());
                }
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemMenuListener(ItemMenuListener itemMenuListener) {
        this.itemMenuListener = itemMenuListener;
    }

    public void addTrack(Track track) {
        // Appends at the end, so a track added while the loading row is still present lands after
        // it.
        add(track);
    }

    public void showLoading() {
        add(null);
    }

    public void hideLoading() {
        // Edits the delegate's list directly, then announces the removal itself, because only the
        // delegate's add sends a notice.
        List<Track> items = getDelegate().items;
        int last = items.size() - 1;
        // Does nothing on an empty list or when the last row is a track, so a second call is
        // harmless.
        if (last >= 0 && items.get(last) == null) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    private class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView authorText;

        TrackViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.txt_title);
            authorText = (TextView) view.findViewById(R.id.txt_author);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the position it was bound at after inserts or removals.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            view.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the menu opens and passed along with whichever
                    // entry is picked.
                    final int position = getAdapterPosition();
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.inflate(R.menu.menu_track);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            itemMenuListener.onMenuItemClick(item, position);
                            // Returning true marks the menu click as handled.
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });
        }
    }
}
