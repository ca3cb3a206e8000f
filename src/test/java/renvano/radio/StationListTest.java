/*
 * Drives MainActivityOasis as start() opens it, and checks the list through the strings that
 * groups returns: an expanded group reads as its title followed by "+" and its children, and a
 * shut group reads as its title alone. The tests tap group headers, type searches, mark a
 * favourite from the radio screen, and pick menu items through onOptionsItemSelected. Persistence
 * is checked by calling start() again and reading the new list. Intents that leave the app are
 * read from host.outside in the order they were sent.
 */
package renvano.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The station list as the splash opens it. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest extends AppRun {

    /**
     * The seven group titles in display order with every group shut. Index 4 is "D100" and index 6
     * is "Other".
     */
    static final List<String> ALL_SHUT = Arrays.asList("\u9999\u6e2f\u96fb\u53f0", "\u5546\u696d\u96fb\u53f0",
            "\u65b0\u57ce\u96fb\u53f0", "\u9999\u6e2f\u6578\u78bc", "D100", "hinet", "Other");

    /**
     * Converts the group index to a packed position and then to a flat row, so the click lands on
     * the header even while an earlier group's children take up rows. With all groups shut, group
     * 4 is row 4.
     */
    static void tapGroup(MainActivityOasis list, int group) {
        ExpandableListView view = listView(list);
        view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    }

    Menu menu;

    /**
     * Cached on first use. JUnit makes a new instance for each test, so the cache lasts one test,
     * and within it later activities get the first activity's menu.
     */
    Menu menu(MainActivityOasis list) {
        if (menu == null) menu = host.optionsMenu(list);
        return menu;
    }

    void select(MainActivityOasis list, int id) {
        list.onOptionsItemSelected(menu(list).findItem(id));
    }

    @Test
    public void groupTapOpensItAndClosesTheOthersAndTheConfigCanKeepTheLastShut() throws Exception {
        MainActivityOasis list = start();
        // The first tap expands group 4 while group 6 stays shut. The second tap shuts it again,
        // which leaves every group shut.
        tapGroup(list, 4);
        assertEquals("D100+ D100 Channel 1 D100 Channel 2", groups(list).get(4));
        assertEquals("Other", groups(list).get(6));
        tapGroup(list, 4);
        assertEquals(ALL_SHUT, groups(list));
        // With LastGroupNotExpanded added to row 0 of config.txt, a fresh start still shows every
        // group shut.
        setRow("config.txt", 0, "Renvano Radio#use_web_object,LastGroupNotExpanded");
        assertEquals(ALL_SHUT, groups(start()));
    }

    @Test
    public void searchMatchesStationOrProviderInAnyCase() {
        MainActivityOasis list = start();
        menu(list).findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) menu(list).findItem(R.id.action_search).getActionView();
        // Passing false applies the filter on text change alone. Mixed case matches, and the
        // results form one "Search result" group.
        search.setQuery("jAzZ", false);
        assertEquals(Arrays.asList("Search result+ Jazz FM"), groups(list));
        search.setQuery("d100", false);
        assertEquals(Arrays.asList("Search result+ D100 Channel 1 D100 Channel 2"), groups(list));
        search.setQuery("\u65b0\u57ce", false);
        assertEquals(Arrays.asList("Search result+ \u65b0\u57ce\u5a1b\u6a02\u53f0 \u65b0\u57ce\u77e5\u8a0a\u53f0"), groups(list));
        // No match leaves no group at all, not an empty result group, and submitting the query
        // does not change that.
        search.setQuery("nothing like it", false);
        assertTrue(groups(list).isEmpty());
        search.setQuery("nothing like it", true);
        assertTrue(groups(list).isEmpty());
        // An empty query brings back all seven groups.
        search.setQuery("", false);
        assertEquals(7, groups(list).size());
        // Back first collapses the open search, so no exit dialog is ever created.
        list.onBackPressed();
        assertFalse(menu(list).findItem(R.id.action_search).isActionViewExpanded());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void favouriteFromTheRadioScreenIsListedSavedOnQuitAndRestored() {
        MainActivityOasis list = start();
        RadioActivityAppodeal radio = tap(list, "Jazz FM");
        // The favourite shows in the list's first group while the radio screen is still on top.
        click(radio.getWindow().getDecorView(), R.id.btnFavourite);
        assertEquals("My favourites+ Jazz FM", groups(list).get(0));
        radio.onBackPressed();
        // Waits up to 2000 for the list to return to the top.
        host.runUntil(2000, () -> host.top() == list);
        assertEquals("My favourites+ Jazz FM", groups(list).get(0));
        select(list, R.id.action_quit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the exit dialog's negative button, a freshly started list still shows the
        // favourite.
        assertEquals("My favourites+ Jazz FM", groups(start()).get(0));
    }

    @Test
    public void menuShowsAboutSharesOpensTheStoreAndQuitsThroughTheExitDialog() {
        MainActivityOasis list = start();
        select(list, R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("renvano.radio 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.dismiss();
        select(list, R.id.action_share);
        select(list, R.id.action_more);
        host.step(10);
        // host.outside holds intents in the order sent: index 0 is the share chooser, which wraps
        // the ACTION_SEND in EXTRA_INTENT, and index 1 is the store page.
        Intent share = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen to the radio with this app.\n Android version: https://play.google.com/store/apps/details?id=renvano.radio"
                + "\n iPhone version: http://127.0.0.1:18089/iphone.html", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://play.google.com/store/apps/developer?id=Renvano", host.outside.get(1).getDataString());
        // From here Robolectric's startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, so the second "more" shows the toast instead.
        shadowOf(host.app).checkActivities(true);
        select(list, R.id.action_more);
        assertEquals("Install marketplace for more apps", ShadowToast.getTextOfLatestToast());
        // With search shut, back opens the exit dialog.
        list.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Exit the app?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
