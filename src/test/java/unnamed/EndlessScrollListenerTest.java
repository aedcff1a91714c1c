/*
 * Drives an EndlessScrollListener on a laid-out RecyclerView of fixed-height rows and checks which
 * page numbers reach onLoadMore. None should come after a short scroll, and page 2 should come at
 * the end of 30 rows. A small scroll near the end should bring no repeat while the count stays 30,
 * and page 3 should come only once the adapter grows to 40.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    /**
     * This field is the adapter's only source for its count, so raising it must go with a
     * notifyItemRangeInserted call, which tells RecyclerView about the new rows.
     */
    private int rows = 30;

    @Test
    public void asksForTheNextPageNearTheEndAndNoMoreUntilTheCountGrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Each row is 100 px high, so a 500 px scroll moves five rows, and a 10000 px
                // scroll passes the whole 3000 px of 30 rows to reach the end.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        };
        recyclerView.setAdapter(adapter);
        final List<Integer> pages = new ArrayList<>();
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        activity.setContentView(recyclerView);
        // Runs the pending layout, so that rows exist before the first scroll.
        shadowOf(Looper.getMainLooper()).idle();

        recyclerView.scrollBy(0, 500);
        assertEquals(Arrays.asList(), pages);
        recyclerView.scrollBy(0, 10000);
        assertEquals(Arrays.asList(2), pages);
        // Scrolling up and back near the end leaves the count at 30, so this must not ask for the
        // same page a second time.
        recyclerView.scrollBy(0, -300);
        recyclerView.scrollBy(0, 300);
        assertEquals(Arrays.asList(2), pages);

        rows = 40;
        adapter.notifyItemRangeInserted(30, 10);
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.scrollBy(0, 10000);
        assertEquals(Arrays.asList(2, 3), pages);
    }
}
