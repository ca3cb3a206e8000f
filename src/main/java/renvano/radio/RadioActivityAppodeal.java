/*
 * onCreate reads the Radio extra and picks one station's URL by the radio's current provider and
 * station indexes. It registers statusReceiver, starts the ExoPlayer service and, when the station
 * has an EPG URL, asks RadioDownloadEPGService for the page with a PendingIntent that comes back
 * to epgReceiver. statusReceiver starts the traffic service on the first Prepared status and swaps
 * to the MediaPlayer service on the first error. The three flags record what has been started or
 * registered, so the receivers act once and onDestroy undoes only what was done.
 */
package renvano.radio;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The radio screen: plays the current station of the radio it is given through
 * RadioMediaExoPlayerService, shows each player status, falls back to RadioMediaPlayerService on
 * an ExoPlayer error, shows the station's programme schedule, flips its favourite flag and opens
 * its web video.
 */
public class RadioActivityAppodeal extends Activity {

    private static final String TAG = RadioActivityAppodeal.class.getSimpleName();
    /**
     * The reply action of the EPG PendingIntent; epgReceiver is registered with the same action,
     * and setPackage limits the reply to this app.
     */
    static final String EPG_RESULT_ACTION = "renvano.radio.EPG_RESULT";

    Radio radio;
    String url;
    TextView textStatus;
    Button btnFavourite;
    ListView listSchedule;
    /**
     * Stays true once set, so a later Prepared status, such as the fallback player's, does not
     * start the traffic service again.
     */
    boolean isCheckTrafficStarted = false;
    /**
     * True only when epgReceiver was registered; onDestroy unregisters it only then, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    boolean isScheduleAsked = false;
    boolean isFallbackStarted = false;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("MediaPlayer_STATUS");
            Log.d(TAG, "status " + status);
            // Every status string is shown as it comes, including the fallback player's own
            // errors.
            textStatus.setText(status);
            if ("MediaPlayer_Prepared".equals(status) && !isCheckTrafficStarted) {
                isCheckTrafficStarted = true;
                startService(new Intent(RadioActivityAppodeal.this, RadioCheckTrafficService.class));
            } else if ("MediaPlayer_OnError".equals(status) && !isFallbackStarted) {
                // Once only: an error of the fallback player itself is just shown.
                isFallbackStarted = true;
                // The ExoPlayer service is stopped before the fallback starts with the same radio
                // and url extras.
                stopService(new Intent(RadioActivityAppodeal.this, RadioMediaExoPlayerService.class));
                startPlayer(RadioMediaPlayerService.class);
            }
        }
    };

    private final BroadcastReceiver epgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // strResult carries the downloaded page, which showSchedule hands to the EPG parser.
            showSchedule(intent.getStringExtra("strResult"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        radio = (Radio) getIntent().getSerializableExtra("radioObject");
        // A notification of the fallback player opens this screen without a radio: the screen
        // that plays is the one already open.
        if (radio == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_radio);
        // A static reference to the open screen; onDestroy clears it only while it still points
        // here, so a newer screen's reference is kept.
        App.radioActivity = this;

        final int provider = radio.getCurrentProvider();
        final int station = radio.getCurrentStation();
        // Fixed when the screen is created; both player services and the fallback get this same
        // url.
        url = radio.getMediaURL()[provider][station];
        ((TextView) findViewById(R.id.textStation)).setText(
                radio.getProviders()[provider] + " - " + radio.getStations()[provider][station]);
        textStatus = (TextView) findViewById(R.id.textStatus);
        listSchedule = (ListView) findViewById(R.id.listSchedule);

        btnFavourite = (Button) findViewById(R.id.btnFavourite);
        showFavourite();
        btnFavourite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the flag in this screen's radio, then hands the changed radio both as the
                // activity result and as a Radio_Object_Broadcast local broadcast.
                radio.boolFavourite[provider][station] = !radio.boolFavourite[provider][station];
                showFavourite();
                Intent result = new Intent().putExtra("radioObject", radio);
                // Set on every click, so the last click's radio is the one returned.
                setResult(RESULT_OK, result);
                LocalBroadcastManager.getInstance(RadioActivityAppodeal.this)
                        .sendBroadcast(new Intent("Radio_Object_Broadcast").putExtra("radioObject", radio));
            }
        });

        Button btnVideo = (Button) findViewById(R.id.btnVideo);
        String webVideoURL = radio.getWebVideoURL()[provider][station];
        // A null or empty web video URL hides the button.
        btnVideo.setVisibility(webVideoURL == null || webVideoURL.isEmpty() ? View.GONE : View.VISIBLE);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(RadioActivityAppodeal.this, RadioWebViewActivity.class)
                        .putExtra("radioObject", radio));
            }
        });

        // Registered before the player starts, so no status is sent before there is a receiver for
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter("MediaPlayer_STATUS_Broadcast"));
        startPlayer(RadioMediaExoPlayerService.class);

        String epgURL = radio.getEPGURL()[provider][station];
        // A null or empty EPG URL leaves the schedule list empty and registers nothing.
        isScheduleAsked = epgURL != null && !epgURL.isEmpty();
        if (isScheduleAsked) {
            // A context receiver rather than a local one, since the reply is a PendingIntent
            // broadcast sent from the service.
            registerReceiver(epgReceiver, new IntentFilter(EPG_RESULT_ACTION));
            PendingIntent reply = PendingIntent.getBroadcast(this, 0,
                    new Intent(EPG_RESULT_ACTION).setPackage(getPackageName()), 0);
            startService(new Intent(this, RadioDownloadEPGService.class)
                    .putExtra(RadioDownloadEPGService.URL_EXTRA, epgURL)
                    .putExtra(RadioDownloadEPGService.PENDING_RESULT_EXTRA, reply));
        }
    }

    void startPlayer(Class<?> service) {
        // Both player services are started through here, so they get the same extras.
        startService(new Intent(this, service).putExtra("radioObject", radio).putExtra("url", url));
    }

    void showFavourite() {
        boolean favourite = radio.boolFavourite[radio.getCurrentProvider()][radio.getCurrentStation()];
        // A filled star marks a favourite and an empty star marks any other station, before the
        // favourite label.
        btnFavourite.setText((favourite ? "\u2605 " : "\u2606 ") + getString(R.string.value_favourite));
    }

    /**
     * Lists time and programme with the current row selected. An unknown provider or a page its
     * parser cannot read lists nothing.
     */
    void showSchedule(String page) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        int position = -1;
        try {
            // EPGFactory gives null for an unknown provider, and a parser that finds no table
            // leaves its array null; either way the next call throws and the catch lists nothing,
            // with position still -1.
            EPG epg = EPGFactory.getEPG(radio.getProviders()[radio.getCurrentProvider()],
                    radio.getCurrentStation(), page);
            JSONArray array = epg.getJSONArray("radio");
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                // optString gives "" for a missing key, so a row without a programme name still
                // shows its time.
                map.put("time", row.optString("time"));
                map.put("programName", row.optString("programName"));
                rows.add(map);
            }
            position = epg.getCurrentPosition();
        } catch (Exception e) {
            Log.d(TAG, "no schedule " + e);
            // Clearing drops rows added before a later row failed, so a half-read schedule is
            // never shown.
            rows.clear();
        }
        listSchedule.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_activated_2,
                new String[]{"time", "programName"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The bounds check skips the selection for -1, the parsers' value for no current row, and
        // for a position past the last row.
        if (position >= 0 && position < rows.size()) {
            listSchedule.setItemChecked(position, true);
            listSchedule.setSelection(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null radio means onCreate finished early before registering anything, so there is
        // nothing to undo.
        if (radio == null) {
            return;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        if (isScheduleAsked) {
            unregisterReceiver(epgReceiver);
        }
        // All three services are stopped whichever of them ran; stopping one that is not running
        // does nothing.
        stopService(new Intent(this, RadioMediaExoPlayerService.class));
        stopService(new Intent(this, RadioMediaPlayerService.class));
        stopService(new Intent(this, RadioCheckTrafficService.class));
        if (App.radioActivity == this) {
            App.radioActivity = null;
        }
    }
}
