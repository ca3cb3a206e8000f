/*
 * Streams one radio station URL through a MediaPlayer inside a foreground service, with a
 * notification naming the station. onStartCommand reads a Radio and a url from the starting
 * Intent. playAudio then sets up the player, wake and wireless locks, and starts an asynchronous
 * prepare, and sendNotification promotes the service to the foreground. Player events reach the
 * app as local broadcasts with action "MediaPlayer_STATUS_Broadcast" and a "MediaPlayer_STATUS"
 * extra of MediaPlayer_Prepared, MediaPlayer_OnInfo or MediaPlayer_OnError. onDestroy undoes the
 * player, lock, focus and notification.
 */
package renvano.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URL;

public class RadioMediaPlayerService extends Service implements
		MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = RadioMediaPlayerService.class
			.getSimpleName();

	private Constants constants;
	private String url;
	public static int NOTIFICATION_ID = 1;

	int intInterval;
	NotificationManager mNotificationManager;
	MediaPlayer mediaPlayer = null;
	private AudioManager mAudioManager;
	WifiManager.WifiLock wifiLock;
	Radio radio;

	@Override
	public void onCreate() {
		super.onCreate();
		constants = new Constants();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Plays only when App.radioActivity is set; otherwise it logs and returns without playing or
	 * showing a notification. The Intent must carry a Serializable Radio under "radioObject" and a
	 * String under "url". radio is assigned before sendNotification because the notification title
	 * is read from it. Both paths return START_NOT_STICKY, so the system does not recreate the
	 * service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (App.radioActivity != null) {
			Log.i("App.radioActivity", " is not null");
			radio = (Radio) intent.getSerializableExtra("radioObject");
			this.url = intent.getStringExtra("url");
			Log.i(TAG, "onStartCommand");
			Log.i(TAG + " url: ", this.url);
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			playAudio(this.url);
			sendNotification();
			return START_NOT_STICKY;
		} else {
			Log.e("App.radioActivity", " is null");
			return START_NOT_STICKY;
		}
	}

	/**
	 * Initiate request to get the priority in receiving audio focus
	 * */

	public void requestAudioFocus() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		}
		mAudioManager.requestAudioFocus(this,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * Each call builds a fresh MediaPlayer in the mediaPlayer field and starts an asynchronous
	 * prepare. Playback itself starts in the prepared listener set further down.
	 */
	void playAudio(String urlMusic) {
		requestAudioFocus();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setLooping(true);
		mediaPlayer.setVolume(100, 100);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnInfoListener(mInfoListener);
		mediaPlayer.setScreenOnWhilePlaying(true);

		// PARTIAL_WAKE_LOCK keeps the CPU running during playback. A failure here is only printed
		// and playback setup continues.
		try {
			mediaPlayer
					.setWakeMode(getApplicationContext(),
							PowerManager.PARTIAL_WAKE_LOCK);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Keeps the wireless on while the stream plays with the screen off; released at destroy.
		if (wifiLock == null) {
			wifiLock = ((WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
			wifiLock.acquire();
		}

		// A bad URL or an I/O failure is printed and swallowed. The player then never prepares, so
		// no MediaPlayer_Prepared broadcast is sent.
		try {
			mediaPlayer.setDataSource(urlMusic);
			mediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Delay in milliseconds between starting playback and broadcasting MediaPlayer_Prepared.
		intInterval = 500;
		URL parsedUrl = null;
		// A malformed URL leaves parsedUrl null. getHost then throws inside the next try, that
		// exception is swallowed, and intInterval stays 500.
		try {
			parsedUrl = new URL(urlMusic);
		} catch (Exception e) {
		}
		try {
			if (parsedUrl.getHost().equals("metroradio-lh.akamaihd.net"))
				intInterval = 500;
		} catch (Exception e) {
		}

		// Starts the field's player, then posts MediaPlayer_Prepared after intInterval ms. With
		// the 500 above, receivers hear about it half a second after start().
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				mediaPlayer.start();

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MediaPlayer_STATUS_Broadcast");
						intent.putExtra("MediaPlayer_STATUS", "MediaPlayer_Prepared");
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
					}
				}, intInterval);

			}
		});

		// Only logs progress; buffering does not change playback or send broadcasts.
		mediaPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mediaPlayer,
							int percent) {
						if (percent == 100)
							Log.i(TAG, "buffer percent==100");
						else
							Log.i(TAG, "buffer percent= " + percent);
					}
				});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				Log.i(TAG, "onError= " + what + " " + extra);

				// mErrorListener tells the app (MediaPlayer_OnError) and returns true, which marks
				// the error as handled, so MediaPlayer will not go on to call an OnCompletionListener.
				return mErrorListener.onError(mediaPlayer, what, extra);// event is handled
			}
		});
	}

	/**
	 * Builds the foreground notification: the app icon scaled to the platform large-icon
	 * dimensions, the app name as title, and the station as text. Tapping it opens
	 * RadioActivityAppodeal.
	 */
	private void sendNotification() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPurgeable = true;

		Resources res = getApplicationContext().getResources();
		Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.icon_radio,
				o);// icon

		largeIcon = Bitmap.createScaledBitmap(
				largeIcon,
				(int) res.getDimension(android.R.dimen.notification_large_icon_height),
				(int) res.getDimension(android.R.dimen.notification_large_icon_width),
				false);

		// Uses the current provider index for both arrays. For example, provider 1 and station 2
		// give providers[1] + " - " + stations[1][2].
		String title = radio.getProviders()[radio.getCurrentProvider()] + " - "
				+ radio.getStations()[radio.getCurrentProvider()][radio.getCurrentStation()];

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, RadioActivityAppodeal.class), 0);

		// Scrollable notification text
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.icon_radio)
				.setLargeIcon(largeIcon)
				.setContentTitle(this.getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(title))
				.setContentText(title);

		builder.setContentIntent(contentIntent);

		Notification notification = builder.build();
		// Cancel the notification after its selected
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_INSISTENT;
		// Posts the notification and makes this a foreground service under NOTIFICATION_ID.
		// stopForeground in onDestroy removes it.
		startForeground(NOTIFICATION_ID, notification);
		largeIcon.recycle();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts whichever player is passed in and logs.
		mp.start();
		Log.i(TAG, "onPrepared");

	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.i(TAG, "AudioManager.AUDIOFOCUS_GAIN");
			break;

		case AudioManager.AUDIOFOCUS_LOSS:
			Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS");
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			break;

		}
	}

	/**
	 * Releases the player, the wireless lock and the audio focus, and removes the foreground
	 * notification.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released first, then the wireless lock, but only if it is still held,
		// since releasing an unheld lock throws.
		this.releaseMediaPlayer();
		if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
		if (mAudioManager != null) mAudioManager.abandonAudioFocus(this);
		stopForeground(true);
	}

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.i(TAG + " onInfo: (%d, %d)", what + " " + extra);
			Intent intent = new Intent("MediaPlayer_STATUS_Broadcast");
			intent.putExtra("MediaPlayer_STATUS", "MediaPlayer_OnInfo");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			return true;
		}
	};
	
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i(TAG ,  "onError");
			String errorText = url+ " framework_err: "
				+ String.valueOf(what) + "impl_err: "
				+ String.valueOf(extra);
			String stationUrl = radio.getMediaURL()[radio.getCurrentProvider()][radio.getCurrentStation()];
			String stationTitle = radio.getProviders()[radio.getCurrentProvider()] + " " + radio.getStations()[radio.getCurrentProvider()][radio.getCurrentStation()];
			String errorReport = radio.getProviders()[radio.getCurrentProvider()] + " " + radio.getStations()[radio.getCurrentProvider()][radio.getCurrentStation()]+ " " + stationUrl +" "+getApplicationContext().getPackageName();

				Intent intent = new Intent("MediaPlayer_STATUS_Broadcast");
				intent.putExtra("MediaPlayer_STATUS", "MediaPlayer_OnError");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
			return true;
		}
	};

	/**
	 * Listeners are detached before reset so that teardown events do not turn into broadcasts. The
	 * field is nulled so that a second call does nothing.
	 */
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.setOnInfoListener(null);
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnErrorListener(null);
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
