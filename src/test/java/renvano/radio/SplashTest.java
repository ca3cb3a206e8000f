/*
 * Starts the app from its splash against the stub server and checks which station list it reaches:
 * downloaded lists, saved lists when downloads fail, or the bundled providers on timeout or bad
 * config. Host.advance moves the app's clock in 10 ms steps, so timeouts are tested without real
 * waiting, while silence() swaps the stub server for a socket that never answers. The dialog
 * offering retry or exit is found through the latest dialog Robolectric recorded.
 */
package renvano.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

/** The splash as the launcher opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppRun {

    @Test
    public void startOpensStationListOfTheChannelListsProviders() {
        MainActivityOasis list = start();
        assertEquals(Arrays.asList("\u9999\u6e2f\u96fb\u53f0", "\u5546\u696d\u96fb\u53f0", "\u65b0\u57ce\u96fb\u53f0",
                "\u9999\u6e2f\u6578\u78bc", "D100", "hinet", "Other+ Jazz FM Broken Stream"), groups(list));
        // Row 1, column 1 of the media urls is served by the stub server.
        assertEquals("http://127.0.0.1:18089/stream.mp3", list.radio.getMediaURL()[1][1]);
    }

    /**
     * The providers expected whenever the app falls back to its bundled lists.
     */
    static final String[] BUNDLED = {"\u9999\u6e2f\u96fb\u53f0", "Other"};

    /** A server that takes connections and never answers. */
    ServerSocket silence() throws Exception {
        // The stub server must release port 18089 before the silent socket binds it.
        server.stop(0);
        server = null;
        // The backlog of 50 lets connections complete without being accepted, so requests hang
        // instead of failing.
        return new ServerSocket(18089, 50, InetAddress.getByName("127.0.0.1"));
    }

    static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a closed earlier dialog is not found again.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void unchangedDatesAndFailedDownloadsReadTheSavedLists() throws Exception {
        // The first start saves the downloaded lists; deleting the files after it makes the later
        // downloads fail.
        start();
        new File(web, "ads.txt").delete();
        new File(web, "channels.txt").delete();
        assertEquals(7, start().radio.getProviders().length);
        setRow("config.txt", 2, "20261215,http://127.0.0.1:18089/ads.txt");
        setRow("config.txt", 3, "20261215,http://127.0.0.1:18089/channels.txt");
        assertEquals("Broken Stream", start().radio.getStations()[6][1]);
    }

    @Test
    public void firstRunTimeoutOffersRetryAndExit() throws Exception {
        try (ServerSocket silent = silence()) {
            StartActivityAppodeal splash = launch();
            splash.onBackPressed();
            // 19 s in, no dialog yet and the splash stays on top despite the back press; by 21 s
            // the dialog shows.
            host.advance(19000);
            assertNull(shownDialog());
            assertSame(splash, host.top());
            host.advance(2000);
            shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.step(10);
            StartActivityAppodeal again = (StartActivityAppodeal) host.top();
            // Retry opens a new splash and destroys the old one.
            assertTrue(again != splash && splash.isDestroyed());
            host.advance(21000);
            shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            host.step(10);
            assertNull(host.top());
            // the pending downloads now fail, and neither splash's chain opens the list
            silent.close();
            assertFalse(host.runUntil(3000, () -> host.top() != null));
        }
    }

    @Test
    public void afterACompletedChainSkipBackAndTimeoutOpenTheList() throws Exception {
        start();
        // The splash stays at index 0 below the list it opened.
        StartActivityAppodeal splash = (StartActivityAppodeal) host.activities.get(0).get();
        assertEquals(View.VISIBLE, splash.btnSkip.getVisibility());
        MainActivityOasis first = (MainActivityOasis) host.top();
        splash.btnSkip.performClick();
        assertTrue(host.runUntil(2000, () -> host.top() != first));
        try (ServerSocket silent = silence()) {
            // With the server silent, back opens the list at once with the bundled providers.
            launch().onBackPressed();
            host.step(10);
            assertArrayEquals(BUNDLED, ((MainActivityOasis) host.top()).radio.getProviders());
            // Without back, the third splash waits; after 21 s it opens the bundled list.
            StartActivityAppodeal third = launch();
            host.advance(19000);
            assertSame(third, host.top());
            host.advance(2000);
            assertArrayEquals(BUNDLED, ((MainActivityOasis) host.top()).radio.getProviders());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chronometerBuiltWithAnActivityDrawsItsArc() {
        CustomChronometer chronometer = new CustomChronometer(launch());
        chronometer.start();
        // Real time passes so the chronometer has run before it is drawn.
        Host.sleep(300);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        chronometer.draw(new Canvas(bitmap));
        chronometer.stop();
        // the arc starts at 12 o'clock on the ring from 10 to 180 pixels
        assertTrue(Color.alpha(bitmap.getPixel(100, 10)) > 0);
    }

    @Test
    public void higherVersionNumberOffersTheUpdate() throws Exception {
        setRow("config.txt", 1, "2.0,2,http://127.0.0.1:18089/update.html");
        launch();
        // The install screen may take up to 20 s of real time to appear.
        assertTrue(host.runUntil(20000, () -> host.top() instanceof InstallActivity));
        InstallActivity install = (InstallActivity) host.top();
        assertEquals("A new version is available.\n1.0 -> 2.0",
                ((TextView) install.findViewById(R.id.textVersions)).getText().toString());
        click(install.getWindow().getDecorView(), R.id.btnInstall);
        host.step(10);
        // The install button's intent targets another app, so Host records it in outside rather
        // than launching it.
        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertEquals("http://127.0.0.1:18089/update.html", host.outside.get(0).getDataString());
        click(install.getWindow().getDecorView(), R.id.btnLater);
        host.step(10);
        // Later continues to the downloaded list with all 7 providers.
        assertEquals(7, ((MainActivityOasis) host.top()).radio.getProviders().length);
    }

    @Test
    public void configAndChannelErrorsKeepTheAppGoing() throws Exception {
        // Each start below changes config rows and checks whether the app reaches the downloaded
        // or the bundled providers; none of these rows may stop it.
        setRow("config.txt", 0, "Renvano Radio#no_web_object");
        assertArrayEquals(BUNDLED, start().radio.getProviders());
        setRow("config.txt", 0, "Renvano Radio");
        setRow("config.txt", 1, "2.0,2,http://127.0.0.1:18089/update.html");
        assertArrayEquals(BUNDLED, start().radio.getProviders());
        setRow("config.txt", 0, "Renvano Radio#use_web_object");
        setRow("config.txt", 1, "2.0,two,http://127.0.0.1:18089/update.html");
        // A non-numeric second field in row 1 still yields all 7 providers.
        assertEquals(7, start().radio.getProviders().length);
        setRow("config.txt", 0, "Renvano Radio#no_web_object");
        setRow("config.txt", 3, "20261215,http://127.0.0.1:18089/channels.txt");
        setRow("channels.txt", 1, "2,2,2,1,2,1,99");
        assertArrayEquals(BUNDLED, start().radio.getProviders());
        // A bad channel row gives the bundled list and this toast.
        assertEquals("No Internet Connection!!", ShadowToast.getTextOfLatestToast());
    }
}
