/*
 * Robolectric tests that start MainActivity and check what it shows in three cases: after the
 * token arrives, after spinner changes, and when the token is refused. Each test waits with
 * idleUntil for a visible condition, because the token and track replies arrive asynchronously.
 */
package com.dalteno.djnonstop.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalteno.djnonstop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static stub.StartApp.idleUntil;
import static stub.StartApp.launch;
import static stub.StartApp.list;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String firstTitle(RecyclerView list) {
        // Reads the first attached row, which is the top of the list right after it loads.
        return ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString();
    }

    @Test
    public void startShowsTheTopListFromTheServer() throws Exception {
        MainActivity activity = launch("device-0001");
        idleUntil(() -> list(activity) != null && list(activity).getChildCount() > 0);

        assertEquals("Top by views", activity.getTitle());
        // "Lantern" has the most views in stubs/tracks.json.
        assertEquals("Lantern", firstTitle(list(activity)));
    }

    @Test
    public void navigationShowsNewTracksThenACategory() throws Exception {
        MainActivity activity = launch("device-0001");
        idleUntil(() -> list(activity) != null && list(activity).getChildCount() > 0);
        Spinner navigation = (Spinner) activity.findViewById(R.id.spinner_navigation);

        // Position 3 is NEW_TRACK. The token is held by now, so the spinner listener calls
        // showList.
        navigation.setSelection(MainActivity.NavigationItem.NEW_TRACK.position);
        idleUntil(() -> list(activity).getChildCount() > 0 && firstTitle(list(activity)).equals("Deep Current"));
        assertEquals("New tracks", activity.getTitle());

        // Position 4 is the first one past the four named lists, which makes it a server category;
        // the test expects it to be titled House.
        navigation.setSelection(4);
        idleUntil(() -> list(activity).getChildCount() > 0 && firstTitle(list(activity)).equals("Open Road"));
        assertEquals("House", activity.getTitle());
    }

    @Test
    public void aRefusedTokenShowsTheServersMessageAndNoList() throws Exception {
        // An empty device id gets a reply with a nonzero error code. The callback then shows the
        // server's message and never calls showList, so the container stays empty.
        MainActivity activity = launch("");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("A device id and a package name are required", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.container));
    }
}
