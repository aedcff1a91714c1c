/*
 * Tests TrackListFragment inside MainActivity against the local ApiServer. Each test launches the
 * activity with a fixed ANDROID_ID and waits for the first rows. It then drives the app through
 * scrolls, spinner choices, fragment transactions and row menus. The helpers rows and titles read
 * the items of the adapter's delegate, where a null item stands for a row that is still loading.
 * Every wait goes through idleUntil, because the list fills only after an HTTP reply arrives and
 * the main looper runs.
 */
package unnamed;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalteno.djnonstop.R;
import com.dalteno.djnonstop.activity.MainActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.idleUntil;
import static stub.StartApp.launch;
import static stub.StartApp.list;
import static stub.StartApp.show;

// A small screen, so that the first page of 10 fills it with more than 5 rows to spare and the
// next page waits for a scroll.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h360dp")
public class TrackListFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = launch("device-0001");
        idleUntil(() -> list(activity) != null && list(activity).getChildCount() > 0);
    }

    private List<Track> rows() {
        return ((TrackAdapter) list(activity).getAdapter()).getDelegate().items;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Track track : rows()) {
            titles.add(track == null ? "(loading)" : track.getTitle());
        }
        return titles;
    }

    @Test
    public void topListShowsPagesOfTenInViewOrder() {
        // Expects ten rows per page, in the order that ApiServer's listTop gives for sort view,
        // which is by views, highest first.
        assertEquals(Arrays.asList("Lantern", "Daybreak", "Paper Moon", "Pulse", "Heatwave", "Blue Hour",
                "Afterglow", "Glass City", "Warehouse Dawn", "Slow Motion"), titles());

        list(activity).scrollBy(0, 10000);
        assertEquals(20, titles().size());
        list(activity).scrollBy(0, 10000);
        // Counting a set checks that all 30 titles differ, so no page was shown twice.
        assertEquals(30, new HashSet<>(titles()).size());
    }

    @Test
    public void newTracksShowTheNewestTenFirst() throws Exception {
        show(activity, MainActivity.NavigationItem.NEW_TRACK.position);
        assertEquals(Arrays.asList("Deep Current", "Blue Hour", "Open Road", "Harbour Lights", "Slow Motion",
                "Riverbank", "Low Tide", "Golden Hour", "Daybreak", "Summer Static"), titles());

        // The list's view is made again, as on a return from the back stack: it still holds each track once.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        // commitNow applies each transaction at once, so the view is torn down and made again
        // before the wait below.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        idleUntil(() -> list(activity).getChildCount() > 0);
        for (int i = 0; i < 3; i++) {
            list(activity).scrollBy(0, 10000);
        }
        assertEquals(30, titles().size());
    }

    @Test
    public void categoryLoadsTheNextServerPageBehindALoadingRow() throws Exception {
        // Position 4 shows a category, which ApiServer answers one page at a time through
        // listArticleCat.
        show(activity, 4);
        assertEquals(10, titles().size());

        list(activity).scrollBy(0, 10000);
        // Just after the scroll, index 10 holds the null loading row while the next page is
        // requested.
        assertEquals("(loading)", titles().get(10));
        // A size of 18 means the loading row is gone and the second page brought 8 tracks. The
        // checked sublist spans the join of the two pages.
        idleUntil(() -> titles().size() == 18);
        assertEquals(Arrays.asList("Night Market", "Backstreet", "Echo Park", "Northern Line", "Silver Coast",
                "Velvet Room", "Satellite", "Heatwave", "Neon Rain"), titles().subList(9, 18));
    }

    @Test
    public void withoutNetworkTheErrorPanelSaysSoInPlaceOfTheSpinner() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report no active network before the spinner choice starts a
        // new load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((Spinner) activity.findViewById(R.id.spinner_navigation)).setSelection(MainActivity.NavigationItem.NEW_TRACK.position);
        idleUntil(() -> activity.getString(R.string.msg_no_network_connection).equals(((TextView) activity.findViewById(R.id.txt_error)).getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_content).getVisibility());
    }

    @Test
    public void serverErrorsShowInPlaceOfTheListAndRetryReloadsIt() throws Exception {
        // This token was never issued by getToken, so ApiServer answers error 1 with the msg
        // Invalid token, which the error panel then shows.
        activity.getFragmentManager().beginTransaction()
                .replace(R.id.container, TrackListFragment.newInstance(0, "not-issued")).commit();
        idleUntil(() -> ((TextView) activity.findViewById(R.id.txt_error)).getText().toString().equals("Invalid token"));

        // startForApp returns the server that launch already started for this JVM. Stopping it
        // closes the port that api.base.url still names, so the next load fails to connect. That
        // is also why the server restarts on the same port.
        ApiServer server = ApiServer.startForApp();
        int port = server.getPort();
        server.stop();
        ((Spinner) activity.findViewById(R.id.spinner_navigation)).setSelection(MainActivity.NavigationItem.TOP_DOWNLOAD.position);
        idleUntil(() -> ((TextView) activity.findViewById(R.id.txt_error)).getText().toString().contains("Failed to connect"));

        server.start(port);
        activity.findViewById(R.id.btn_retry).performClick();
        idleUntil(() -> list(activity).getAdapter().getItemCount() > 0);
        assertEquals("Deep Current", titles().get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_error).getVisibility());
    }

    private void chooseDownload(int position) {
        // The row must already be laid out, because findViewHolderForAdapterPosition gives null
        // for a position with no view. The test then calls the popup's listener directly with the
        // download item.
        list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_menu).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(R.id.action_download));
    }

    @Test
    public void downloadEnqueuesTheTrackLinkFetchingItFirstWhenTheRowHasNone() throws Exception {
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Rows in the top list carry a link, because ApiServer builds them with withLink true. The
        // request is therefore enqueued at once with that link.
        chooseDownload(1);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(rows().get(1).getLink(), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        show(activity, MainActivity.NavigationItem.NEW_TRACK.position);
        // ApiServer builds newArticleHome rows without a link, so the download needs a further
        // request first. That is why the test waits for the second enqueued request.
        assertNull(rows().get(0).getLink());
        chooseDownload(0);
        idleUntil(() -> shadowOf(downloads).getRequestCount() == 2);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString().endsWith("/media/" + rows().get(0).getId() + ".mp3"));
    }

    @Test
    public void aSecondWrapperAdapterSharesTheFirstOnesDelegate() throws Exception {
        TrackAdapter first = (TrackAdapter) list(activity).getAdapter();
        final List<Track> added = new ArrayList<>();
        // Records each value passed to add, to show that addAll goes through add.
        TrackAdapter second = new TrackAdapter(activity) {
            @Override
            public void add(Track value) {
                added.add(value);
                super.add(value);
            }
        };
        // Once it shares the delegate, the second adapter shows the first adapter's rows without
        // loading anything. What it adds also shows in the first adapter's count: 10 + 2 = 12.
        second.setDelegateFrom(first);
        RecyclerView other = new RecyclerView(activity);
        other.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        other.setAdapter(second);
        activity.setContentView(other);
        idleUntil(() -> other.getChildCount() > 0);
        assertEquals("Lantern", ((TextView) other.getChildAt(0).findViewById(R.id.txt_title)).getText());

        List<Track> more = Arrays.asList(new Gson().fromJson("[{\"id\": 1, \"title\": \"One\"}, {\"id\": 2, \"title\": \"Two\"}]", Track[].class));
        second.addAll(more);
        assertEquals(more, added);
        assertEquals(12, first.getItemCount());
    }
}
