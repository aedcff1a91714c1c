/*
 * Shows the track at PlaybackState.index with its progress and duration, and turns user actions
 * into playback commands. Button taps go through MusicControl. Seekbar drags go out as a seekbar
 * broadcast carrying the new progress. The receiver updates the views on duration, loading and
 * updateUI broadcasts, and closes the activity on any other action it hears. It is registered in
 * onCreate and removed in onDestroy, so it only ever touches live views.
 */
package com.dalteno.djnonstop.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalteno.djnonstop.R;

import java.util.Locale;

import unnamed.MusicControl;
import unnamed.PlaybackState;
import unnamed.Track;

/**
 * Follows SongService through its local broadcasts and controls it through MusicControl and the
 * seekbar broadcast.
 */
public class PlayerActivity extends Activity {
    private TextView titleText;
    private TextView authorText;
    private TextView currentText;
    private TextView durationText;
    private SeekBar seekBar;
    private ProgressBar loadingBar;
    private Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleText = (TextView) findViewById(R.id.txt_title);
        authorText = (TextView) findViewById(R.id.txt_author);
        currentText = (TextView) findViewById(R.id.txt_current);
        durationText = (TextView) findViewById(R.id.txt_duration);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        loadingBar = (ProgressBar) findViewById(R.id.loading_player);
        playPauseButton = (Button) findViewById(R.id.btn_play_pause);
        // If the service has already prepared the track, the loading bar starts hidden. Otherwise
        // it stays visible until a loading broadcast arrives.
        loadingBar.setVisibility(PlaybackState.prepared ? View.GONE : View.VISIBLE);
        showTrack();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are sent. The duration broadcast also calls setProgress,
                // which fires this listener with fromUser false; without the check those updates
                // would echo back as seeks.
                if (fromUser) {
                    Intent intent = new Intent("com.sampledev.djnonstop.seekbar");
                    intent.putExtra("position", progress);
                    LocalBroadcastManager.getInstance(PlayerActivity.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicControl.previous(PlayerActivity.this);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicControl.next(PlayerActivity.this);
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice follows the shared PlaybackState.playing flag, not the label
                // currently on the button.
                if (PlaybackState.playing) {
                    MusicControl.pause(PlayerActivity.this);
                } else {
                    MusicControl.play(PlayerActivity.this);
                }
            }
        });

        IntentFilter filter = new IntentFilter("com.sampledev.djnonstop.duration");
        filter.addAction("com.sampledev.djnonstop.loading");
        filter.addAction("com.sampledev.djnonstop.updateUI");
        // Listening for this action lets the receiver's last branch close the player.
        filter.addAction("Stop player");
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, filter);
    }

    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // progress is the bar value, while current and duration are in milliseconds as
            // formatTime expects. Missing extras show as 0 and 0:00.
            if (action.equals("com.sampledev.djnonstop.duration")) {
                seekBar.setProgress(intent.getIntExtra("progress", 0));
                currentText.setText(formatTime(intent.getIntExtra("current", 0)));
                durationText.setText(formatTime(intent.getIntExtra("duration", 0)));
            } else if (action.equals("com.sampledev.djnonstop.loading")) {
                loadingBar.setVisibility(View.GONE);
            } else if (action.equals("com.sampledev.djnonstop.updateUI")) {
                showTrack();
                // The isPlay extra picks the label: while playing the button offers pause,
                // otherwise play. Play is also the default when the extra is absent.
                playPauseButton.setText(intent.getBooleanExtra("isPlay", false) ? R.string.pause : R.string.play);
            } else {
                // Any action other than the first three, which with this filter means only the
                // stop action, finishes the activity.
                finish();
            }
        }
    };

    /**
     * Reads the shared queue, so onCreate requires PlaybackState.tracks to hold an entry at index
     * before the activity starts.
     */
    private void showTrack() {
        Track track = PlaybackState.tracks.get(PlaybackState.index);
        titleText.setText(track.getTitle());
        authorText.setText(track.getAuthor().getName());
    }

    /**
     * Example: 125000 ms becomes "2:05".
     */
    private static String formatTime(int millis) {
        // Minutes are not folded into hours, so 3600000 ms prints as 60:00.
        return String.format(Locale.US, "%d:%02d", millis / 60000, millis / 1000 % 60);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Without it, the local broadcast manager would
        // keep a reference to this activity and keep delivering to views that are gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        super.onDestroy();
    }
}
