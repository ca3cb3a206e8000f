/*
 * Drives the radio screen that a station tap opens, through the Host loop inherited from the base
 * class, which runs the main looper in 10 ms steps, launches the activities and services the app
 * asks for and destroys the ones it finishes or stops. Each test reads what the app shows (status
 * text, notification, schedule rows, web view) or which services Host still holds, after editing
 * the stub web folder's rows before start. Status checks watch the status TextView with a
 * listener, because a later status overwrites an earlier one within the same step.
 */
package renvano.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The radio screen as a station tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class RadioScreenTest extends AppRun {

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, so a wrong
     * id fails loudly instead of reading nothing.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the host until the screen shows the status, collecting each status it showed. */
    List<String> statusesUntil(RadioActivityAppodeal radio, String last, long maxMillis) {
        // The list keeps every status in order, including ones overwritten before the check runs;
        // it is returned even when last never shows within maxMillis, so a timeout surfaces as a
        // mismatching list.
        List<String> seen = new ArrayList<>();
        TextView status = radio.findViewById(R.id.textStatus);
        TextWatcher watcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // s is the new text after each change, so each entry is a status exactly as the screen
            // showed it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                seen.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        };
        status.addTextChangedListener(watcher);
        // The watcher fires on the main looper, which only runs inside host.step, so seen grows
        // only between the condition checks.
        host.runUntil(maxMillis, () -> seen.contains(last));
        // Removing the watcher keeps a later call's list free of earlier statuses; the second call
        // below sees only NoResponse.
        status.removeTextChangedListener(watcher);
        return seen;
    }

    /**
     * Host drops a service's controller when it is stopped or an IntentService stops itself, so
     * this is false after either.
     */
    boolean running(Class<?> service) {
        return host.services.containsKey(new ComponentName(host.app, service));
    }

    @Test
    public void stationPlaysThroughTheServiceWithStatusWatchdogAndStopsOnLeaving() {
        RadioActivityAppodeal radio = tap(start(), "Jazz FM");
        assertEquals("Other - Jazz FM", text(radio.getWindow().getDecorView(), R.id.textStation));
        assertEquals(View.GONE, radio.findViewById(R.id.btnVideo).getVisibility());
        assertSame(radio, App.radioActivity);
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification this test expects at that point; get throws if none was
        // posted.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Renvano Radio", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Other - Jazz FM", shown.extras.getString(Notification.EXTRA_TEXT));
        // An importance above IMPORTANCE_NONE means the channel is not blocked, so the
        // notification can be seen.
        assertTrue(nm.getNotificationChannel(shown.getChannelId()).getImportance() > NotificationManager.IMPORTANCE_NONE);
        // The exact list proves no other status was shown between Prepared and Ended.
        assertEquals(List.of("MediaPlayer_Prepared", "MediaPlayer_Ended"), statusesUntil(radio, "MediaPlayer_Ended", 5000));
        // The traffic check service outlives the stream's end; it is what later reports
        // NoResponse.
        assertTrue(running(RadioCheckTrafficService.class));
        // Up to 30 s of real time is allowed for that report to arrive.
        assertEquals(List.of("MediaPlayer_NoResponse"), statusesUntil(radio, "MediaPlayer_NoResponse", 30000));
        // Back finishes the activity; Host's next step destroys it and handles the stop requests
        // that follow.
        radio.onBackPressed();
        assertTrue(host.runUntil(1000, () -> host.services.isEmpty()));
        assertNull(App.radioActivity);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void failedStreamPlaysAgainThroughTheMediaPlayerService() {
        List<String> sent = new ArrayList<>();
        // Registered before the tap so the first broadcast, the error, is not missed; each status
        // extra is recorded in send order.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("MediaPlayer_STATUS"));
            }
        }, new IntentFilter("MediaPlayer_STATUS_Broadcast"));
        RadioActivityAppodeal radio = tap(start(), "Broken Stream");
        statusesUntil(radio, "MediaPlayer_Prepared", 5000);
        // The error comes first and a Prepared follows, so the failure led to a second player
        // starting.
        assertEquals(List.of("MediaPlayer_OnError", "MediaPlayer_Prepared"), sent);
        assertTrue(running(RadioMediaPlayerService.class) && !running(RadioMediaExoPlayerService.class));
        Intent played = host.services.get(new ComponentName(host.app, RadioMediaPlayerService.class)).getIntent();
        // The fallback gets the same url that failed.
        assertEquals("http://127.0.0.1:18089/missing.mp3", played.getStringExtra("url"));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Other - Broken Stream", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // the fallback player's own error is shown, and it is not started again
        RadioMediaPlayerService fallback = (RadioMediaPlayerService) host.services.get(new ComponentName(host.app, RadioMediaPlayerService.class)).get();
        // Raises an error from the fallback's own player, as its device media player would.
        shadowOf(fallback.mediaPlayer).invokeErrorListener(1, -1004);
        // One step delivers the error's broadcast and runs any service start it asks for.
        host.step(10);
        assertEquals("MediaPlayer_OnError", text(radio.getWindow().getDecorView(), R.id.textStatus));
        // Host passes each start's intent to withIntent, so the same intent object means the
        // service got no further start.
        assertSame(played, host.services.get(new ComponentName(host.app, RadioMediaPlayerService.class)).getIntent());
    }

    @Test
    public void exoServiceTellsADummyEndAndChoosesTheSourceByTheUrlsExtension() throws Exception {
        // dummy.mp3 is served with the same bytes as stream.mp3, so only its url differs.
        Files.copy(new File(web, "stream.mp3").toPath(), new File(web, "dummy.mp3").toPath());
        setRow("channels.txt", 12, "Jazz FM,http://127.0.0.1:18089/dummy.mp3");
        RadioActivityAppodeal radio = tap(start(), "Jazz FM");
        // Index 1 is the second status shown, the one right after the first.
        assertEquals("MediaPlayer_Ended_Dummy", statusesUntil(radio, "MediaPlayer_Ended_Dummy", 5000).get(1));
        ServiceController<?> exo = host.services.get(new ComponentName(host.app, RadioMediaExoPlayerService.class));
        // mediaSource is private, so reflection reads which source the service built.
        Field source = RadioMediaExoPlayerService.class.getDeclaredField("mediaSource");
        source.setAccessible(true);
        // Each pair is a url path and the source class it must pick; the query after .m3u8 must
        // not hide the extension, and a path with no extension falls to the extractor source.
        String[][] cases = {{"/live/a.m3u8?x=1", "HlsMediaSource"}, {"/a.mpd", "DashMediaSource"},
                {"/a.ism/Manifest", "SsMediaSource"}, {"/live", "ExtractorMediaSource"}};
        for (String[] c : cases) {
            // Starts the command straight on the controller, not through Host, with a copy of the
            // radio's intent whose url is replaced.
            exo.withIntent(new Intent(radio.getIntent()).putExtra("url", "http://127.0.0.1:18089" + c[0])).startCommand(0, 9);
            // c[0] is the assertion message, so a failure names the path.
            assertEquals(c[0], c[1], source.get(exo.get()).getClass().getSimpleName());
        }
    }

    @Test
    public void webVideoOpensInTheWebViewWhichSwapsInTheFullscreenVideo() throws Exception {
        // The fourth field carries the video url with a suffix after the asterisk.
        setRow("channels.txt", 12, "Jazz FM,http://127.0.0.1:18089/stream.mp3,,http://127.0.0.1:18089/jazz.mp4*1");
        MainActivityOasis list = start();
        // "url*1" is a normal video, "url*0" (the first station's) a web video
        assertEquals("http://127.0.0.1:18089/jazz.mp4", list.radio.getVideoURL()[6][0]);
        assertEquals("", list.radio.getWebVideoURL()[6][0]);
        RadioActivityAppodeal radio = tap(list, "\u7b2c\u4e00\u53f0");
        click(radio.getWindow().getDecorView(), R.id.btnVideo);
        assertTrue(host.runUntil(2000, () -> host.top() instanceof RadioWebViewActivity));
        RadioWebViewActivity web = (RadioWebViewActivity) host.top();
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:18089/video.html", shadowOf(view).getLastLoadedUrl());
        WebChromeClient client = shadowOf(view).getWebChromeClient();
        View video = new View(web);
        boolean[] hidden = {false};
        // The callback flips hidden[0], so the test can check that hiding calls it.
        client.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup videoLayout = web.findViewById(R.id.videoLayout);
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(View.INVISIBLE, web.findViewById(R.id.nonVideoLayout).getVisibility());
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Hiding must undo all three changes: callback called, video removed, fullscreen flag
        // cleared.
        client.onHideCustomView();
        assertTrue(hidden[0] && videoLayout.getChildCount() == 0);
        assertEquals(View.VISIBLE, web.findViewById(R.id.nonVideoLayout).getVisibility());
        assertEquals(0, web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Waits up to 5 s for the adapter and returns the list even if it never came; callers then get
     * a NullPointerException from getAdapter.
     */
    ListView schedule(RadioActivityAppodeal radio) {
        ListView list = radio.findViewById(R.id.listSchedule);
        host.runUntil(5000, () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void scheduleListsTheProgrammesWithTheCurrentOneSelected() throws Exception {
        // Rows 4 and 12 point at the same schedule page as the first station.
        setRow("channels.txt", 4, "\u53f1\u54a4903,http://127.0.0.1:18089/stream.mp3,http://127.0.0.1:18089/epg/rthk.html");
        setRow("channels.txt", 12, "Jazz FM,http://127.0.0.1:18089/stream.mp3,http://127.0.0.1:18089/epg/rthk.html");
        MainActivityOasis list = start();
        RadioActivityAppodeal radio = tap(list, "\u7b2c\u4e00\u53f0");
        ListView rows = schedule(radio);
        assertEquals(6, rows.getAdapter().getCount());
        // The first line of the checked row is parsed as "HH:MM-HH:MM"; for "09:00-11:30" start is
        // 540 and end is 690.
        String time = Host.describe(rows.getAdapter().getView(rows.getCheckedItemPosition(), null, rows)).split("\n")[0];
        Calendar now = Calendar.getInstance();
        // Minute of the day from the device clock, on the same scale as start and end.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
        int end = Integer.parseInt(time.substring(6, 8)) * 60 + Integer.parseInt(time.substring(9, 11));
        assertTrue(time, start <= minute && minute <= end);
        // Both other stations share the schedule page yet must show no rows.
        for (String station : new String[]{"\u53f1\u54a4903", "Jazz FM"}) {
            radio.onBackPressed();
            // One step lets Host destroy the finished radio screen before the next tap opens a new
            // one.
            host.step(10);
            radio = tap(list, station);
            assertEquals(station, 0, schedule(radio).getAdapter().getCount());
        }
    }
}
