package renvano.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to its caller: a static file server over stubs/web at
 * the address R.string.config_text names, and a loop that lets the main looper run while it
 * launches the activities and services the app asks for, destroys the ones it finishes or stops,
 * and hands a finished activity's result to the one below it.
 */
class Host {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication shadowApp = shadowOf(app);
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (store, browser, share): recorded, not launched. */
    final List<Intent> outside = new ArrayList<>();
    private int startId;

    Host() {
        // The device's media player: every data source it is given plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Serves the folder at the port of R.string.config_text; a missing file is a 404. */
    static HttpServer serve(File root) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = URI.create(app.getString(R.string.config_text)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // The window manager's part: the shown window is visible (Robolectric leaves it GONE).
        controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        activities.add(controller);
        return controller.get();
    }

    /** The top activity that is not finishing, or null. */
    Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) return activities.get(i).get();
        }
        return null;
    }

    /** Runs the host for at most maxMillis of real time, until the condition holds. */
    boolean runUntil(long maxMillis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            step(10);
            if (until.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            sleep(5);
        }
    }

    /** Advances the app's clock by millis in 10 ms steps, doing the host's part at each. */
    void advance(long millis) {
        for (long t = 0; t < millis; t += 10) step(10);
    }

    void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent intent;
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowApp.getNextStartedActivity()) != null) started.add(0, intent); // newest first
        for (Intent next : started) {
            intent = next;
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                launch(classOf(component).asSubclass(Activity.class), intent);
            } else {
                outside.add(intent);
            }
        }
        // Stops go first: a start that a service's own callback asks for comes after the stop
        // asked for beside it (Robolectric keeps the two in separate lists).
        while (true) {
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(intent.getComponent());
                if (controller != null) controller.destroy();
            }
            if ((intent = shadowApp.getNextStartedService()) == null) break;
            ServiceController<? extends Service> controller = services.get(intent.getComponent());
            if (controller == null) {
                controller = Robolectric.buildService(classOf(intent.getComponent()).asSubclass(Service.class), intent).create();
                services.put(intent.getComponent(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            Service service = e.getValue().get();
            if (service instanceof IntentService && shadowOf(service).isStoppedBySelf()) {
                services.remove(e.getKey()).destroy();
            }
        }
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> controller = activities.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                activities.remove(i--);
                Intent request = activity.getIntent();
                int code = shadowOf(activity).getResultCode();
                Intent data = shadowOf(activity).getResultIntent();
                controller.pause().stop().destroy();
                Activity below = top();
                if (below != null && data != null) {
                    try {
                        shadowOf(below).receiveResult(request, code, data);
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                }
            }
        }
    }

    /**
     * The options menu as the window builds it for the action bar. Robolectric keeps it only when
     * onCreateOptionsMenu calls super, so the window's callback is watched while it is rebuilt.
     */
    Menu optionsMenu(Activity activity) {
        Menu[] menu = new Menu[1];
        Window.Callback callback = activity.getWindow().getCallback();
        activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCreatePanelMenu")) menu[0] = (Menu) args[1];
                    return method.invoke(callback, args);
                }));
        activity.invalidateOptionsMenu();
        advance(100);
        activity.getWindow().setCallback(callback);
        return menu[0];
    }

    private static Class<?> classOf(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the station row with that name in the station list, as the user does. */
    static void tapStation(Activity list, String station) {
        ExpandableListView view = list.findViewById(R.id.listView1);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, view);
                if (describe(row).startsWith(station + "\n")) {
                    view.expandGroup(g);
                    view.performItemClick(row, view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no station " + station);
    }

    /** What a screen shows: the texts of its visible views, and the rows of its lists' adapters. */
    static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, sb, "");
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ExpandableListView) {
            ExpandableListView list = (ExpandableListView) view;
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                sb.append(indent).append(list.isGroupExpanded(g) ? "[-] " : "[+] ")
                        .append(text(adapter.getGroupView(g, false, null, list))).append('\n');
                for (int c = 0; list.isGroupExpanded(g) && c < adapter.getChildrenCount(g); c++) {
                    sb.append(indent).append("    ").append(text(adapter.getChildView(g, c, false, null, list))).append('\n');
                }
            }
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                sb.append(indent).append(list.isItemChecked(i) ? "> " : "  ")
                        .append(text(adapter.getView(i, null, list))).append('\n');
            }
        } else if (view instanceof WebView) {
            sb.append(indent).append("[web page ").append(((WebView) view).getUrl()).append("]\n");
        } else if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) sb.append(indent).append(t).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), sb, indent);
        }
    }

    private static String text(View row) {
        StringBuilder sb = new StringBuilder();
        describe(row, sb, "");
        return sb.toString().trim().replace("\n", " | ");
    }
}
