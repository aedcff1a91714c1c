/*
 * Plays the track at PlaybackState.index of PlaybackState.tracks with a MediaPlayer, keeps it in
 * the foreground with an ongoing notification, and reports progress, loading and play state
 * through local broadcasts. onCreate requests audio focus and registers the seek and control
 * receivers; each onStartCommand sets up media-button handling where supported, then plays the
 * current track and shows the notification. Every track change is posted to a worker thread with
 * its own Looper, where the old player and Timer are released and a new player is prepared and
 * started. A 100 ms Timer tick is turned into progress broadcasts by a Handler. State is shared
 * through PlaybackState statics and the paused flag.
 */
package com.dalteno.djnonstop.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalteno.djnonstop.R;
import com.dalteno.djnonstop.activity.PlayerActivity;
import com.dalteno.djnonstop.receiver.NotificationBroadcast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import unnamed.AppUtils;
import unnamed.MusicControl;
import unnamed.PlaybackState;
import unnamed.Track;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener{

	private final String tag = "SongService";
	private MediaPlayer mediaPlayer;
	/**
	 * Every showNotification passes this same id to startForeground, so each call replaces the one
	 * notification instead of adding another.
	 */
	int notificationId = 1111;
	AudioManager audioManager;
	private Context appContext;
	/**
	 * Static and replaced for each track, because a cancelled Timer cannot schedule tasks again.
	 */
	private static Timer timer;

	Thread workerThread;
	Handler workerHandler;
	/**
	 * Both capability flags are fixed once in onCreate; bigNotification decides whether the large
	 * view is filled, useRemoteControl whether the RemoteControlClient is used.
	 */
	private static boolean bigNotification = false;
	private static boolean useRemoteControl = false;

	@Override
	public void onCreate() {
		mediaPlayer = new MediaPlayer();
		appContext = this;

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// Focus is requested once at creation with this service as listener, so onAudioFocusChange
		// receives every later focus change.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		bigNotification = AppUtils.supportsBigNotification();
		useRemoteControl = AppUtils.supportsRemoteControl();
		// Created here so that onDestroy has a Timer to cancel even when no track was ever
		// started.
		timer = new Timer();
		registerSeekReceiver();
		registerControlReceiver();

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			Log.d(tag, "Index: " + PlaybackState.index);
			Log.d(tag, "Size: " + PlaybackState.tracks.size());

			// With an index outside the list, for example index 3 in a list of size 3, get throws
			// and the first catch stops the service before anything plays.
			Track currentTrack = PlaybackState.tracks.get(PlaybackState.index);

			if(useRemoteControl)
				registerMediaButton();

			playSong(currentTrack);
			showNotification();
		}
		catch (IndexOutOfBoundsException e)
		{
			Log.e("AAA", "onStartCommand throwIndexOutOfBoundsException\n" + e.toString());
			stopSelf();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stopSelf();
		}

		// START_STICKY asks the system to recreate the service if it is killed, which runs
		// onStartCommand again.
		return START_STICKY;
	}

	private void registerSeekReceiver() {
		IntentFilter filter = new IntentFilter("com.sampledev.djnonstop.seekbar");
		// The receiver hears only broadcasts sent through LocalBroadcastManager within this app
		// process.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(seekReceiver, filter);
	}

	private void registerControlReceiver() {
		// The same five action strings the notification buttons carry; controlReceiver only hears
		// them when they are sent locally.
		IntentFilter filter = new IntentFilter("com.sampledev.djnonstop.play");
		filter.addAction("com.sampledev.djnonstop.pause");
		filter.addAction("com.sampledev.djnonstop.next");
		filter.addAction("com.sampledev.djnonstop.previous");
		filter.addAction("com.sampledev.djnonstop.delete");

		LocalBroadcastManager.getInstance(this).registerReceiver(controlReceiver, filter);
	}

	private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A zero duration is skipped since a percentage of it is meaningless; position is
				// a percentage, so 25 on a 200000 ms track seeks to 25 * 200000 / 100 = 50000 ms.
				if(mediaPlayer != null && mediaPlayer.getDuration() != 0) {
					int progress = intent.getIntExtra("position", 0);
					mediaPlayer.seekTo(progress * mediaPlayer.getDuration() / 100);
				}
			}
			catch(IllegalStateException e) {
				// getDuration and seekTo throw IllegalStateException when the player is not in a
				// state that permits them; the seek is then dropped.
				Log.e(tag, "IllegalStateException: seekReceiver" + e.toString());
			}
		}
	};

	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(tag, "Pressed: " + intent.getAction());

			try {
				// Next and previous both replay whatever track PlaybackState.index points at, so
				// the index must already be moved before either broadcast arrives.
				if(intent.getAction().equals("com.sampledev.djnonstop.play"))
					resumePlayback();
				else if(intent.getAction().equals("com.sampledev.djnonstop.pause"))
					pausePlayback();
				else if(intent.getAction().equals("com.sampledev.djnonstop.next")
						|| intent.getAction().equals("com.sampledev.djnonstop.previous"))
					notifySongChanged();
				else if(intent.getAction().equalsIgnoreCase("com.sampledev.djnonstop.delete"))
					stopAndDismiss();
			}
			catch (IllegalStateException e)
			{
				Log.e(tag, "IllegalStateException: " + e.toString());
			}
		}
	};

	private void stopAndDismiss() {
		// playing is cleared first so that the updateUI broadcast below reports isPlay false;
		// stopSelf only schedules destruction, so the two broadcasts still go out.
		PlaybackState.playing = false;
		stopSelf();
		broadcastUpdateUI();
		broadcastStop();
	}

	private void broadcastStop() {
		// Listeners must register for exactly this action string to learn the player stopped.
		Intent intent = new Intent("Stop player");
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	private void notifySongChanged() {
		// A null track list and an index out of range are both logged and leave the current player
		// as it is.
		try	{
			Track track = PlaybackState.tracks.get(PlaybackState.index);
			playSong(track);
		}
		catch (NullPointerException e) {
			Log.e(tag, "notifyNextPrevious Null Pointer: \n" + e.toString());
		}
		catch (IndexOutOfBoundsException e) {
			Log.e(tag, "notifyNextPrevious IndexOutOfBoundsException: \n" + e.toString());
		}
	}

	/**
	 * Set by pausePlayback and cleared when playback runs again. A gain of audio focus restarts
	 * playback only while this is false.
	 */
	boolean paused = false;
	private void pausePlayback() {
		PlaybackState.playing = false;
		paused = true;
		if(useRemoteControl && remoteControlClient != null)
			remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		// pause is called only while the player is playing, since MediaPlayer rejects pause in
		// other states.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		showNotification();
		broadcastUpdateUI();
	}

	private void resumePlayback() {
		PlaybackState.playing = true;
		paused = false;
		if(useRemoteControl && remoteControlClient != null)
			remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		// An IllegalStateException from start reaches the catch in controlReceiver, after the
		// flags and remote state are already set to playing.
		if (mediaPlayer != null)
			mediaPlayer.start();
		showNotification();
		broadcastUpdateUI();
	}

	/**
	 * The returned task runs on the worker thread, because prepare below blocks until the source
	 * is ready.
	 */
	private Runnable createPlaybackTask(final Track track) {
		return new Runnable() {

			@Override
			public void run() {
				if(mediaPlayer != null)	{
					// The old player is freed and its progress Timer cancelled before replacing
					// them, so ticks never read a released player.
					mediaPlayer.release();
					timer.cancel();
				}

				mediaPlayer = new MediaPlayer();
				// prepared stays false until the prepared or seek-complete listener sets it.
				PlaybackState.prepared = false;
				timer = new Timer();
				try	{
					if (useRemoteControl) {
						updateRemoteMetadata(track);
						if (remoteControlClient != null)
							remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
					}

					mediaPlayer.reset();
					// Listeners are attached before setDataSource so callbacks from this player
					// reach this service.
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
					mediaPlayer.setOnPreparedListener(preparedListener);
					mediaPlayer.setOnErrorListener(errorListener);

					mediaPlayer.setDataSource(track.getLink());
					// Synchronous prepare blocks this worker thread, not the main thread, while
					// the link is opened.
					mediaPlayer.prepare();
					mediaPlayer.start();

					// Progress ticks start only after start succeeded: first at once, then every
					// 100 ms.
					timer.scheduleAtFixedRate(new ProgressTask(), 0, 100);
				}
				catch (IllegalStateException e) {
					Log.e(tag, "playAudioFromUrl IllegalStateException: " + e.toString());
				}
				catch (IOException e) {
					Log.e(tag, "playAudioFromUrl: "+e.toString() );
					// An I/O failure is not tried again, so an unreachable link can't loop. The UI is
					// told that nothing plays.
					PlaybackState.playing = false;
					broadcastUpdateUI();
					e.printStackTrace();
				}
			}
		};
    }

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// When a track ends the service hands over to MusicControl.next instead of moving the
			// index itself.
			MusicControl.next(getApplicationContext());
		}
	};

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			try {
				// Any exception here is swallowed, so a failed broadcast cannot escape the player
				// callback.
				PlaybackState.prepared = true;
				broadcastLoading(true);
			}
			catch (Exception e){}
		}
	};


	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			try	{
				Log.d("AAA", "onPrepared");
				// Shared flags are set before the notification and UI broadcast so both show the
				// playing state.
				PlaybackState.playing = true;
				paused = false;
				PlaybackState.prepared = true;
				showNotification();
				broadcastUpdateUI();
				broadcastLoading(true);
				mp.start();
			}
			catch (Exception e)	{
				Log.e("AAA", "onPrepared: "+e.toString() );
			}
		}
	};

	class ProgressTask extends TimerTask {

		@Override
		public void run() {
			// The tick runs on the Timer's own thread; sending a message moves the player reads
			// onto the Handler's thread.
			progressHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created when the service is constructed, so it handles messages on the service's main
	 * thread.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try	{
				if (mediaPlayer != null && mediaPlayer.getDuration() != 0) {
					// Progress is a whole percentage, for example 30000 ms into a 120000 ms track
					// gives 30000 * 100 / 120000 = 25.
					int progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
					broadcastProgress(progress, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
				}
			}
			catch(IllegalStateException e) {
				Log.e(tag, "IllegalStateException: handlerDuration" + e.toString() );
			}
			catch(ArithmeticException e) {
				Log.e(tag, "ArithmeticException: handlerDuration" + e.toString() );
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			PlaybackState.playing = false;
			PlaybackState.prepared = false;

			String message;
			// extra is checked before what, so a timeout is reported as such even when what also
			// carries a code.
			if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT)
				message = "Time out error" ;
			else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
				message = "Server die";
			else
				message = "Unknow error";
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			try	{
				broadcastUpdateUI();
			}
			catch (Exception e)	{
				Log.e("AAA", "onErrorListener : " + e.toString());
				e.printStackTrace();
			}
			// Returning false marks the error as unhandled, so MediaPlayer also calls the
			// completion listener, which moves on through MusicControl.next.
			return false;
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Only started, never bound: a null binder makes bindService fail.
		return null;
	}

	private void broadcastProgress(int lengthPercent, int totalDuration, int currentDuration) {
		// Extras carry the total length in ms, the whole percentage and the current position in
		// ms.
		Intent intent = new Intent("com.sampledev.djnonstop.duration");
		intent.putExtra("duration", totalDuration);
		intent.putExtra("progress", lengthPercent);
		intent.putExtra("current", currentDuration);

		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}


	private void broadcastLoading(boolean isComplete) {
		Intent intent = new Intent("com.sampledev.djnonstop.loading");
		// Both callers in this class pass true.
		intent.putExtra("isComplete", isComplete);

		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}
	
	private void broadcastUpdateUI(){
		Intent intent = new Intent("com.sampledev.djnonstop.updateUI");
		// isPlay is read at send time, so callers must set PlaybackState.playing before calling.
		intent.putExtra("isPlay", PlaybackState.playing);

		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}

	@SuppressLint("NewApi")
	private void showNotification() {
		String songTitle;
		String author;
		
		// An index outside the list throws here; inside onStartCommand that exception stops the
		// service.
		Track track = PlaybackState.tracks.get(PlaybackState.index);
		songTitle = track.getTitle();
		author = track.getAuthor().getName();

		Intent notificationIntent = new Intent(this, PlayerActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back a running PlayerActivity instead of stacking a new
		// one.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews notificationView_small = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.custom_notification);

		RemoteViews notificationView_large = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.big_notification);

		Notification notification = new NotificationCompat.Builder(
				getApplicationContext())
				.setSmallIcon(R.drawable.ic_music)
				.setContentTitle(songTitle)
				.setContentIntent(pendingIntent).build();


		setNotificationButtons(notificationView_small);
		setNotificationButtons(notificationView_large);

		// The builder's default layout is swapped for the custom views; the large view is attached
		// only where big notifications are supported.
		notification.contentView = notificationView_small;
		if (bigNotification)
			notification.bigContentView = notificationView_large;

		try {
			// get blocks until the 200x200 bitmap is loaded; any failure is printed and leaves the
			// layout's own image in place.
			Bitmap albumArt =  Glide.with(this)
					.load(track.getThumbUrl())
					.asBitmap()
					.into(200,200)
					.get();

			notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
			if (bigNotification)
				notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, albumArt);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Only the button for the opposite action is shown: while playing pause is visible,
		// otherwise play.
		if (!PlaybackState.playing)	{
			notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
			notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			if (bigNotification) {
				notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
				notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			}
		}
		else {
			notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
			notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);

			if (bigNotification) {
				notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
				notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
			}
		}

		notification.contentView.setTextViewText(R.id.textSongName, songTitle);
		notification.contentView.setTextViewText(R.id.textAlbumName, author);

		if (bigNotification) {
			notification.bigContentView.setTextViewText(R.id.textSongName, songTitle);
			notification.bigContentView.setTextViewText(R.id.textAlbumName, author);
		}
		
		// The ongoing flag keeps the notification from being swiped away, and startForeground
		// keeps the service in the foreground while it shows.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		startForeground(notificationId, notification);
	}

	/**
	 * Wires the notification buttons to their broadcast actions.
	 */
	public void setNotificationButtons(RemoteViews contentView) {
		Intent previousIntent = new Intent("com.sampledev.djnonstop.previous");
		Intent deleteIntent = new Intent("com.sampledev.djnonstop.delete");
		Intent pauseIntent = new Intent("com.sampledev.djnonstop.pause");
		Intent nextIntent = new Intent("com.sampledev.djnonstop.next");
		Intent playIntent = new Intent("com.sampledev.djnonstop.play");

		// All five use request code 0, yet each stays a separate PendingIntent because their
		// actions differ; FLAG_UPDATE_CURRENT refreshes any existing one.
		PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(
				getApplicationContext(),
				0,
				previousIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(
				getApplicationContext(),
				0,
				deleteIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingPauseIntent = PendingIntent.getBroadcast(
				getApplicationContext(),
				0,
				pauseIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingNextIntent = PendingIntent.getBroadcast(
				getApplicationContext(),
				0,
				nextIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(
				getApplicationContext(),
				0,
				playIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.btnPrevious, pendingPreviousIntent);
		contentView.setOnClickPendingIntent(R.id.btnDelete, pendingDeleteIntent);
		contentView.setOnClickPendingIntent(R.id.btnPause, pendingPauseIntent);
		contentView.setOnClickPendingIntent(R.id.btnNext, pendingNextIntent);
		contentView.setOnClickPendingIntent(R.id.btnPlay, pendingPlayIntent);
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			// The player is stopped and released before the Timer is cancelled; quitting the
			// worker Looper ends Looper.loop and so the worker thread.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		timer.cancel();
		if (workerHandler != null)
			workerHandler.getLooper().quit();

		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(seekReceiver);
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(controlReceiver);

		super.onDestroy();
		// Focus is abandoned so other audio apps stop receiving ducks or losses from this service.
		audioManager.abandonAudioFocus(this);
	}


	private ComponentName mediaButtonReceiver;
	private RemoteControlClient remoteControlClient;
	/**
	 * The first call starts the worker thread and its Looper and posts the first task; later calls
	 * post to the same queue, so track changes run one at a time in order.
	 */
	private void playSong(final Track track) {
		if (workerHandler == null) {
			workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					workerHandler = new Handler();
					workerHandler.post(createPlaybackTask(track));
					Looper.loop();
				}
			});
			workerThread.start();
		}
		else {
			workerHandler.post(createPlaybackTask(track));
		}
	}

	@SuppressLint("NewApi")
	private void registerMediaButton() {
		// A throwaway receiver instance is built only to supply the class name for the component.
		mediaButtonReceiver = new ComponentName(getApplicationContext(), new NotificationBroadcast().getReceiverName());

		try {
			// Register the RemoteControlClient only once
			if (remoteControlClient == null) {
				audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				// The component set on the Intent makes media keys go straight to
				// NotificationBroadcast.onReceive.
				mediaButtonIntent.setComponent(mediaButtonReceiver);

				PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
				remoteControlClient = new RemoteControlClient(mediaPendingIntent);
				audioManager.registerRemoteControlClient(remoteControlClient);
			}

			// Transport flags are set on every call, also when the client already existed.
			remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP
					| RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
					| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
		}
		catch (Exception e) {
			Log.e(tag, "registerMediaButton: " + e.toString());
		}
	}

	/**
	 * Holds the artwork last sent to the remote control client.
	 */
	Bitmap albumArt;
	@SuppressLint("NewApi")
	private void updateRemoteMetadata(Track track) {
		if (remoteControlClient != null) {
			// editMetadata(true) clears earlier metadata, so fields from the previous track do not
			// stay.
			RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "Nonstop");
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.getAuthor().getName());
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getTitle());

			try {
				albumArt = Glide.with(appContext)
							.load(track.getThumbUrl())
							.asBitmap()
							.into(400, 400)
							.get();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.default_album_art);
			} catch (ExecutionException e) {
				e.printStackTrace();
				albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.default_album_art);
			}

			metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
			metadataEditor.apply();

			// Focus is requested again for each track that goes through the remote control client.
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		try {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
					// resume playback
					if (!paused) {
						if (mediaPlayer != null && !mediaPlayer.isPlaying())
							MusicControl.play(appContext);
						mediaPlayer.setVolume(1, 1);
					}
					Log.d("AAA", "AUDIOFOCUS_GAIN");
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					// Lost focus for an unbounded amount of time: stop playback
					MusicControl.pause(appContext);
					Log.d("AAA", "AUDIOFOCUS_LOSS");
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Lost focus for a short time, but we have to stop
					// playback. We don't release the media player because playback
					// is likely to resume
					MusicControl.pause(appContext);
					Log.d("AAA", "AUDIOFOCUS_LOSS_TRANSIENT");
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					// Lost focus for a short time, but it's ok to keep playing
					// at an attenuated level
					if (mediaPlayer.isPlaying() && PlaybackState.playing)
						mediaPlayer.setVolume(0.1f, 0.1f);
					Log.d("AAA", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
					break;
			}
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("IllegalStateException", " onAudioFocusChange  " + e.toString());
		}
	}
}
