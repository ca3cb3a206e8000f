package renvano.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The splash as the launcher opens it, against the stub server (J1-J4). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File web;
    HttpServer server;
    final Host host = new Host();

    @Before
    public void serve() throws Exception {
        web = folder.newFolder("web");
        for (File f : new File("stubs/web").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(web, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = Host.serve(web);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    MainActivityOasis start() {
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(StartActivityAppodeal.class, launcher);
        assertTrue(host.runUntil(20000, () -> host.top() instanceof MainActivityOasis));
        return (MainActivityOasis) host.top();
    }

    static List<String> groups(MainActivityOasis list) {
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.listView1)).getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) titles.add(groupTitle(list, g));
        return titles;
    }

    static String groupTitle(MainActivityOasis list, int g) {
        ExpandableListView view = list.findViewById(R.id.listView1);
        return Host.describe(view.getExpandableListAdapter().getGroupView(g, false, null, view)).trim();
    }

    @Test
    public void startOpensStationListOfTheChannelListsProviders() {
        MainActivityOasis list = start();
        assertEquals(Arrays.asList("\u9999\u6e2f\u96fb\u53f0", "\u5546\u696d\u96fb\u53f0", "\u65b0\u57ce\u96fb\u53f0",
                "\u9999\u6e2f\u6578\u78bc", "D100", "hinet", "Other"), groups(list));
        assertEquals("Broken Stream", list.radio.getStations()[6][1]);
        assertEquals("http://127.0.0.1:18089/stream.mp3", list.radio.getMediaURL()[1][1]);
    }
}
