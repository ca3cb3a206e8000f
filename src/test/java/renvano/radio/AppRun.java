/*
 * Base for Robolectric app tests that run against a local HTTP server. Before each test, serve
 * copies stubs/web into a fresh temporary folder and serves that copy through Host, and stopServer
 * stops it afterwards, so setRow edits reach the app but never the checked-in stubs. The helpers
 * launch the app from its launcher intent, wait for the station list or radio screen, describe the
 * list's groups as strings and press views.
 */
package renvano.radio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Runs the app from its launcher against a copy of stubs/web that a test may change. */
abstract class AppRun {
    /**
     * JUnit deletes the folder after each test, so one test's setRow edits never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File web;
    HttpServer server;
    final Host host = new Host();

    @Before
    public void serve() throws Exception {
        web = folder.newFolder("web");
        copy(new File("stubs/web"), web);
        server = Host.serve(web);
    }

    @After
    public void stopServer() {
        // The server stays null if serve failed before assigning it.
        if (server != null) server.stop(0);
    }

    static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            // A directory is made first and then filled by the recursive call, so nested stub
            // folders keep their layout.
            if (f.isDirectory()) {
                target.mkdir();
                copy(f, target);
            } else {
                // Files.copy throws if the target exists; the fresh folder for each test keeps
                // that from happening.
                Files.copy(f.toPath(), target.toPath());
            }
        }
    }

    /** Replaces a served file's row (0-based) with the given text. */
    void setRow(String file, int row, String text) throws Exception {
        File f = new File(web, file);
        // rows.set throws IndexOutOfBoundsException when row is not below the line count; for
        // example row 2 of a five-line file replaces its third line.
        List<String> rows = new ArrayList<>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
        rows.set(row, text);
        Files.write(f.toPath(), rows, StandardCharsets.UTF_8);
    }

    StartActivityAppodeal launch() {
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        return host.launch(StartActivityAppodeal.class, launcher);
    }

    /** Starts the app and waits for a new station list. */
    MainActivityOasis start() {
        // Captured first so a station list already on top from an earlier start does not end the
        // wait.
        Object before = host.top();
        launch();
        // Fails the test if no new station list appears within 20000 ms.
        assertTrue(host.runUntil(20000, () -> host.top() instanceof MainActivityOasis && host.top() != before));
        return (MainActivityOasis) host.top();
    }

    static ExpandableListView listView(MainActivityOasis list) {
        return list.findViewById(R.id.listView1);
    }

    /** Each group as its title, "+" when open, followed by its stations when open. */
    static List<String> groups(MainActivityOasis list) {
        ExpandableListView view = listView(list);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // For example an open group titled "News" with two stations gives "News+ A B", and a
            // closed one gives "News".
            String title = Host.describe(adapter.getGroupView(g, false, null, view)).trim();
            if (view.isGroupExpanded(g)) {
                title += "+";
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    // Only the first line of each station's description is kept.
                    title += " " + Host.describe(adapter.getChildView(g, c, false, null, view)).split("\n")[0];
                }
            }
            groups.add(title);
        }
        return groups;
    }

    /** Taps a station as the user does, and waits for the radio screen. */
    RadioActivityAppodeal tap(MainActivityOasis list, String station) {
        Host.tapStation(list, station);
        assertTrue(host.runUntil(5000, () -> host.top() instanceof RadioActivityAppodeal));
        return (RadioActivityAppodeal) host.top();
    }

    static void click(View root, int id) {
        // performClick is true only when a click listener ran; idling the main looper then runs
        // the work it posted.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
