/*
 * Shows radio stations from a Radio object as an expandable list, lets the user search and pick a
 * station, and opens the player screen for the chosen one. onCreate takes the Radio from the
 * launching intent, else from a serialized copy in external storage, else from one in the assets.
 * It then restores favourite flags from AppSettings, builds a favourites group plus one group per
 * provider, and wires ads and list clicks. The shared radio field is replaced whenever the player
 * returns a result or a local broadcast arrives, and the list is rebuilt from it each time.
 * Favourite flags are written back to AppSettings as a comma list before the exit dialog, and
 * finishing the activity ends the process.
 */
package renvano.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.idunnololz.widgets.AnimatedExpandableListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the radio model, the adapter built from it and lifecycle counters; every list rebuild
 * reads the current radio field.
 */
public class MainActivityOasis extends Activity {


    /**
     * Ids switched on in onCreateDialog, one case each.
     */
    static final int ABOUT_DIALOG_ID = 998;
    static final int SET_THEME_COLOR_DIALOG_ID = 997;
    static final int EPG_DIALOG_ID = 996;
    static final int INFO_DIALOG_ID = 995;

    private static final String TAG = MainActivityOasis.class.getSimpleName();

    /**
     * Each rebuild replaces this with a new instance; the click handlers read this field, so they
     * see the current one.
     */
    private EPGAdapter adapter;
    private AnimatedExpandableListView listView1;
    private ExpandableListView listView;
    /**
     * Model shared by every method here: provider names, station names, media URLs and favourite
     * flags, indexed [provider][station].
     */
    Radio radio;
    String url = null;

    MenuItem menuSearch;
    /**
     * Group list from onCreate, replaced by RefreshFilterListView; RefreshListView builds its own
     * list without touching this field.
     */
    List<GroupItem> items;

    AdNetwork adNetwork;

    /**
     * Scroll target for the schedule dialog, which selects the row one before it.
     */
    int currentPosition = -1;
    private ListView listview;
    SimpleAdapter simpleAdapter;

