/*
 * Requests an API token with this device's ANDROID_ID and the package name, then fills the
 * container with a TrackListFragment built from a spinner position and that token. The token
 * callback shows the first list, and later spinner selections only take effect once a token is
 * held. A static reference to the live instance lets updatePlayingInfo write the now-playing line
 * from the shared PlaybackState. The fragment reaches updatePlayingInfo through
 * onFragmentInteraction, and code outside the activity can call it directly.
 */
package com.dalteno.djnonstop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteno.djnonstop.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiFactory;
import unnamed.PlaybackState;
import unnamed.TokenResponse;
import unnamed.Track;
import unnamed.TrackListFragment;

/**
 * Fetches the API token, then shows one TrackListFragment for the source chosen in the navigation
 * spinner. Spinner positions are the fragment's sources: four named lists, then server categories.
 */
public class MainActivity extends Activity implements TrackListFragment.OnFragmentInteractionListener {

    /**
     * Positions of the four named lists in the spinner. Any higher position is a server category.
     * showList reads titles by the same position, so the order of navigation_titles has to follow
     * these values.
     */
    public enum NavigationItem {
        TOP_VIEW(0), TOP_DOWNLOAD(1), TOP_TRACK(2), NEW_TRACK(3);

        public int position;

        NavigationItem(int position) {
            this.position = position;
        }
    }

    /**
     * Set in onCreate. onDestroy clears it only while it still points at that activity, so a newer
     * activity created before the older one is destroyed keeps its reference.
     */
    private static MainActivity instance;

    private String[] titles;
    private String token;
    private TextView nowPlayingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        titles = getResources().getStringArray(R.array.navigation_titles);
        nowPlayingText = (TextView) findViewById(R.id.txt_now_playing);

        Spinner navigation = (Spinner) findViewById(R.id.spinner_navigation);
        navigation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles));
        navigation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Until the token arrives there is nothing to show; the token's callback shows list 0.
                if (token != null) {
                    showList(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The token request is keyed by ANDROID_ID and the package name. Retrofit delivers enqueue
        // callbacks on the main thread, so they can touch views and fragments directly.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiFactory.getApi().fetchToken(deviceId, getPackageName()).enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                TokenResponse resp = response.body();
                // A missing body and a nonzero error code are both a refusal. The user sees the
                // server's message, or the HTTP status message when there is no body, and no list
                // is ever shown.
                if (resp != null && resp.getErrorCode() == 0) {
                    token = resp.getToken();
                    showList(NavigationItem.TOP_VIEW.position);
                } else {
                    Toast.makeText(MainActivity.this, resp != null ? resp.getMessage() : response.message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Toast.makeText(MainActivity.this, t.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each call builds a fresh fragment for the position and the current token. replace removes
     * whatever list was in the container, so only one list exists at a time.
     */
    private void showList(int position) {
        setTitle(titles[position]);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, TrackListFragment.newInstance(position, token))
                .commit();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the current PlaybackState track under the list while the activity is alive.
     */
    public static void updatePlayingInfo() {
        // Reads the entry at PlaybackState.index, so callers must have queued tracks and set the
        // index first. The line has the form "title - author".
        if (instance != null) {
            Track track = PlaybackState.tracks.get(PlaybackState.index);
            instance.nowPlayingText.setText(track.getTitle() + " - " + track.getAuthor().getName());
        }
    }

    @Override
    public void onFragmentInteraction() {
        updatePlayingInfo();
    }
}
