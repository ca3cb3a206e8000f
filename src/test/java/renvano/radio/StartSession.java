/*
 * main hands its arguments to run through the radio.steps system property, because JUnit builds
 * the test object itself, and exits with 0 only if the run passed. run starts the web server and
 * launches the app, then waits for the splash to move on. For each step it calls perform and then
 * show. perform acts on the activity on top or on the dialog that is showing. show turns the
 * screen, dialog, notifications, latest toast and intents sent outside into one text report. The
 * screens and lastShown fields carry over between show calls, so a report that has not changed is
 * neither printed nor pictured again.
 */
package renvano.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

/**
 * The app's start command: serves stubs/web on 127.0.0.1, launches the manifest's launcher
 * activity under Robolectric, plays the host's part and prints what each screen shows, saving a
 * picture of each under target/screens/. Arguments are the user's steps, run in order:
 * "tap:STATION", "button:TEXT", "dialog:TEXT", "menu:TITLE", "search:TEXT", "back", "wait:SECONDS".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

    public static void main(String[] args) {
        // Joined with newlines so that run can split them back, one step per line.
        System.setProperty("radio.steps", String.join("\n", args));
        org.junit.runner.Result result = new JUnitCore().run(StartSession.class);
        // A step that throws, such as one whose button is not found, ends the run here with its
        // trace, and the process exits with 1.
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final Host host = new Host();
    /**
     * Counts saved pictures and prefixes each file name, so the third picture of MainActivityOasis
     * is 3-MainActivityOasis.png and the files sort in order.
     */
    int screens;
    /**
     * Starts empty, and a report always begins with "== ", so the first report is always printed.
     */
    String lastShown = "";

    @Test
    public void run() throws Exception {
        // The server is stopped in the finally block even when a step throws.
        HttpServer server = Host.serve(new File(System.getProperty("radio.web", "stubs/web")));
        try {
            // Uses the package manager's launch intent, so the activity starts with the same
            // intent a home screen would give it.
            Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
            host.launch(StartActivityAppodeal.class, launcher);
            show();
            // Waits until the splash is no longer on top or a dialog is up. The second show then
            // reports wherever that led, and prints nothing if the screen has not changed.
            host.runUntil(25000, () -> !(host.top() instanceof StartActivityAppodeal) || dialog() != null);
            show();
            // With no arguments the property is "", which splits into one empty string, and that
            // string is skipped.
            for (String step : System.getProperty("radio.steps", "").split("\n")) {
                if (step.isEmpty()) continue;
                System.out.println("\n>>> " + step);
                perform(step);
                // The condition never holds, so the app runs for the full 3000 before each report.
                host.runUntil(3000, () -> false);
                show();
            }
        } finally {
            server.stop(0);
        }
    }

    void perform(String step) {
        Activity top = host.top();
        // Everything after the first colon becomes the argument, so "search:a:b" gives "a:b".
        // "back" has no colon and gets "".
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            Host.tapStation(top, arg);
        } else if (step.startsWith("button:")) {
            // A showing dialog takes precedence over the activity. "dialog:" instead requires one:
            // with none, dialog() is null and the step fails with a NullPointerException.
            View root = dialog() != null ? dialog().getWindow().getDecorView() : top.getWindow().getDecorView();
            // requireNonNull turns a miss into an exception carrying "no button TEXT", which main
            // prints.
            Objects.requireNonNull(find(root, arg), "no button " + arg).performClick();
        } else if (step.startsWith("dialog:")) {
            Objects.requireNonNull(find(dialog().getWindow().getDecorView(), arg), "no button " + arg).performClick();
        } else if (step.startsWith("menu:")) {
            // Matches the exact title, and the first match wins. The item goes straight to
            // onOptionsItemSelected rather than through a click.
            Menu menu = host.optionsMenu(top);
            for (int i = 0; i < menu.size(); i++) {
                if (arg.contentEquals(menu.getItem(i).getTitle())) {
                    top.onOptionsItemSelected(menu.getItem(i));
                    return;
                }
            }
            throw new IllegalArgumentException("no menu item " + arg);
        } else if (step.startsWith("search:")) {
            Menu menu = host.optionsMenu(top);
            // The action view is expanded before the query is set. Passing true as the submit flag
            // makes the SearchView submit the text as well as change it.
            menu.findItem(R.id.action_search).expandActionView();
            ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(arg, true);
        } else if (step.equals("back")) {
            top.onBackPressed();
        } else if (step.startsWith("wait:")) {
            // "wait:2" runs for 2000, and run then adds its usual 3000. A non-numeric argument
            // throws NumberFormatException.
            host.runUntil(Long.parseLong(arg) * 1000, () -> false);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * getLatestDialog can still return a dialog after it has been dismissed, so isShowing filters
     * those out, and the result is null when nothing is showing.
     */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Searches depth first in child order and returns the first match. An invisible or gone view
     * skips its whole subtree. Buttons match because Button extends TextView, and contentEquals
     * compares text content, so styled text matches its plain string.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    void show() throws Exception {
        Activity top = host.top();
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append(" ==\n");
        if (top != null) sb.append(Host.describe(top.getWindow().getDecorView()));
        if (dialog() != null) sb.append("-- dialog --\n").append(Host.describe(dialog().getWindow().getDecorView()));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            sb.append("-- notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // The latest toast stays in every later report until another toast replaces it, so on its
        // own it never makes a report differ.
        if (ShadowToast.getTextOfLatestToast() != null) sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        for (Intent intent : host.outside) sb.append("-- asked another app: ").append(intent).append('\n');
        // Cleared after listing, so each intent sent outside appears in exactly one report.
        host.outside.clear();
        // An identical report is neither printed nor saved, and screens is not advanced.
        if (sb.toString().equals(lastShown)) return;
        lastShown = sb.toString();
        System.out.print(lastShown);
        if (top != null) save(top);
    }

    void save(Activity top) throws Exception {
        // When a dialog shows, its window is pictured, but the file is still named after the
        // activity.
        View decor = dialog() != null ? dialog().getWindow().getDecorView() : top.getWindow().getDecorView();
        // A zero width means the window has not been laid out, so nothing is saved and screens
        // keeps its value.
        if (decor.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Runs after draw, because draw is what starts the animations.
        stopAnimations(decor);
        File file = new File("target/screens/" + (++screens) + "-" + top.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }

    /** Drawing starts indeterminate progress animations, which would keep the looper busy. */
    static void stopAnimations(View view) {
        if (view instanceof ProgressBar) {
            Drawable d = ((ProgressBar) view).getIndeterminateDrawable();
            if (d instanceof Animatable) ((Animatable) d).stop();
        }
        // Unlike find, this recursion also enters invisible views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) stopAnimations(((ViewGroup) view).getChildAt(i));
        }
    }
}