    /**
     * Counts starts minus stops of this activity; at zero the app is treated as in the background.
     */
    int runningActivities = 0;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_oasis, menu);
        // Binds the search widget in the action bar to this activity's searchable config; queries
        // go to the listener below.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        menuSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuSearch.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Clearing the text restores the full grouped list; any other text rebuilds the
                // list as one result group on every keystroke.
                if (newText.equals("")) {
                    RefreshListView();
                } else {
                    RefreshFilterListView(newText);
                    // Opens the single result group; the exception from an empty result is
                    // swallowed.
                    try {
                        listView.expandGroup(0);
                    } catch (Exception e) {

                    }
                }

                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                if (query.equals("")) {
                    RefreshListView();
                } else {
                    RefreshFilterListView(query);
                    // As on a text change: when nothing matches, the list holds no group.
                    try {
                        listView.expandGroup(0);
                    } catch (Exception e) {

                    }
                }
                // Returning true marks the query as handled, so the widget fires no search action
                // of its own.
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();



        // Each branch handles one menu id; unknown ids fall through and are still reported as
        // handled.
        if (itemId == R.id.action_about) {

            // Custom-layout dialog with no title, showing the package name and version name.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.about);
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (Exception e) {
            }
            String version = pInfo.versionName;
            TextView tv = (TextView) dialog.findViewById(R.id.version);
            tv.setText(getApplicationContext().getPackageName() + " " + version);

            dialog.setCanceledOnTouchOutside(true);

            dialog.show();

        } else if (itemId == R.id.action_share) {
            // Share text is the resource message, then the store page built from the package name,
            // then the download address from resources.
            String s = getString(R.string.interestedToShare);
            s += "\n Android version: ";
            String address = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            s += address;
            s += "\n iPhone version: ";
            address = getString(R.string.iphone_download_url);
            s += address;
            // invoke android share intent
            Utility.share("", s, "", this);

        } else if (itemId == R.id.action_quit) {
            // Favourites are saved first because the exit dialog's close handler calls finish,
            // which ends the process.
            SaveFavourite();
            adNetwork.showExitDialog();
        } else if (itemId == R.id.action_more) {
            try {
                // Opens the developer's store listing; a device with no handler for the view
                // intent shows a toast instead.
                String myPublisherId = getString(R.string.google_play_developer_name);
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=" + myPublisherId);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Utility.showToastMessage(MainActivityOasis.this, "Install marketplace for more apps");
            }

        }

        return true;
    }

    // Dialog Creation
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each case builds and shows its alert directly from the builder, and the method returns
        // null for every id.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert;
        switch (id) {

            case ABOUT_DIALOG_ID:
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (Exception e) {

                }
                String version = pInfo.versionName;
                // Message lines: app name from radio, package plus version, then the about text.
                String message = getString(radio.getAppName())+"\n"+getApplicationContext().getPackageName() + " " + version;
                message += "\n" + getString(R.string.diaglog_about_message);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.action_about));
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("AlertDialog", "OK");
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
                break;

            case SET_THEME_COLOR_DIALOG_ID:
                // The order here fixes the index passed to AppSettings.setThemeColor: 0 for red up
                // to 7 for blue-green.
                final String colors[] = { getString(R.string.value_red), getString(R.string.value_green),
                        getString(R.string.value_blue), getString(R.string.value_yellow),
                        getString(R.string.value_orange), getString(R.string.value_pink), getString(R.string.value_purple),
                        getString(R.string.value_blue_green) };
                builder.setTitle(getString(R.string.action_set_theme_color));
                // -1 leaves no color checked; each tap saves its index at once, before OK is
                // pressed.
                builder.setSingleChoiceItems(colors, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        AppSettings.setThemeColor(getApplicationContext(), item);
                        Log.i("item color", " " + item);
                    }

                });
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("AlertDialog", "OK");
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
                break;

            case EPG_DIALOG_ID:
                // Shows simpleAdapter's rows in a plain, non-clickable list.
                listview = new ListView(this);
                listview.setVerticalFadingEdgeEnabled(true);
                listview.setVerticalScrollBarEnabled(true);
                listview.setAdapter(simpleAdapter);
                listview.setClickable(false);
                listview.setFastScrollEnabled(true);
                listview.setSelection(currentPosition - 1);
                builder.setCancelable(true);
                // Title names the station at the radio's current provider and station indices.
                builder.setTitle(getString(R.string.value_program_schedule) + " - "
                        + radio.getStations()[radio.getCurrentProvider()][radio.getCurrentStation()]);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("AlertDialog", "OK");
                        dialog.dismiss();
                    }
                });
                builder.setView(listview);
                alert = builder.create();
                alert.show();
                break;

            case INFO_DIALOG_ID:
                // Note dialog with an empty message body.
                builder.setMessage("");
                builder.setCancelable(true);
                builder.setTitle(getString(R.string.value_note));
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("AlertDialog", "OK");
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
                break;

            default:
        }
        return null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_oasis);

        // First choice of model: the Radio passed by the launching activity, or null when absent.
        radio = (Radio) getIntent().getSerializableExtra("radioObject");

        Context mcontext = getApplicationContext();
        Radio storedRadio = null;
        FileInputStream storedFile = null;
        try {
            // Reads a stored Radio from "<package>/r.obj" under external storage, creating the
            // folder if missing. Any failure leaves storedRadio null.
            File sdcard = Environment.getExternalStorageDirectory();

            File dir = new File(sdcard.getAbsolutePath() + "/" + mcontext.getPackageName());
            File file = new File(dir, "r.obj");
            dir.mkdirs();
            storedFile = new FileInputStream(file);

            // Reads through openRadioStream, so the file can only name primitive, String or
            // app-package classes.
            ObjectInputStream oi = openRadioStream(storedFile);
            storedRadio = (Radio) oi.readObject();
            oi.close();
        } catch (Exception e) {
            Log.i("Main", "IOException .." + e.getMessage() + e.getStackTrace());

        } finally {
            // The stream is closed on the error paths too.
            try {
                if (storedFile != null) storedFile.close();
            } catch (IOException e) {
            }
        }

        Radio bundledRadio = null;
        try {
            // Bundled copy from the assets. Any failure leaves bundledRadio null.
            AssetManager am = getBaseContext().getAssets();
            InputStream fi = am.open("r.obj");

            // disadvantage of open from assets - readonly
            ObjectInputStream oi = new ObjectInputStream(fi);
            bundledRadio = (Radio) oi.readObject();
            fi.close();

        } catch (Exception e) {
            Log.i("Main asset manager", "IOException .." + e.getMessage().toString());
            e.printStackTrace();
        }

        // default approach, pass radio object from parent activity
        if (radio == null) {
            radio = storedRadio;
        }
        // Order of precedence: intent extra, then stored file, then assets; both files are read
        // even when the extra is present.
        if (radio == null) {
            radio = bundledRadio;
        }

        Log.i("appsettings", AppSettings.getFavourite_Stations(getApplicationContext()));
        // Overwrites the flags in radio with the saved comma list, so the favourites group below
        // reflects earlier sessions.
        GetFavourite();

        // Closing the exit dialog finishes the activity, and finish ends the process.
        AdClosedListener adListener = new AdClosedListener() {
            public void onExitDialogClosed() {
                finish();
            }

            public void onInterstitialClosed() {

            }

        };

        // Activity and context are set before the banner and exit dialog are added.
        adNetwork = new AdNetwork(adListener);
        adNetwork.setActivity(this);
        adNetwork.setContext(getApplicationContext());
        adNetwork.addAdmobBanner320_100Bottom();
        adNetwork.addExitDialog();

        // Group 0 is the favourites group, added only when at least one flag is set; one group per
        // provider follows.
        items = new ArrayList<MainActivityOasis.GroupItem>();
        GroupItem item = new GroupItem();
        item.title = getString(R.string.value_my_favourite);

        // Exceptions such as a flag row shorter than its station row are swallowed, keeping the
        // favourites found so far.
        try {
            for (int i = 0; i < radio.getProviders().length; i++) {
                for (int j = 0; j < radio.getStations()[i].length; j++) {
                    ChildItem childItem = new ChildItem();
                    childItem.title = radio.getStations()[i][j];
                    // Favourite rows show their provider as a hint, except for the provider named
                    // "All Radio Stations", which gets an empty hint.
                    if (radio.getProviders()[i].equals("All Radio Stations"))
                        childItem.hint = "";
                    else
                        childItem.hint = radio.getProviders()[i];
                    childItem.provider = i;
                    childItem.station = j;
                    if (radio.getBoolFavourite()[i][j])
                        item.items.add(childItem); // only for favourites
                }
            }

        } catch (Exception e) {

        }

        if (item.items.size() > 0)
            items.add(item);

        // Provider groups keep every station in index order, each with a single-space hint.
        for (int i = 0; i < radio.getProviders().length; i++) {
            GroupItem groupItem = new GroupItem();
            groupItem.title = radio.getProviders()[i];

            for (int j = 0; j < radio.getStations()[i].length; j++) {
                ChildItem childItem = new ChildItem();
                childItem.title = radio.getStations()[i][j];
                childItem.hint = " ";
                childItem.provider = i;
                childItem.station = j;
                groupItem.items.add(childItem);
            }

            items.add(groupItem);
        }

        adapter = new EPGAdapter(this);
        adapter.setData(items);
        listView = (ExpandableListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);

        // Example: with 2 favourites and 3 providers the groups are favourites, p0, p1, p2; group
        // 0 opens here and, when the setting matches, group 3 opens next.
        if (item.items.size() > 0)
            listView.expandGroup(0);
        // The last group opens when the splash stored "isLastGroupExpanded" from the config.
        if (AppSettings.getIsLastGroupExpanded(mcontext).equals("isLastGroupExpanded"))
            listView.expandGroup(adapter.getGroupCount() - 1);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                // Provider and station come from the clicked ChildItem, so the same click works in
                // the favourites, provider and search groups.
                radio.setCurrentProvider(adapter.getChild(groupPosition, childPosition).provider);
                radio.setCurrentStation(adapter.getChild(groupPosition, childPosition).station);

                // Names and URL are read back at the indices just set on radio.
                String providerName = radio.getProviders()[radio.getCurrentProvider()];
                String stationName = radio.getStations()[radio.getCurrentProvider()][radio
                        .getCurrentStation()];
                String urlString = radio.getMediaURL()[radio.getCurrentProvider()][radio
                        .getCurrentStation()];

                // The whole radio object goes with the intent; onActivityResult reads a radio
                // object back from the result.
                Intent intent = new Intent(getBaseContext(), RadioActivityAppodeal.class);
                intent.putExtra("radioObject", radio)
                        .setAction("com.google.android.exoplayer.demo.action.VIEW")
                        .setData(Uri.parse(urlString))
                        .putExtra("extension", (String) null)
                        .putExtra("ad_tag_uri", providerName)
                        .putExtra("name_extra", stationName)
                        .putExtra("group_name_extra", providerName)
                        .putExtra("uri_extra", urlString)
                        .setAction("com.google.android.exoplayer.demo.action.VIEW");

                // Request code 1000 is not checked in onActivityResult. Setting isDetailActivity
                // keeps onStop from finishing while the player is in front.
                startActivityForResult(intent, 1000);
                isDetailActivity = true;
                return true;
            }
        });

        // Accordion behaviour: every group collapses, then the clicked one reopens unless it was
        // open before the click.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {

                // Read before collapsing, since the loop below changes it.
                Boolean isGroupExpanded = listView.isGroupExpanded(groupPosition);

                for (int i = 0; i < adapter.getGroupCount(); i++)
                    listView.collapseGroup(i);

                if (isGroupExpanded) {
                    listView.collapseGroup(groupPosition);
                } else {
                    try {
                        listView.expandGroup(groupPosition);
                    } catch (Exception e) {
                    }

                }

                // True consumes the click, so the list does not toggle the group a second time.
                return true;
            }
        });

    }

    /**
     * Exposes a List<GroupItem> to the animated expandable list; setData must be called before the
     * adapter is attached, since every lookup reads items.
     */
    private class EPGAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        private List<GroupItem> items;

        public EPGAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<GroupItem> items) {
            this.items = items;
        }

        /**
         * Used by the child click handler to recover the provider and station indices of a row.
         */
        public ChildItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        /**
         * Ids equal the position inside the group.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Child row view, reusing a recycled row and its ChildHolder when one is passed in.
         */
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
            ChildHolder holder;
            ChildItem item = getChild(groupPosition, childPosition);
            if (convertView == null) {
                holder = new ChildHolder();
                // The tag lets a recycled row skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.hint = (TextView) convertView.findViewById(R.id.textHint);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            holder.title.setText(item.title);
            holder.hint.setText(item.hint);

            return convertView;
        }

        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        /**
         * Returns null for an out-of-range position instead of throwing; getGroupView then falls
         * back to an empty title.
         */
        public GroupItem getGroup(int groupPosition) {
            GroupItem g = null;
            try {
                g = items.get(groupPosition);
            } catch (Exception e) {
            }

            return g;
        }

        public int getGroupCount() {
            return items.size();
        }

        /**
         * Group ids equal group positions.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            GroupHolder holder;
            GroupItem item = getGroup(groupPosition);
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.group_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            try {
                holder.title.setText(item.title);
            } catch (Exception e) {
                holder.title.setText("");// when searching nothing display
            }

            return convertView;
        }

        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Cached views of one child row, stored as the row's tag.
     */
    private static class ChildHolder {
        TextView title;
        TextView hint;
    }

    private static class GroupHolder {
        TextView title;
    }

    /**
     * Group title plus its rows in display order.
     */
    private static class GroupItem {
        String title;

        List<ChildItem> items = new ArrayList<ChildItem>();
    }

    /**
     * One row: display strings plus the indices into radio's [provider][station] arrays that a
     * click uses.
     */
    private static class ChildItem {
        String title;
        String hint;
        int provider;
        int station;
    }

    /**
     * Set in onCreateOptionsMenu; null until the menu is created.
     */
    SearchView searchView;

    /**
     * Clears isDetailActivity on each start, so a later stop without launching the player finishes
     * the activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The one receiver is registered again on every start; it is unregistered at destroy.
        registerBroadcastReceiver();
        isDetailActivity = false;
        if (runningActivities == 0) {
            Log.i(TAG, " app goes to foreground");

        }
        runningActivities++;
    }

    /**
     * Example: one start then one stop brings the counter back to 0; unless a station was just
     * opened, the activity finishes, and finish ends the process.
     */
    @Override
    public void onStop() {
        super.onStop();
        runningActivities--;

        if (runningActivities == 0) {
            Log.i(TAG, " app goes to background");

            if (!isDetailActivity) {
                finish();
            }
        }
    }

    /**
     * Replaces the shared radio with the one in a local broadcast and rebuilds the grouped list.
     */
    private class RadioObjectStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "RadioObjectStateReceiver", Toast.LENGTH_LONG);
            try {
                radio = (Radio) intent.getSerializableExtra("radioObject");
                MainActivityOasis.this.RefreshListView();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One instance for the activity's lifetime, so unregister calls match the registered object.
     */
    private final RadioObjectStateReceiver radioObjectStateReceiver = new RadioObjectStateReceiver();

    /**
     * Unregistering first keeps a repeated start from registering the same receiver twice; the
     * filter matches the "Radio_Object_Broadcast" action.
     */
    void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("Radio_Object_Broadcast");
        LocalBroadcastManager.getInstance(MainActivityOasis.this).unregisterReceiver(radioObjectStateReceiver);
        LocalBroadcastManager.getInstance(MainActivityOasis.this).registerReceiver(radioObjectStateReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // While the search field is open, back only collapses it; favourites are not saved on that
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {

                // menuSearch is null until the menu exists; the resulting exception is printed and
                // back goes on to the exit path.
                if (menuSearch.isActionViewExpanded()) {
                    menuSearch.collapseActionView();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Otherwise the favourite flags are saved and the exit dialog shown; the activity finishes
        // only from that dialog's close callback.
        SaveFavourite();
        adNetwork.showExitDialog();
        Log.i("onBackPressed", "onBackPressed");
    }

    /**
     * True between launching the player and the next onStart.
     */
    boolean isDetailActivity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onStart.
        LocalBroadcastManager.getInstance(MainActivityOasis.this).unregisterReceiver(radioObjectStateReceiver);
    }

    /**
     * Takes the radio object from any result, whatever the request or result code, and rebuilds
     * the list from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // A null intent throws here before radio is assigned; the exception is printed and
            // radio keeps its value.
            radio = (Radio) intent.getSerializableExtra("radioObject");
            RefreshListView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the same groups as onCreate from the current radio and swaps in a new adapter.
     */
    void RefreshListView() {

        List<GroupItem> newItems = new ArrayList<MainActivityOasis.GroupItem>();

        GroupItem item = new GroupItem();
        item.title = getString(R.string.value_my_favourite);

        // Same favourite rule as onCreate: only set flags go into group 0, with provider names as
        // hints.
        for (int i = 0; i < radio.getProviders().length; i++) {
            for (int j = 0; j < radio.getStations()[i].length; j++) {
                ChildItem childItem = new ChildItem();
                childItem.title = radio.getStations()[i][j];
                if (radio.getProviders()[i].equals("All Radio Stations"))
                    childItem.hint = "";
                else
                    childItem.hint = radio.getProviders()[i];
                childItem.provider = i;
                childItem.station = j;

                if (radio.getBoolFavourite()[i][j])
                    item.items.add(childItem); // only for favourites
            }
        }

        if (item.items.size() > 0)
            newItems.add(item);

        for (int i = 0; i < radio.getProviders().length; i++) {
            GroupItem groupItem = new GroupItem();
            groupItem.title = radio.getProviders()[i];

            for (int j = 0; j < radio.getStations()[i].length; j++) {
                ChildItem childItem = new ChildItem();
                childItem.title = radio.getStations()[i][j];
                childItem.hint = " ";
                childItem.provider = i;
                childItem.station = j;
                groupItem.items.add(childItem);
            }

            newItems.add(groupItem);
        }

        adapter = new EPGAdapter(this);
        adapter.setData(newItems);

        listView.setAdapter(adapter);

        if (item.items.size() > 0)
            listView.expandGroup(0);

        // The last group always opens here, whatever the setting that onCreate checks.
        listView.expandGroup(adapter.getGroupCount() - 1);

    }

    /**
     * Builds one search-result group of every station whose name or provider name contains the
     * text, ignoring case, and stores it in items.
     */
    void RefreshFilterListView(String stringSearched) {

        items = new ArrayList<MainActivityOasis.GroupItem>();

        GroupItem item = new GroupItem();
        item.title = getString(R.string.value_search_result);

        for (int i = 0; i < radio.getProviders().length; i++) {
            for (int j = 0; j < radio.getStations()[i].length; j++) {
                ChildItem childItem = new ChildItem();
                childItem.title = radio.getStations()[i][j];
                if (radio.getProviders()[i].equals("All Radio Stations"))
                    childItem.hint = "";
                else
                    childItem.hint = radio.getProviders()[i];
                childItem.provider = i;
                childItem.station = j;

                // Example: searching "jazz" keeps a station "Smooth Jazz", and keeps every station
                // of a provider whose name contains "JAZZ".
                if (radio.getStations()[i][j].toUpperCase().contains(stringSearched.toUpperCase())
                        || radio.getProviders()[i].toUpperCase().contains(
                        stringSearched.toUpperCase()))
                    item.items.add(childItem); // station or provider matches the search text
            }
        }

        // No matches leaves the list with zero groups.
        if (item.items.size() > 0)
            items.add(item);

        adapter = new EPGAdapter(this);
        adapter.setData(items);

        listView.setAdapter(adapter);

    }

    /**
     * Flattens boolFavourite row by row into "true"/"false" tokens, each followed by a comma.
     * Example: {{true,false},{false}} becomes "true,false,false,".
     */
    void SaveFavourite() {
        StringBuilder sb = new StringBuilder();
        for (int provider = 0; provider < radio.boolFavourite.length; provider++) {
            for (int station = 0; station < radio.boolFavourite[provider].length; station++) {
                sb.append(radio.boolFavourite[provider][station]);
                sb.append(",");
            }
        }
        // GetFavourite reads this string back in the same order.
        AppSettings.setFavourite_Stations(getApplicationContext(), sb.toString());
        Log.i("epg activity", AppSettings.getFavourite_Stations(getApplicationContext()));
        Log.i("appsettings", AppSettings.getFavourite_Stations(getApplicationContext()));

    }

    /**
     * Object stream that resolves a class only when its base type, after stripping array
     * dimensions, is primitive, String, or in Radio's package; any other class raises
     * InvalidClassException and the read fails.
     */
    private static ObjectInputStream openRadioStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                Class<?> c = super.resolveClass(desc);
                Class<?> base = c;
                // Example: String[][] strips to String and boolean[][] to boolean, both accepted.
                while (base.isArray()) {
                    base = base.getComponentType();
                }
                if (base.isPrimitive() || base == String.class
                        || base.getName().startsWith(Radio.class.getName().substring(0, Radio.class.getName().lastIndexOf('.') + 1))) {
                    return c;
                }
                throw new InvalidClassException(desc.getName(), "Unexpected class in radio data");
            }
        };
    }

    /**
     * Restores boolFavourite from the comma list, walking the array in the row order SaveFavourite
     * writes; any token other than "true" clears the flag.
     */
    void GetFavourite() {
        String fav = AppSettings.getFavourite_Stations(getApplicationContext());
        // StringTokenizer skips empty tokens, so the trailing comma adds nothing.
        StringTokenizer tokenizer = new StringTokenizer(fav, ",");

        // Fewer tokens than flags makes nextToken throw; the catch stops the walk and the
        // remaining flags keep their current values.
        try {
            for (int i = 0; i < radio.getBoolFavourite().length; i++)
                for (int j = 0; j < radio.getBoolFavourite()[i].length; j++) {
                    String item = tokenizer.nextToken();

                    if (item.equals("true"))
                        radio.boolFavourite[i][j] = true;
                    else
                        radio.boolFavourite[i][j] = false;
                }
        } catch (Exception e) {

        }

    }

    /**
     * Finishes the activity and then exits the process with status 0, so every path that calls
     * finish ends the app.
     */
    @Override
    public void finish() {
        super.finish();
        Log.i(TAG, "Finish Called");
        System.exit(0); // remove from task and kill vm
    }

}
