/*
 * Sends each playback command as a local broadcast with no extras, one action per command.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends the control actions that SongService's controlReceiver listens for. Next and previous move
 * PlaybackState.index first, wrapping at both ends, because the service plays whatever it points to.
 */
public class MusicControl {

    public static void play(Context context) {
        send(context, "com.sampledev.djnonstop.play");
    }

    public static void pause(Context context) {
        send(context, "com.sampledev.djnonstop.pause");
    }

    public static void next(Context context) {
        // With 30 tracks, index 29 wraps to 0.
        PlaybackState.index = PlaybackState.index + 1 < PlaybackState.tracks.size() ? PlaybackState.index + 1 : 0;
        send(context, "com.sampledev.djnonstop.next");
    }

    public static void previous(Context context) {
        // With 30 tracks, index 0 wraps to 29.
        PlaybackState.index = PlaybackState.index > 0 ? PlaybackState.index - 1 : PlaybackState.tracks.size() - 1;
        send(context, "com.sampledev.djnonstop.previous");
    }

    public static void delete(Context context) {
        send(context, "com.sampledev.djnonstop.delete");
    }

    private static void send(Context context, String action) {
        // Local broadcasts reach only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
