/*
 * Shows the tracks of one source, chosen by the source argument, and lets the user play or
 * download them. Top and new sources fetch their whole list in one call and reveal it ten rows at
 * a time as the list scrolls. Any other source is a category, and its server pages are fetched on
 * demand. Fetched tracks collect in tracks in the same order as the adapter's rows, so tap and
 * menu positions index into it. Taps fill PlaybackState and start SongService or the player, and
 * downloads go through DownloadManager.
 */
package unnamed;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalteno.djnonstop.R;
import com.dalteno.djnonstop.activity.MainActivity;
import com.dalteno.djnonstop.activity.PlayerActivity;
import com.dalteno.djnonstop.service.SongService;
import com.dalteno.djnonstop.uicomponent.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackListFragment extends Fragment implements ItemMenuListener, ItemClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_SOURCE = "source";
    private static final String KEY_TOKEN = "token";

    /**
     * Positions from the adapter's click and menu callbacks index into this list, so rows must
     * reach the adapter in the same order as they are stored here.
     */
    private List<Track> tracks = new ArrayList<>();

    private TrackAdapter trackAdapter;
    private DownloadManager downloadManager;
    /**
     * Id of the most recently enqueued download, kept only for the log.
     */
    private long download_id;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private LinearLayout errorLayout;
    private Button retryButton;
    private TextView errorText;

    private Context context;

    /**
     * Matched against MainActivity.NavigationItem positions. For a category, the same value is
     * also sent as the cat query parameter.
     */
    private int source;
    private String token;

    private OnFragmentInteractionListener listener;
    /**
     * Number of ten-track pages in tracks. It is computed after a top or new fetch and bounds
     * loadPage.
     */
    private int pageCount;

    DjApi apiService = ApiFactory.getApi();


    /**
     * Passes source and token through the argument bundle, which Android restores when it
     * recreates the fragment.
     */
    public static TrackListFragment newInstance(int source, String token) {
        TrackListFragment fragment = new TrackListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SOURCE, source);
        args.putString(KEY_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Without arguments, source stays 0 and token stays null.
        if (getArguments() != null) {
            source = getArguments().getInt(KEY_SOURCE);
            token = getArguments().getString(KEY_TOKEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_track, container, false);
        // The views and the adapter must exist before loadTracks runs, because it can report an
        // error or fill the adapter.
        bindViews(view);
        // Every new view starts its own fetch, into an emptied list that keeps step with the view's
        // new, empty adapter.
        tracks.clear();
        loadTracks();
        return view;
    }

    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.loading_content);

        errorLayout = (LinearLayout) view.findViewById(R.id.layout_error);
        errorText = (TextView) view.findViewById(R.id.txt_error);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the first fetch for this source after the error layout was shown.
                loadTracks();
            }
        });

        errorLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.lvPosts);
        trackAdapter = new TrackAdapter(context);
        trackAdapter.setOnItemClickListener(this);
        trackAdapter.setOnItemMenuListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(trackAdapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                Log.d("AAA", "Current page: " + page);
                // The listener's page numbers start at 2 on the first load-more. Top and new lists
                // were fetched whole and page 0 is already shown, so page 2 becomes loadPage(1),
                // the second block of ten. Categories ask the server for page 2 after the first
                // page 1.
                if (source == MainActivity.NavigationItem.TOP_VIEW.position
                        || source == MainActivity.NavigationItem.TOP_DOWNLOAD.position
                        || source == MainActivity.NavigationItem.TOP_TRACK.position
                        || source == MainActivity.NavigationItem.NEW_TRACK.position) {
                    loadPage(page - 1);
                } else {
                    // The loading row goes in before the request. Both category callbacks, and a
                    // failed network check, remove it.
                    trackAdapter.showLoading();
                    loadCategoryTracks(page);
                }
            }
        });

        recyclerView.addItemDecoration(new DividerItemDecoration(context, null));
        // The progress bar stands in for the list until showError runs after the first reply.
        setLoading(true);
    }

    private void setLoading(boolean loading) {
        if (loading) {
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the progress bar. With error true, a list that already shows tracks stays and
     * the message is a toast, for example a failed page 3 over 20 tracks; an empty list gets the
     * error layout with its retry button instead. With error false, the list shows when tracks is
     * non-empty, and otherwise the layout shows the message.
     */
    private void showError(boolean error, String message) {
        progressBar.setVisibility(View.GONE);
        // Messages containing this text are replaced with a short one.
        if (message.contains("after 10000ms")) {
            message = "Internet slow";
        }
        if (error) {
            if (tracks.size() > 0) {
                showToast(message);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorText.setText(message);
            }
        } else {
            if (tracks.size() > 0) {
                errorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                errorText.setText(message);
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The three top sources share one request with different sort values, and NEW_TRACK has its
     * own request. Any other value is treated as a category id, starting at page 1.
     */
    private void loadTracks() {
        if (source == MainActivity.NavigationItem.TOP_VIEW.position
                || source == MainActivity.NavigationItem.TOP_DOWNLOAD.position
                || source == MainActivity.NavigationItem.TOP_TRACK.position) {
            loadTopTracks();
        } else if (source == MainActivity.NavigationItem.NEW_TRACK.position) {
            loadNewTracks();
        } else {
            loadCategoryTracks(1);
        }
    }

    public void notifyFragmentInteraction() {
        Log.d("MainActivity", "onFragmentInteraction");
        // Does nothing once onDetach has cleared the listener.
        if (listener != null) {
            listener.onFragmentInteraction();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("MainActivity", "onAttach");

        // The host activity must implement the interface; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            Log.d("MainActivity", "OnFragmentInteractionListener");
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onMenuItemClick(MenuItem item, int position) {
        // Only the download action is handled; other menu items are ignored.
        if (item.getItemId() == R.id.action_download) {
            downloadTrackAt(position);
        }
    }

    private void downloadTrackAt(int position) {
        Track track = tracks.get(position);
        // A row with a null or empty link is first fetched in full (mode 1), and the download then
        // starts from the fetched track.
        if (track.getLink() == null || track.getLink().equals("")) {
            fetchTrackForDownload(position);
        } else {
            startDownload(track);
        }
    }

    private void fetchTrackForDownload(int position) {
        fetchTrackDetail(position, 1);
    }

    private void startDownload(Track track) {
        Toast.makeText(context, "Download started", Toast.LENGTH_SHORT).show();

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(track.getLink()));
        // Allows Wi-Fi and mobile networks, and saves to the public Downloads folder under the
        // title plus .mp3, with slashes replaced by toFileName. The description uses the name from
        // getAuthor.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(track.getTitle() + ".mp3")
                .setDescription(track.getTitle() + "-" + track.getAuthor().getName())
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, toFileName(track.getTitle() + ".mp3"));
        download_id = downloadManager.enqueue(request);
        Log.d("AAA", "Enqueue: " + download_id);
    }

    /**
     * Replaces both slash kinds so a title cannot add folders: AC/DC\Live.mp3 becomes
     * AC_DC_Live.mp3.
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d("TAG", "TAG Tapped INOUT(IN)");
        // Without a network, a long toast is shown and nothing is queued.
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.msg_no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }
        // A new-track row first has its detail fetched and then plays alone. Rows from other
        // sources play from the whole list.
        if(source == MainActivity.NavigationItem.NEW_TRACK.position){
            queueTrack(position);
        } else {
            playTrack(position);
        }

        Log.d("TAG", "TAG Tapped INOUT(OUT)");
    }

    private void queueTrack(int position) {
        // Mode 0 plays the fetched track.
        fetchTrackDetail(position, 0);
    }

    /**
     * A tap on the current track resumes playback or opens the player instead of restarting. The
     * track itself is compared, so the same position in a different list starts the tapped track.
     */
    private void playTrack(int position) {
        // Computed before the queue is replaced, so it checks the old queue. A track that is
        // absent from it gives -1, which does not match a queue position.
        boolean current = PlaybackState.tracks.indexOf(tracks.get(position)) == PlaybackState.index;
        // The queue becomes a copy of this list's entries, so a position here is the same position
        // in the queue.
        PlaybackState.tracks.clear();
        PlaybackState.tracks.addAll(tracks);
        boolean playerExists = AppUtils.isServiceRunning(SongService.class.getName(), context);
        if (current) {
            if (PlaybackState.playing) {
                startActivity(new Intent(context, PlayerActivity.class));
            } else {
                // For a paused current track, playback resumes through MusicControl if the service
                // runs; otherwise the service is started.
                if (playerExists) {
                    MusicControl.play(context);
                } else {
                    context.startService(new Intent(context, SongService.class));
                    notifyFragmentInteraction();
                }
            }
        } else {
            // For a different track, playing is cleared and the queue position becomes the tapped
            // position before the player starts.
            PlaybackState.playing = false;
            PlaybackState.index = position;
            startPlayer();
        }
    }

    private void startPlayer() {
        if (!AppUtils.isServiceRunning(SongService.class.getName(), context)) {
            Intent intent = new Intent(context, SongService.class);
            context.startService(intent);
        } else {
            // Lowers index by one before MusicControl.next is called. With track 5 chosen, next is
            // called while index is 4.
            PlaybackState.index--;
            MusicControl.next(context);
        }
        // The host and MainActivity's playing info are updated in both branches.
        notifyFragmentInteraction();
        MainActivity.updatePlayingInfo();
        // A detail that arrives after the user left this list plays without opening the player.
        if (isAdded()) {
            startActivity(new Intent(context, PlayerActivity.class));
        }
    }

    /**
     * Fetches one track's full record by id and attaches the authorData list to it. Mode 0 plays
     * it alone, mode 1 downloads it, and any other mode fetches without acting. Errors go through
     * showError, so when tracks are shown they appear as a toast.
     */
    private void fetchTrackDetail(int position, final int mode) {
        if (!checkNetwork()) {
            return;
        }
        // The id is read when the request is made, not when the reply arrives.
        apiService.fetchArticleInfo(token, tracks.get(position).getId())
                .enqueue(new Callback<ArticleInfoResponse>() {
                    @Override
                    public void onResponse(Call<ArticleInfoResponse> call, Response<ArticleInfoResponse> response) {
                        if (response.isSuccessful()) {
                            ArticleInfoResponse resp = response.body();
                            if (resp.getError() == 0) {
                                Track track = resp.getArticle();
                                track.setAuthors(resp.getAuthors());
                                if (mode == 0) {
                                    // The queue is emptied only now that the track is here, so
                                    // this track is the only entry and index 0 points at it.
                                    PlaybackState.tracks.clear();
                                    PlaybackState.tracks.add(track);
                                    PlaybackState.playing = false;
                                    PlaybackState.index = 0;
                                    startPlayer();
                                } else if (mode == 1) {
                                    startDownload(track);
                                }
                            } else {
                                Log.d("ListHomeFragment", "Error: " + resp.getMessage());
                                showError(true, resp.getMessage());
                            }
                        } else {
                            showResponseError(response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<ArticleInfoResponse> call, Throwable t) {
                        Log.e("AAA", "loadTrackDetail: " + t.toString());
                        showError(true, t.toString());
                    }
                });
    }

    /**
     * Fetches the whole new-track list once, appends it to tracks and shows only page 0. Scrolling
     * reveals the rest through loadPage.
     */
    private void loadNewTracks() {
        if (!checkNetwork()) {
            return;
        }
        Call<NewTracksResponse> call = apiService.fetchNewTracks(token);
        Log.d("ListHomeFragment", "loadTrackFromNew Start Querry");
        call.enqueue(new Callback<NewTracksResponse>() {
            @Override
            public void onResponse(Call<NewTracksResponse> call, Response<NewTracksResponse> response) {
                if (response.isSuccessful()) {
                    NewTracksResponse resp = response.body();
                    if (resp.getError() == 0) {
                        if (resp.getNewTracks() != null) {
                            // Appends without clearing; onCreateView empties tracks before each
                            // first load.
                            tracks.addAll(resp.getNewTracks());
                            pageCount = countPages();
                            loadPage(0);
                            // showError(false) then reveals the list over the progress bar, or the
                            // error layout when the list came back empty.
                            showError(false, "");
                        } else {
                            showError(true, context.getString(R.string.msg_no_data));
                        }
                    } else {
                        Log.d("ListHomeFragment", "Error: " + resp.getMessage());
                        showError(true, resp.getMessage());
                    }
                } else {
                    showResponseError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<NewTracksResponse> call, Throwable t) {
                Log.e("ListHomeFragment", "loadTrackFromNew: " + t.toString());
                showError(true, t.toString());
            }
        });
    }

    private void loadTopTracks() {
        // TOP_VIEW sorts by view, TOP_DOWNLOAD by download, and TOP_TRACK or any other source by
        // select.
        String sort = "select";
        if (source == MainActivity.NavigationItem.TOP_VIEW.position) {
            sort = "view";
        } else if (source == MainActivity.NavigationItem.TOP_DOWNLOAD.position) {
            sort = "download";
        }
        if (source == MainActivity.NavigationItem.TOP_TRACK.position) {
            sort = "select";
        }

        if (!checkNetwork()) {
            return;
        }
        Call<TopTracksResponse> call = apiService.fetchTopTracks(token, sort);
        Log.d("ListHomeFragment", "loadTrackFromTop Start Querry " + sort);
        call.enqueue(new Callback<TopTracksResponse>() {
            @Override
            public void onResponse(Call<TopTracksResponse> call, Response<TopTracksResponse> response) {
                if (response.isSuccessful()) {
                    TopTracksResponse resp = response.body();
                    if (resp.getError() == 0) {
                        if (resp.getTopTracks() == null) {
                            showError(true, context.getString(R.string.msg_no_data));
                        } else {
                            // Clears first, so a retry replaces the earlier top tracks in this
                            // list.
                            tracks.clear();
                            tracks.addAll(resp.getTopTracks());
                            pageCount = countPages();
                            loadPage(0);
                            showError(false, "");
                        }
                    } else {
                        showError(true, resp.getMessage());
                    }
                } else {
                    showResponseError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<TopTracksResponse> call, Throwable t) {
                Log.e("ListHomeFragment", t.toString());
                showError(true, t.toString());
            }
        });
    }

    /**
     * Requests one server page of this category and appends its tracks to both tracks and the
     * adapter in the same order.
     */
    private void loadCategoryTracks(int page) {
        if (!checkNetwork()) {
            return;
        }
        Call<CategoryResponse> call = apiService.fetchCategoryTracks(token, source, page);
        Log.d("ListHomeFragment", "loadTrackFromCategory Start Querry");
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                // Removes the loading row added for a scroll page before rows are appended or an
                // error is shown.
                trackAdapter.hideLoading();
                if (response.isSuccessful()) {
                    CategoryResponse resp = response.body();
                    if (resp.getError() == 0) {
                        if (resp.getArticles() == null) {
                            showError(true, context.getString(R.string.msg_no_data));
                        } else {
                            tracks.addAll(resp.getArticles());
                            for (Track track : resp.getArticles()) {
                                trackAdapter.addTrack(track);
                            }
                            showError(false, "");
                        }
                    } else {
                        Log.d("ListHomeFragment", "Error: " + resp.getMessage());
                        showError(true, resp.getMessage());
                    }
                } else {
                    showResponseError(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                trackAdapter.hideLoading();
                Log.e("ListHomeFragment", t.toString());
                showError(true, t.toString());
            }
        });
    }

    /**
     * Rounds up: 25 tracks give 3 pages, 30 give 3, and none give 0.
     */
    private int countPages() {
        return tracks.size() % 10 == 0 ? tracks.size() / 10 : tracks.size() / 10 + 1;
    }

    // adds one page of up to 10 already loaded tracks to the adapter
    private void loadPage(int page) {
        // With 25 tracks and 3 pages, pages 0 and 1 add rows 0–9 and 10–19, and page 2 adds the
        // last 25 − 20 = 5. Any later page adds nothing, so extra scroll events do no harm.
        if (page < pageCount - 1) {
            for (int i = 0; i < 10; i++) {
                trackAdapter.addTrack(tracks.get(page * 10 + i));
            }
        } else if (page == pageCount - 1) {
            for (int i = 0; i < tracks.size() - page * 10; i++) {
                trackAdapter.addTrack(tracks.get(page * 10 + i));
            }
        }
    }

    /**
     * Shows the raw error body as the message. If reading it throws IOException, the exception
     * text is shown instead.
     */
    private void showResponseError(ResponseBody errorBody) {
        try {
            String message = errorBody.string();
            Log.d("ListHomeFragment", "Querry Error: " + message);
            showError(true, message);
        } catch (IOException e) {
            e.printStackTrace();
            showError(true, e.toString());
        }
    }

    /**
     * Also removes the adapter's loading row and shows the error: a toast over shown tracks, or the
     * error layout with its retry button in place of an empty list.
     */
    private boolean checkNetwork() {
        // Callers stop when this returns false, so no request is made without a network.
        boolean hasNetwork = true;
        if (!AppUtils.isNetworkAvailable(context)) {
            trackAdapter.hideLoading();
            showError(true, context.getString(R.string.msg_no_network_connection));
            hasNetwork = false;
        }
        return hasNetwork;
    }

    /**
     * Implemented by the host activity, which is notified after a tap starts the player service or
     * switches tracks.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
