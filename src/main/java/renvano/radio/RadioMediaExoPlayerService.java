/*
 * Runs a started Android service that streams one radio URL with ExoPlayer and keeps itself in the
 * foreground with a notification. onStartCommand reads the Radio object and the URL from the
 * intent. playAudio then builds a media source chosen from the URL path's extension, creates a
 * fresh player and starts it. sendNotification posts the foreground notification, using the
 * radio's current provider and station. Player states and errors reach the rest of the app as
 * local broadcasts with action MediaPlayer_STATUS_Broadcast and a MediaPlayer_STATUS extra. Audio
 * focus and the Wi-Fi lock are taken once per service instance, the player is rebuilt on every
 * start command, and onDestroy releases all three.
 */
package renvano.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

/**
 * Acts as the listener for its own player's events and for audio focus changes, besides handling
 * start commands.
 */
public class RadioMediaExoPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
                                                                   Player.EventListener{

    /**
     * Used both as the log tag and as the Wi-Fi lock's tag.
     */
    private static final String TAG = RadioMediaExoPlayerService.class.getSimpleName();
    private AudioManager mAudioManager;
    /**
     * Null before the first start and after releaseMediaPlayer; each playAudio call replaces it
     * with a new instance.
     */
    private SimpleExoPlayer player;
    private TrackSelection.Factory trackSelectionFactory;
    private TrackSelector trackSelector;
    /**
     * Set from each start intent; sendNotification indexes its provider and station arrays with
     * its current positions.
     */
    Radio radio;
    /**
     * Last URL received; onPlayerStateChanged reads it when playback ends, so it must be set
     * before the player reports ENDED.
     */
    private String url;
    public static int NOTIFICATION_ID = 1;
    NotificationManager mNotificationManager;
    // wifiLock
    WifiManager.WifiLock wifiLock;
    /**
     * Two meters are kept: bandwidthMeter feeds adaptive track selection, while this one goes to
     * the data source factory; playAudio recreates both.
     */
    private DefaultBandwidthMeter defaultBandwidthMeter;
    private BandwidthMeter bandwidthMeter;
    private ExtractorsFactory extractorsFactory;
    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;
    public static final String DRM_MULTI_SESSION = "drm_multi_session";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
    public static final String DRM_SCHEME_EXTRA = "drm_scheme";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    private static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    /**
     * Delay in milliseconds before the READY and ENDED status broadcasts are sent.
     */
    int intInterval = 500;
    public RadioMediaExoPlayerService() {
    }

    /**
     * Returning null refuses binding, so clients can drive the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Diagnostic only: logs the loading flag and how much is buffered, without changing any state.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged: " + isLoading);
        Log.d(TAG, "Buffered Position: " + player.getBufferedPosition());
        Log.d(TAG, "Buffered Percentage: " + player.getBufferedPercentage());
    }

    /**
     * Maps player states to status broadcasts: READY sends MediaPlayer_Prepared and ENDED sends
     * MediaPlayer_Ended or MediaPlayer_Ended_Dummy, each 500 ms later; BUFFERING and IDLE only
     * log. A live stream can go READY, BUFFERING, READY again, and each entry into READY posts
     * another Prepared broadcast.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if(playbackState == Player.STATE_READY){
            Log.d(TAG,"ExoPlayer State is: READY");
            // The Handler uses the looper of the thread delivering this callback, so the broadcast
            // runs on that thread after intInterval.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intentRadioPrepared = new Intent("MediaPlayer_STATUS_Broadcast");
                    intentRadioPrepared.putExtra("MediaPlayer_STATUS", "MediaPlayer_Prepared");
                    LocalBroadcastManager.getInstance(RadioMediaExoPlayerService.this.getApplicationContext()).sendBroadcast(intentRadioPrepared);
                }
            }, intInterval);
        } else if(playbackState == Player.STATE_BUFFERING){
            Log.d(TAG,"ExoPlayer State is: BUFFERING");
        } else if(playbackState == Player.STATE_ENDED){
            Log.d(TAG,"ExoPlayer State is: ENDED");
            // The URL is matched as a plain substring: any URL containing "dummy" anywhere, in
            // host, path or query, gets the Ended_Dummy status instead.
            if(!url.contains("dummy")) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intentRadioPrepared = new Intent("MediaPlayer_STATUS_Broadcast");
                        intentRadioPrepared.putExtra("MediaPlayer_STATUS", "MediaPlayer_Ended");
                        LocalBroadcastManager.getInstance(RadioMediaExoPlayerService.this.getApplicationContext()).sendBroadcast(intentRadioPrepared);

                    }
                }, intInterval);
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intentRadioPrepared = new Intent("MediaPlayer_STATUS_Broadcast");
                        intentRadioPrepared.putExtra("MediaPlayer_STATUS", "MediaPlayer_Ended_Dummy");
                        LocalBroadcastManager.getInstance(RadioMediaExoPlayerService.this.getApplicationContext()).sendBroadcast(intentRadioPrepared);

                    }
                }, intInterval);
            }
        } else if(playbackState == Player.STATE_IDLE){
            Log.d(TAG,"ExoPlayer State is: IDLE");
        }
    }

    /**
     * No-op: timeline and track changes are not reported to the app.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    /**
     * Broadcasts MediaPlayer_OnError at once, with no delay unlike the other statuses, then logs
     * the cause by error type. The player is neither released nor retried here; that is left to
     * whoever receives the broadcast.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Intent intentRadioPrepared = new Intent("MediaPlayer_STATUS_Broadcast");
        intentRadioPrepared.putExtra("MediaPlayer_STATUS", "MediaPlayer_OnError");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentRadioPrepared);

        // Each typed getter on ExoPlaybackException checks that the error has that type, which is
        // why the type is tested before the cause is read.
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            Log.d(TAG, "onPlayerError(ExoPlaybackException error)" + cause);
        }
        else
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException cause = error.getSourceException();
            Log.d(TAG, "ExoPlaybackException.TYPE_SOURCE " + cause);
        }
        else
        if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
            RuntimeException cause = error.getUnexpectedException();
            Log.d(TAG, "ExoPlaybackException.TYPE_UNEXPECTED " + cause);
        }
    }

    /**
     * This and the following callbacks only log; repeat, shuffle, seeks, discontinuities and speed
     * changes have no effect on the service.
     */
    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG,"Listener-onRepeatModeChanged...");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG,"onPositionDiscontinuity...");
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "onSeekProcessed...");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "onShuffleModeEnabledChanged...");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG,"onPlaybackParametersChanged...");
    }

    /**
     * Acts only while App.radioActivity is set; otherwise it logs and returns without playing or
     * calling startForeground. START_NOT_STICKY means the system does not recreate the service
     * after killing it. Each new command replaces the current stream with the intent's URL.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Exoplayer Service onStartCommand");
        if (App.radioActivity != null) {
            Log.d("App.radioActivity"," is not null");
            radio = (Radio) intent.getSerializableExtra("radioObject");
            url = intent.getStringExtra("url");
            Log.d(TAG, "onStartCommand");
            Log.d(TAG + " url: ", url);

            // playAudio runs before sendNotification, and both rely on the radio and url fields
            // set just above.
            playAudio(url);
            sendNotification();
        } else {
            Log.e("App.radioActivity"," is null");
        }
        return START_NOT_STICKY;
    }

    /**
     * The null check on mAudioManager makes this request focus only the first time per service
     * instance. The returned grant code is not checked, so playback proceeds whether or not focus
     * was granted.
     */
    public void requestAudioFocus() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Request audio focus for playback
            mAudioManager.requestAudioFocus(RadioMediaExoPlayerService.this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Sets up focus and the Wi-Fi lock, tears down any old player, then builds track selection,
     * the data source factory and a media source matched to the stream type. Finally it creates
     * the player and starts it. All the objects it builds are stored in fields and overwritten on
     * the next call.
     */
    void playAudio(String url) {

        // Request audio focus for playback
        requestAudioFocus();

        // Keeps the wireless on while the stream plays with the screen off; released at destroy.
        if (wifiLock == null) {
            wifiLock  = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            wifiLock.acquire();
        }

        // Release any previous player before preparing a new one
        releaseMediaPlayer();
        // BandwidthMeter is used for getting bandwidth information from the devices network connection
        // TrackSelector selects tracks provided by the MediaSource to be consumed by each of the player's Renderers.
        // In this instance we make a AdaptiveTrackSelection, which is capable of optimizing the track selection based on network conditions.
        bandwidthMeter = new DefaultBandwidthMeter();

        extractorsFactory = new DefaultExtractorsFactory();

        trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        defaultBandwidthMeter = new DefaultBandwidthMeter();

        // Produces DataSource instances to be used to read media data.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayerDemo"), defaultBandwidthMeter);

        // This host needs a Referer header
        if(url.contains("secureswiftcontent.com")){
            // For URLs on that host the default factory is replaced by a plain HTTP factory, which
            // drops the bandwidth meter and handles only HTTP(S) URIs.
            dataSourceFactory = buildDataSourceFactory();
        }

        // Infer the stream type from the extension of the URL path
        int type;
        // Takes everything after the last '.' in the path. For example, "/live/stream.m3u8" gives
        // "m3u8", and inferContentType(".m3u8") returns TYPE_HLS. With no '.' at all, lastIndexOf
        // is -1 and the whole path is kept: "/live" becomes "./live", which infers TYPE_OTHER. A
        // '.' inside a directory, as in "/a.b/stream", gives "b/stream". Only a path ending in '.'
        // yields an empty string, and then the full URL is used.
        String overrideExtension = Uri.parse(url).getPath().substring(Uri.parse(url).getPath().lastIndexOf(".") + 1);
        if (TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType(url);
        } else {
            type = Util.inferContentType("." + overrideExtension);
        }

        Log.d(TAG, "overrideExtension " + overrideExtension);
        Log.d(TAG, "type " + type);
        // Smooth Streaming, DASH and HLS each get their own adaptive source, and everything else
        // is read by the extractor source as a progressive stream. The trailing nulls mean no
        // event handler or listener, so source-level load events are not observed.
        switch (type) {
            case C.TYPE_SS:
                mediaSource = new SsMediaSource(
                        Uri.parse(url),
                        dataSourceFactory,
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        null,
                        null);
                break;
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource(
                        Uri.parse(url),
                        dataSourceFactory,
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        null,
                        null);
                break;
            case C.TYPE_HLS:
                Log.d(TAG, "C.TYPE_HLS" + type);
                mediaSource = new HlsMediaSource(
                        Uri.parse(url),
                        dataSourceFactory,
                        null,
                        null);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(
                        Uri.parse(url),
                        dataSourceFactory,
                        extractorsFactory,
                        null,
                        null);
                break;
            // Same as TYPE_OTHER, so any unrecognised type value is still played as a progressive
            // stream.
            default: {
                mediaSource = new ExtractorMediaSource(
                        Uri.parse(url),
                        dataSourceFactory,
                        extractorsFactory,
                        null,
                        null);
            }
        }

        // Create the player
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON),
                trackSelector);

        // The listener is registered before prepare so that the first BUFFERING and READY
        // transitions are not missed.
        player.addListener(this);

        // With playWhenReady already true, playback begins as soon as prepare brings the player to
        // READY, with no further call needed.
        player.setPlayWhenReady(true);

        player.prepare(mediaSource);

    }

    /**
     * Builds the foreground notification showing the current provider and station. On Android O
     * and above it uses a channel-based builder, and below that the compat builder.
     * startForeground then promotes the service, so it must not run before radio is set.
     */
    private void sendNotification() {

        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPurgeable = true;
        Resources res = getApplicationContext().getResources();
        Bitmap bitmapLarge;
        // If decoding the first drawable throws, the plain radio drawable is decoded instead.
        try {
            bitmapLarge = BitmapFactory.decodeResource(res, R.drawable.icon_radio, bfo);
        } catch (Exception e) {
            bitmapLarge = BitmapFactory.decodeResource(res, R.drawable.radio, bfo);
        }
        int largeIconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int largeIconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

        Log.d(TAG, "res.getDimension(android.R.dimen.notification_large_icon_height)" + res.getDimension(android.R.dimen.notification_large_icon_height));
        Log.d(TAG, "res.getDimension(android.R.dimen.notification_large_icon_width)" + res.getDimension(android.R.dimen.notification_large_icon_width));

        // Scaled to the platform's large-icon dimensions without filtering.
        bitmapLarge = Bitmap.createScaledBitmap(
                bitmapLarge
                , largeIconHeight
                , largeIconWidth
                , false
        );

        // Produces "Provider - Station". For example, providers {"A","B"}, current provider 1 and
        // station 2 give "B - " followed by stations[1][2]. Indices outside either array throw
        // here, before the notification is posted.
        String strContentText = radio.getProviders()[radio.getCurrentProvider()]
                + " - "
                + radio.getStations()[radio.getCurrentProvider()][radio.getCurrentStation()]
                ;

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = null;
        Notification.Builder buildNotification = null;

        // prepare intent which is triggered if the
        // notification is selected
        PendingIntent contentIntent = null;
        // Tapping the notification relaunches with the radio activity's current intent. If
        // creating the PendingIntent throws, contentIntent stays null and the notification has no
        // tap action.
        try {
            contentIntent = PendingIntent.getActivity(this, 0, App.radioActivity.getIntent(), 0);
        } catch (Exception e) {
        }

        // Channels are required from Android O on. The channel is created on every call with the
        // same id, so the system keeps the existing channel and later calls do not change its
        // importance, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
// The id of the channel.
            String CHANNEL_ID = "my_channel_01";
// The user-visible name of the channel.
            CharSequence name = "my_channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

// The user-visible description of the channel.
            String description = "This is my channel";
            mChannel.setDescription(description);

// Configure the notification channel.
            mChannel.enableLights(true);
// Sets the notification light color for notifications posted to this channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);

            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);

            buildNotification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.radio)
                    .setLargeIcon(bitmapLarge)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new Notification.BigTextStyle().bigText(strContentText))
                    .setContentText(strContentText);

            buildNotification.setContentIntent(contentIntent);

        } else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.radio)
                    .setLargeIcon(bitmapLarge)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(strContentText))
                    .setContentText(strContentText);

            mBuilder.setContentIntent(contentIntent);
        }

        // build notification
        Notification n = null;
        // Picks whichever builder the same version check filled in above, so exactly one of the
        // two is non-null here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n = buildNotification.build();
        } else {
            n = mBuilder.build();
        }
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.flags |= Notification.FLAG_INSISTENT;
        // Uses the same NOTIFICATION_ID every time, so each start command replaces the previous
        // notification rather than adding another.
        startForeground(NOTIFICATION_ID, n);

        bitmapLarge.recycle();
    }

    /**
     * Only logs focus changes; the player is not paused or ducked when focus is lost.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AudioManager.AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "AudioManager.AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
        }
    }

    /**
     * Releases everything playAudio acquired: the player, the Wi-Fi lock if still held, audio
     * focus if it was requested, and finally removes the foreground notification.
     */
    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        super.onDestroy();
        releaseMediaPlayer();
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        if (mAudioManager != null) mAudioManager.abandonAudioFocus(this);
        stopForeground(true);
    }

    /**
     * Does nothing when no player exists. Otherwise it stops output, releases the player, detaches
     * this listener and clears the references, so the next playAudio starts from a new player and
     * track selector. The media source and factories stay until playAudio overwrites them.
     */
    private void releaseMediaPlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player.removeListener(this);

            player = null;

            trackSelector = null;
        }
    }

    /**
     * Headers set in the default request properties go on every data source the factory creates,
     * so each request for this stream carries the Referer.
     */
    private DataSource.Factory buildDataSourceFactory() {
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("ExoPlayerDemo");
        dataSourceFactory.getDefaultRequestProperties().set("Referer", "https://myklik.rtm.gov.my/live2.php?ch=13");
        return dataSourceFactory;
    }
}
