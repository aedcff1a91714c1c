/*
 * Robolectric tests for SongService and for the path from a tapped row to it. They run against the
 * test API server, with ShadowMediaPlayer media info registered for each track's link.
 * resetPlaybackState and stopServices clear the static PlaybackState and destroy every service
 * controller created here; PlayerActivityTest calls them too. topTracks and startPlaying queue the
 * server's top tracks and start the service. receive and notificationText let tests watch local
 * broadcasts and the foreground notification.
 */
package com.dalteno.djnonstop.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalteno.djnonstop.R;
import com.dalteno.djnonstop.activity.MainActivity;
import com.dalteno.djnonstop.activity.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.ApiServer;
import unnamed.ApiFactory;
import unnamed.DjApi;
import unnamed.PlaybackState;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.idleUntil;
import static stub.StartApp.launch;
import static stub.StartApp.list;
import static stub.StartApp.show;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Static, so the static startPlaying can record services and stopServices can destroy them
     * after every test in either test class.
     */
    private static final List<ServiceController<SongService>> services = new ArrayList<>();

    @Before
    public void resetPlaybackState() {
        // PlaybackState is static and survives between tests in one process, so every field is
        // reset before each test.
        PlaybackState.tracks.clear();
        PlaybackState.index = 0;
        PlaybackState.playing = false;
        PlaybackState.prepared = false;
    }

    @After
    public void stopServices() {
        // Destroying each controller runs the service's onDestroy. Clearing the list afterwards
        // keeps a service from being destroyed twice.
        for (ServiceController<SongService> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * The stand-in's top tracks by views, each with a 60 s stream as a device would have it.
     */
    public static List<Track> topTracks() throws IOException {
        ApiServer.startForApp();
        DjApi api = ApiFactory.getApi();
        // Fetches a token and then the top list by views through the app's own API interface.
        // execute runs each call synchronously on the test thread.
        String token = api.fetchToken("device-0001", "com.dalteno.djnonstop").execute().body().getToken();
        List<Track> tracks = api.fetchTopTracks(token, "view").execute().body().getTopTracks();
        for (Track track : tracks) {
            // Each link gets a 60000 ms duration and a 0 ms preparation delay, so a MediaPlayer
            // given that link prepares at once and runs for a minute.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getLink()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        return tracks;
    }

    /**
     * Queues the top tracks at index and starts SongService as the app does; waits until it plays.
     */
    public static SongService startPlaying(int index) throws Exception {
        PlaybackState.tracks.addAll(topTracks());
        PlaybackState.index = index;
        // Only create runs here. The main looper is idled so anything create posted has run before
        // the start command arrives.
        ServiceController<SongService> service = Robolectric.buildService(SongService.class).create();
        services.add(service);
        shadowOf(Looper.getMainLooper()).idle();
        // Flags 0 and start id 1, as for a plain first start.
        service.startCommand(0, 1);
        idleUntil(() -> PlaybackState.playing && PlaybackState.prepared);
        return service.get();
    }

    static List<Intent> receive(String action) {
        // The list fills as broadcasts are delivered on the main looper, so tests read it after
        // idling. It has to be registered before the action is sent, or that broadcast is missed.
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /**
     * Title and author as the foreground notification shows them.
     */
    private static String notificationText(SongService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // apply inflates the notification's RemoteViews under a throwaway parent so their text can
        // be read.
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        // Uses the same "title / author" form as text(Track), so the two compare directly.
        return ((TextView) view.findViewById(R.id.textSongName)).getText() + " / " + ((TextView) view.findViewById(R.id.textAlbumName)).getText();
    }

    private static String text(Track track) {
        return track.getTitle() + " / " + track.getAuthor().getName();
    }

    @Test
    public void aTappedRowIsQueuedAndPlayed() throws Exception {
        MainActivity activity = launch("device-0001");
        idleUntil(() -> list(activity) != null && list(activity).getChildCount() > 0);

        // Tapping the third row queues the whole list of 30 with the index at 2. With no service
        // running, this starts SongService and opens the player.
        list(activity).getChildAt(2).performClick();
        assertEquals(30, PlaybackState.tracks.size());
        assertEquals(2, PlaybackState.index);
        assertEquals(SongService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Track tapped = PlaybackState.tracks.get(2);
        // The now-playing line uses the "title - author" form from updatePlayingInfo.
        assertEquals(tapped.getTitle() + " - " + tapped.getAuthor().getName(),
                ((TextView) activity.findViewById(R.id.txt_now_playing)).getText().toString());

        // Makes the activity manager report SongService as running, so isServiceRunning returns
        // true on the next tap.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, SongService.class);
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(Collections.singletonList(running));
        List<Intent> next = receive("com.sampledev.djnonstop.next");
        // With the service running, a tap on row 4 moves the index and sends next instead of
        // starting the service again. getNextStartedService returns null because the first start
        // was already taken.
        list(activity).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, PlaybackState.index);
        assertEquals(1, next.size());
        assertNull(shadowOf(activity).getNextStartedService());

        // The same position in another list, while the first list's track plays, starts the tapped track.
        PlaybackState.playing = true;
        // Switches the container to the downloads list. Tapping row 4 there, at the same index as
        // the track already playing, must still send next for the new list's track.
        show(activity, MainActivity.NavigationItem.TOP_DOWNLOAD.position);
        list(activity).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, next.size());

        show(activity, MainActivity.NavigationItem.NEW_TRACK.position);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the tap must leave the queue and index pointing at the same
        // track.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The playing track is captured so the check catches a change to either the queue or the
        // index.
        Track playing = PlaybackState.tracks.get(PlaybackState.index);
        list(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playing, PlaybackState.tracks.get(PlaybackState.index));

        // The user leaves the list before the track's detail arrives; it is queued and played all the same.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        list(activity).getChildAt(0).performClick();
        // commitNow removes the fragment at once, before the reply for the tapped track arrives.
        activity.getFragmentManager().beginTransaction().remove(activity.getFragmentManager().findFragmentById(R.id.container)).commitNow();
        // The queue ends up as the single fetched track with its stream link, at index 0, and a
        // third next broadcast is sent.
        idleUntil(() -> PlaybackState.tracks.size() == 1);
        assertEquals("Deep Current", PlaybackState.tracks.get(0).getTitle());
        assertNotNull(PlaybackState.tracks.get(0).getLink());
        assertEquals(0, PlaybackState.index);
        assertEquals(3, next.size());
    }

    @Test
    public void theServicePlaysTheQueueWithNotificationProgressAndSeeking() throws Exception {
        // Registered before the service starts, so the first progress broadcast is not missed.
        List<Intent> progress = receive("com.sampledev.djnonstop.duration");
        SongService service = startPlaying(0);
        // The notification shows the first track as soon as startPlaying returns.
        assertEquals(text(PlaybackState.tracks.get(0)), notificationText(service));
        idleUntil(() -> !progress.isEmpty());
        // The first progress report carries the 60000 ms duration that topTracks registered.
        assertEquals(60000, progress.get(0).getIntExtra("duration", 0));

        Intent seek = new Intent("com.sampledev.djnonstop.seekbar");
        // 50 asks the service to jump to half of the 60 s track.
        seek.putExtra("position", 50);
        LocalBroadcastManager.getInstance(service).sendBroadcast(seek);
        // Without the seek, the 8 s that idleUntil may run would not get past 13 %.
        idleUntil(() -> progress.get(progress.size() - 1).getIntExtra("progress", 0) >= 50);
        // A value below 60 shows the jump landed near 50 % and did not run on; 10 % of this track
        // is 6 s.
        assertTrue(progress.get(progress.size() - 1).getIntExtra("progress", 0) < 60);

        // Advancing the clock 31 s from about the middle of a 60 s track runs past its end, so the
        // service moves on to the next track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        idleUntil(() -> notificationText(service).equals(text(PlaybackState.tracks.get(1))));
        assertEquals(1, PlaybackState.index);

        // Removed from the list first so stopServices does not destroy it a second time. The
        // worker thread must then end within 5 s.
        services.remove(0).destroy();
        service.workerThread.join(5000);
        assertFalse(service.workerThread.isAlive());
    }

    @Test
    public void anUnreachableTrackStopsPlaybackInsteadOfBeingTriedAgainAndAgain() throws Exception {
        PlaybackState.tracks.addAll(topTracks());
        // Registers an IOException for the first track's link, so playing it fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(PlaybackState.tracks.get(0).getLink()), new IOException("unreachable"));
        List<Intent> updates = receive("com.sampledev.djnonstop.updateUI");
        // Added to the list so the service is destroyed after the test. The index is 0 from the
        // reset, so the failing track is the one played.
        services.add(Robolectric.buildService(SongService.class).create().startCommand(0, 1));
        idleUntil(() -> !updates.isEmpty());
        // The default is true, so a missing extra also fails the check.
        assertFalse(updates.get(0).getBooleanExtra("isPlay", true));
        assertFalse(PlaybackState.playing);
    }

    @Test
    public void notificationButtonsAndMediaKeysControlTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // Keeps the most recently created MediaPlayer, the one playing, so its volume can be read
        // later.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
        // Index 29 is the last of the 30 top tracks, so next has to wrap around.
        SongService service = startPlaying(29);

        // Sent as a global broadcast, as notification buttons send it, not through MusicControl.
        // The service moves the index itself and wraps 29 to 0.
        context.sendBroadcast(new Intent("com.sampledev.djnonstop.next"));
        idleUntil(() -> notificationText(service).equals(text(PlaybackState.tracks.get(0))));
        assertEquals(0, PlaybackState.index);

        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // Each delivery of this KEYCODE_MEDIA_PLAY_PAUSE down event toggles playback: the first
        // pauses, the second resumes.
        mediaButton.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        context.sendBroadcast(mediaButton);
        idleUntil(() -> !PlaybackState.playing);
        context.sendBroadcast(mediaButton);
        idleUntil(() -> PlaybackState.playing);
        // After a pause and a resume, a short duck ends with full volume again when focus returns.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the left volume to 0.1. A delta of 0 demands the exact value.
        assertEquals(0.1f, shadowOf(player.get()).getLeftVolume(), 0);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player.get()).getLeftVolume(), 0);

        List<Intent> stop = receive("Stop player");
        // The delete action makes the service broadcast Stop player locally, stop itself and clear
        // the playing flag.
        context.sendBroadcast(new Intent("com.sampledev.djnonstop.delete"));
        idleUntil(() -> !stop.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(PlaybackState.playing);
    }
}
