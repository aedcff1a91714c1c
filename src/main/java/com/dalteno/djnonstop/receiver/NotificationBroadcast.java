/*
 * Turns media-button key presses and the app's own control actions into calls on MusicControl. For
 * play/pause it picks between pause and play from the shared PlaybackState.playing flag.
 * SongService makes one instance only to read its class name when it builds the media-button
 * component, and the system creates others through the no-argument constructor.
 */
package com.dalteno.djnonstop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.dalteno.djnonstop.service.SongService;

import unnamed.MusicControl;
import unnamed.PlaybackState;

public class NotificationBroadcast extends BroadcastReceiver {

    private SongService songService;

    Context context;

    /**
     * A receiver the system creates by class name needs a public no-argument constructor;
     * songService stays null on this path.
     */
    public NotificationBroadcast() {
        super();
    }

    public NotificationBroadcast(SongService songService){
        this.songService = songService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context of the latest broadcast is kept in a field, replaced on every call.
        this.context = context;

        // MEDIA_BUTTON
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A press arrives as a down event and then an up event; acting only on ACTION_DOWN
            // makes one press toggle once instead of toggling and then toggling back.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        // The headset hook and play/pause share this branch: when playing is true
                        // the press pauses, otherwise it plays.
                        if (PlaybackState.playing) {
                            MusicControl.pause(context);
                        } else {
                            MusicControl.play(context);
                        }
                        break;
                    // These three keys only log and change no playback state.
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_PLAY");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_PAUSE");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_STOP");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                        MusicControl.next(context);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                        MusicControl.previous(context);
                        break;
                }
            }
        }

        else {
            // Any other action is checked against the notification button actions; delete is
            // matched ignoring case, the rest exactly, and an unmatched action does nothing after
            // the log.
            Log.d("Broadcast", intent.getAction());

            if (intent.getAction().equals("com.sampledev.djnonstop.play")) {
                MusicControl.play(context);
            } else if (intent.getAction().equals("com.sampledev.djnonstop.pause")) {
                MusicControl.pause(context);
            }
            else if (intent.getAction().equals("com.sampledev.djnonstop.next")) {
                MusicControl.next(context);
            }
            else if (intent.getAction().equals("com.sampledev.djnonstop.previous")) {
                MusicControl.previous(context);
            }
            else if (intent.getAction().equalsIgnoreCase("com.sampledev.djnonstop.delete")) {
                MusicControl.delete(context);
            }
        }

    }

    public String getReceiverName() {
        // Gives the fully qualified class name, which registerMediaButton in SongService turns
        // into a ComponentName.
        return this.getClass().getName();
    }
}
