/*
 * Robolectric tests for PlayerActivity. One test feeds it broadcasts by hand and checks the views.
 * The other runs a real SongService and checks that the seekbar and the next button reach it. Both
 * borrow PlaybackTest's reset and teardown, because PlaybackState is static and service
 * controllers are kept in PlaybackTest's shared list.
 */
package com.dalteno.djnonstop.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalteno.djnonstop.R;
import com.dalteno.djnonstop.service.PlaybackTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.PlaybackState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StartApp.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Used only to run PlaybackTest's before and after methods on the shared state.
     */
    private final PlaybackTest playback = new PlaybackTest();
    private ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() {
        playback.resetPlaybackState();
    }

    @After
    public void tearDown() {
        // The activity is destroyed first, which unregisters its receiver before the services are
        // torn down.
        controller.destroy();
        playback.stopServices();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTrackAndFollowsTheServicesBroadcasts() throws Exception {
        PlaybackState.tracks.addAll(PlaybackTest.topTracks());
        // Index 3 of the top list is the track the title and author checks expect.
        PlaybackState.index = 3;
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        assertEquals("Pulse", text(R.id.txt_title));
        assertEquals("Nova Hale", text(R.id.txt_author));

        // Progress 25 sets the bar, and formatTime renders 60000 and 240000 ms as 1:00 and 4:00.
        Intent duration = new Intent("com.sampledev.djnonstop.duration");
        duration.putExtra("progress", 25);
        duration.putExtra("duration", 240000);
        duration.putExtra("current", 60000);
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(duration);
        // LocalBroadcastManager delivers through the main looper, so the looper must be idled
        // before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, ((SeekBar) controller.get().findViewById(R.id.seek_bar)).getProgress());
        assertEquals("1:00", text(R.id.txt_current));
        assertEquals("4:00", text(R.id.txt_duration));

        // This action matches none of the first three branches, so the receiver finishes the
        // activity.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("Stop player"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void seekBarAndNextControlTheRunningService() throws Exception {
        PlaybackTest.startPlaying(0);
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();

        SeekBar seekBar = (SeekBar) controller.get().findViewById(R.id.seek_bar);
        // Calls the listener with fromUser true, as a drag would, so the seekbar broadcast is
        // sent. A plain setProgress would be reported as not coming from the user.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        // 50 % of the 60 s stream that topTracks registers is 30 s, so the current time reads 0:3
        // followed by whatever has elapsed since.
        idleUntil(() -> text(R.id.txt_current).startsWith("0:3") && text(R.id.txt_duration).equals("1:00"));

        // next moves PlaybackState.index to 1 before broadcasting. The title changes once the
        // service sends its update.
        controller.get().findViewById(R.id.btn_next).performClick();
        idleUntil(() -> text(R.id.txt_title).equals(PlaybackState.tracks.get(1).getTitle()));
    }
}
