/*
 * Splash screen that downloads three text lists in a fixed chain and then opens the radio screen.
 * The config list comes first: processFinishConfig parses it, which fills adUrl, channelUrl and
 * the two modified flags that the ad and channel downloads then read. Each HTTPDownloadTask
 * callback starts the next step, ending in processFinishChannel. That step builds the Radio
 * object, then either shows an interstitial or runs the version check that opens InstallActivity
 * or the radio activity. Alongside this, a one-second chronometer acts as a timeout: after
 * intInterval milliseconds it either opens the radio screen or shows the exit dialog.
 */
package renvano.radio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class StartActivityAppodeal extends Activity{

    String TAG;
    /**
     * Timeout in milliseconds, compared on each chronometer tick with the time elapsed since the
     * chronometer started.
     */
    int intInterval = 20000;
    /**
     * Both URLs stay empty until propagateConfigList reads them from config rows 2 and 3.
     */
    String adUrl = "";
    String channelUrl = "";
    /**
     * Replaced by the dates in config rows 2 and 3. Each one is compared with the date stored in
     * AppSettings.
     */
    String HttpModifiedDateAd = "19000101";
    String HttpModifiedDateChannel = "19000101";

    String HttpUseWebObject = "use_web_object";
    Boolean isUseWebObject = false;
    String HttpIsLastGroupExpanded = "isLastGroupExpanded";
    Boolean isLastGroupExpanded = false;
    String HttpSwitchOffInterstitial = "switch_off_interstitial";
    Boolean isSwitchOffInterstitial = false;
    /**
     * Both start true, so a list is downloaded unless config parsing finds the stored date equal
     * to the one just received.
     */
    Boolean isAdModified = true;
    Boolean isChannelModified = true;

    boolean isDetailActivity = false;
    boolean isMainActivity = false;
    Context context;
    /**
     * Built by propagateChannelList and passed as the "radioObject" extra.
     * checkAndStartRadioActivity sets it to null when the web object is not in use.
     */
    Radio radio;
    List<String> configList;  // Config rows downloaded from the website
    List<String> adList; // Ad rows downloaded from the website
    List<String> channelsList; // Channel rows downloaded from the website
    // Text view and buttons of the splash screen
    TextView textView;
    Button btnSkip;
    ImageButton ibClose;
    /**
     * Null from construction. processDownloadResult cancels it only if it has been set.
     */
    Toast mToast;
    /**
     * The three tasks run one after another. Each task is created in the callback of the one
     * before, so the ad and channel tasks are null until their step is reached.
     */
    HTTPDownloadTask httpDownloadTaskConfig;
    HTTPDownloadTask httpDownloadTaskAd;
    HTTPDownloadTask httpDownloadTaskChannel;
    AdNetwork adNetwork;
    Activity activity;
    /**
     * Read in onCreate. savedVersionCode is the value that onResume stored on an earlier run.
     */
    int versionCode=0;
    int savedVersionCode=0;

    public StartActivityAppodeal() {
        mToast = null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase); // Retain this!
    }


    /**
     * Chooses the target screen from the boolean resource isMainActivity and passes radio as an
     * extra. It may be reached from the skip button, the timer, the back key or the version check.
     */
    void startRadioActivity() {
        if (context.getResources().getBoolean(R.bool.isMainActivity)) {
            Intent intent = new Intent(getApplicationContext(), MainActivityOasis.class);
            intent.putExtra("radioObject", radio);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getApplicationContext(), RadioActivityAppodeal.class);
            intent.putExtra("radioObject", radio);
            startActivity(intent);
        }

        // The handler is created on the main thread, so finish runs there 1000 ms later and this
        // splash stays alive until then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Sets up the splash UI, the timeout chronometer and the ad callbacks, then starts the
        // config download that begins the chain.
        super.onCreate(savedInstanceState);

        TAG = getClass().getSimpleName();
        Log.d(TAG,"oncreate AppSettings" + AppSettings.getCurrentProvider(getApplicationContext()));
        // Set up context and activity
        context = getApplicationContext();
        activity = this;

        // Exposes this instance to other code through the static field on App.
        App.startActivity = this;


        // Set up the layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both window calls come before setContentView on the next line, because requesting a
        // window feature after the content is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_apppodeal);

        textView = (TextView) findViewById(R.id.textView);
        textView.setText(R.string.app_name);


        ibClose = (ImageButton) findViewById(R.id.ibClose);
        // The close button starts hidden. Its handler does the same as the skip button's.
        ibClose.setVisibility(View.GONE);
        ibClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The stored value is either "switch_off_interstitial" or
                // "dont_switch_off_interstitial", as written by propagateConfigList. If it is off,
                // the radio screen opens directly. Otherwise the interstitial is shown, and its
                // onInterstitialClosed callback goes on to checkAndStartRadioActivity.
                if (AppSettings.getSwitchOffInterstitial(context).equals("switch_off_interstitial"))
                {
                    startRadioActivity();

                }
                else {
                    adNetwork.addInterstitial();
                }
            }
        });

        btnSkip = (Button) findViewById(R.id.btnSkip);
        // Stays hidden until processDownloadResult runs, so the user can skip only after all three
        // lists have been processed.
        btnSkip.setVisibility(View.GONE);

        btnSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (AppSettings.getSwitchOffInterstitial(context).equals("switch_off_interstitial"))
                {
                    startRadioActivity();

                }
                else {
                    adNetwork.addInterstitial();
                }
            }
        });



        // Seconds counter shown on the splash screen
        CustomChronometer chronometer = new CustomChronometer(getApplicationContext());
        // The chronometer ticks about once per second. Only the seconds field of the elapsed time
        // is shown.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Example: 75,500 ms elapsed gives h = 0, m = 75,500 / 60,000 = 1 and s = (75,500
                // - 60,000) / 1000 = 15, so "15" is shown. Three seconds shows as "03".
                long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                int h = (int)(time /3600000);
                int m = (int)(time - h*3600000)/60000;
                int s= (int)(time - h*3600000- m*60000)/1000 ;

                String secondsText;
                if (s < 10)
                {
                    secondsText = "0"+ s;
                }
                else
                {
                    secondsText = s+"";
                }
                chronometer.setText(secondsText);
                // Checked on every tick; once past intInterval the chronometer stops, so this
                // branch runs once.
                if( time > intInterval){
                    chronometer.stop();
                    // "YES" is written at the end of processFinishChannel. When it is set, the
                    // timeout goes straight to the radio screen; otherwise the exit dialog is
                    // shown, and onExitDialogClosed later decides between retry and exit.
                    if (AppSettings.getIsConfigFromAppSettings(context).equals("YES")) {
                        startRadioActivity();

                    } else {
                        adNetwork.showExitDialog();
                    }
                    Log.d(TAG, "time >9500 and getIsConfigFromAppSettings");
                    Log.d(TAG, "time >9500 and getIsConfigFromAppSettings");
                }
            }
        });
        chronometer.setText("00");
        FrameLayout fl = (FrameLayout) findViewById(R.id.mainLayout);
        fl.setFocusable(true);
        // Width and height are in pixels. The view is centred in the frame and pushed 100 px down
        // by topMargin.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(200, 200);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = 100;
        fl.addView(chronometer);
        chronometer.setLayoutParams(lp);
        chronometer.start();

        // The listener ties the ad dialogs back into the flow. Closing the exit dialog ends or
        // restarts the splash, and closing an interstitial continues to the version check.
        adNetwork = new AdNetwork(
                new AdClosedListener() {
                    @Override
                    public void onExitDialogClosed() {

                        // A chain still downloading is cancelled, so it opens nothing after Exit
                        // or Retry.
                        httpDownloadTaskConfig.cancel(true);
                        // httpDownloadTaskConfig is set during onCreate, before any dialog can
                        // close, so only the two later tasks need the null checks.
                        if (httpDownloadTaskAd != null) httpDownloadTaskAd.cancel(true);
                        if (httpDownloadTaskChannel != null) httpDownloadTaskChannel.cancel(true);
                        //start next activity, etc
                        if (adNetwork.isRetry) {
                            // Retry finishes this instance and starts a new one, which runs
                            // onCreate again and so restarts the whole download chain from the
                            // config list.
                            finish();
                            Intent i = new Intent(activity, StartActivityAppodeal.class);
                            startActivity(i);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onInterstitialClosed() {

                        //start next activity, etc
                        checkAndStartRadioActivity();

                    }
                });

        // The activity and context are passed to adNetwork before any of its add calls below.
        adNetwork.setActivity(this);
        adNetwork.setContext(getApplicationContext());

        adNetwork.addBanner_SplashActivity();

        adNetwork.addRetryDialog();


        // Disk reads, disk writes and network access on this thread are only logged, so a
        // violation never stops the app.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or .detectAll() for all detectable problems
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(policy);

        // The output is cast to a string list without a fallback. Unlike the ad and channel steps,
        // no saved config is read when the cast fails.
        httpDownloadTaskConfig = new HTTPDownloadTask(new AsyncResponseHTTPDownload() {
            @Override
            public void processFinish(Object output) {

                configList = (ArrayList<String>) output;
                processFinishConfig();

            }
        });


        httpDownloadTaskConfig.setContext(getApplicationContext());
        // The config URL comes from the string resource config_text.
        httpDownloadTaskConfig.setURL(getString(R.string.config_text));
        // Check the current version code
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // If the stored value is not a number, the exception is printed and savedVersionCode
            // stays 0. If reading the package info throws first, both values stay 0.
            savedVersionCode = Integer.parseInt(AppSettings.getSavedVersionCode(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.print("savedVersionCode");
        System.out.print(savedVersionCode);
        System.out.print("versionCode");
        System.out.print(versionCode);

        // Runs in the background. Everything after the config download happens in the callbacks,
        // starting with processFinishConfig.
        httpDownloadTaskConfig.execute();
        Log.d(TAG, "1. configList start.............. " + getString(R.string.config_text));
        Log.d(TAG, "configList start.............. ");


    }


    /**
     * Builds an intent with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance of the target
     * activity is brought forward instead of a new one being created.
     */
    private static Intent getIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return intent;
    }


    /**
     * Compares the installed versionCode with the version number from config row 1. Example:
     * installed 12 and config "14" opens InstallActivity with both version names and the new URL.
     * Installed 14 and config "14" opens the radio screen.
     */
    void checkAndStartRadioActivity(){
        int currentVersionNum = 0;
        int newVersionNum = 0;
        String currentVersionName = "";
        String newVersionName = "";
        String newVersionURL = "";
        try {
            currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            newVersionName = AppSettings.getNewVersionName(getApplicationContext());
            newVersionURL = AppSettings.getNewVersionURL(getApplicationContext());
            currentVersionNum = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // This parse comes last, so a bad number still leaves the names and URL read above.
            // newVersionNum then stays 0, and no update is asked for.
            newVersionNum = Integer.parseInt(AppSettings.getNewVersionNum(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.print("currentVersionNum");
        System.out.print(currentVersionNum);

        if (currentVersionNum < newVersionNum) {
            Log.d("newVer > currentVers", "Update is required!!!");
            // The splash finishes at once here, rather than through the delayed finish in
            // startRadioActivity.
            finish();
            Intent intent = new Intent(getApplicationContext(), InstallActivity.class);
            intent.putExtra("radioObject", radio);
            intent.putExtra("currentVersionName", currentVersionName);
            intent.putExtra("newVersionName", newVersionName);
            intent.putExtra("newVersionURL", newVersionURL);
            startActivity(intent);
        } else {
            Log.d("newVers <= currentVers", "Update is not required!!!");
            // When the web object is off, the radio screen receives a null "radioObject" extra
            // instead of the list built by propagateChannelList.
            if (!isUseWebObject) {
                radio = null;
            }
            Log.d(TAG, "checkAndStartRadioActivity()");
            startRadioActivity();

        }



    }

    /**
     * super is not called, so back does nothing until a full chain has set the config flag to
     * "YES". After that it behaves like the skip button.
     */
    @Override
    public void onBackPressed()
    {
        if (AppSettings.getIsConfigFromAppSettings(context).equals("YES")) {
            if (AppSettings.getSwitchOffInterstitial(context).equals("switch_off_interstitial")) {
                startRadioActivity();
            } else {
                adNetwork.addInterstitial();
            }
        }
    }

    /**
     * Step two of the chain: it applies the config rows and then starts the ad list download,
     * using the URL and flags just parsed.
     */
    void processFinishConfig(){
        Log.d(TAG, "configList processFinish.............. ");
        Log.d(TAG, "configList processFinish.............. ");
        Log.d(TAG, "configList processFinish.............. ");
        Log.d(TAG, "configList processFinish.............. ");



        // Must run before the ad task is set up, because it fills adUrl and isAdModified.
        propagateConfigList();

        // save ad data in AppSettings

        httpDownloadTaskAd = new HTTPDownloadTask(new AsyncResponseHTTPDownload() {
            @Override
            public void processFinish(Object output) {
                try {
                    // If the output cannot be cast or saved, the catch loads the adList that
                    // AppSettings holds from an earlier run. Either way, processFinishAd runs
                    // next.
                    adList = (ArrayList<String>) output;
                    AppSettings.writeList(getApplicationContext(), adList, "adList");
                    Log.d(TAG, "adList from HTTP");
                }
                catch (Exception e) {
                    adList = AppSettings.readList(context, "adList");
                    Log.d(TAG, "adList from AppSettings");
                }
                processFinishAd();
            }
        });

        httpDownloadTaskAd.setContext(getApplicationContext());
        // An unchanged ad date skips the download (empty URL) unless the config flag is "NO". With
        // an empty URL the task still runs, and the callback's catch branch is what brings in the
        // saved list when handling the output throws.
        if  ((!isAdModified) && (!(AppSettings.getIsConfigFromAppSettings(context).equals("NO")))) {
            httpDownloadTaskAd.setURL("");
            // Read the saved list from AppSettings
        } else {
            // Load from URL and then save to the file
            httpDownloadTaskAd.setURL(adUrl);
        }
        httpDownloadTaskAd.execute();
        Log.d(TAG, "2. adsList start.............. ");

    }

    /**
     * Step three: it applies the ad rows and then starts the channel download under the same rules
     * as the ad step.
     */
    void processFinishAd(){
        Log.d(TAG, "AdList processFinish.............. ");
        Log.d(TAG, "AdList processFinish.............. ");
        Log.d(TAG, "AdList processFinish.............. ");
        Log.d(TAG, "AdList processFinish.............. ");


        propagateAdList();

        // save channel data in AppSettings


        httpDownloadTaskChannel = new HTTPDownloadTask(new AsyncResponseHTTPDownload() {
            @Override
            public void processFinish(Object output) {
                try {
                    // Same fallback as the ad step: if casting or saving fails, the saved
                    // channelsList is used.
                    channelsList = (ArrayList<String>) output;
                    AppSettings.writeList(getApplicationContext(), channelsList, "channelsList");
                    Log.d(TAG, "channelsList from HTTP");
                }
                catch (Exception e) {
                    channelsList = AppSettings.readList(context, "channelsList");
                    Log.d(TAG, "channelsList from AppSettings");
                }
                processFinishChannel();
            }
        });

        httpDownloadTaskChannel.setContext(getApplicationContext());
        // The same condition as the ad step, but based on the channel date from config row 3.
        if  ((!isChannelModified) && (!(AppSettings.getIsConfigFromAppSettings(context).equals("NO")))) {
            httpDownloadTaskChannel.setURL("");
            Log.d("isChannelModified ", "- No");
            // Read the saved list from AppSettings
        } else {
            // Load from URL and then save to the file
            httpDownloadTaskChannel.setURL(channelUrl);
            Log.d("isChannelModified ", "- Yes");
        }
        httpDownloadTaskChannel.execute();
        Log.d(TAG, "3. ChannelList start.............. ");
    }

    /**
     * Final step: it builds the Radio object, hands off to the interstitial or version check, then
     * records that a full chain has completed.
     */
    void processFinishChannel() {
        Log.d(TAG, "channelsList processFinish.............. ");
        Log.d(TAG, "channelsList processFinish.............. ");
        Log.d(TAG, "channelsList processFinish.............. ");
        Log.d(TAG, "channelsList processFinish.............. ");

        propagateChannelList();

        processDownloadResult();
        // Written after processDownloadResult, so the timeout and back key treat the config as
        // available only once a chain has reached this point.
        AppSettings.setIsConfigFromAppSettings(context, "YES");


    }

    /**
     * Config rows: row 0 holds flags, row 1 the newest version, and rows 2 and 3 each a "date,URL"
     * pair for the ad and channel lists. Any exception ends parsing silently. Later rows are then
     * not read, so adUrl and channelUrl may stay empty and the modified flags may stay true.
     */
    void propagateConfigList(){
        String s;
        try {
            for (int i=0; i < configList.size(); i++){
                Log.d(TAG, "configList " + configList.size() + " " + configList.get(i));
                s = configList.get(i);
                String[] row = s.split(",");
                if (i==0){
                    // The first comma field must contain "#". The text after it is the
                    // use-web-object value, and a field without "#" throws and ends parsing.
                    HttpUseWebObject = row[0].split("#")[1];
                    AppSettings.setUseWebObject(context, HttpUseWebObject);
                    if (AppSettings.getUseWebObject(context).equals("use_web_object")){
                        isUseWebObject = true;
                    } else {
                        isUseWebObject = false;
                    }
                    // Both checks look for the text anywhere in the whole row, not in a given
                    // field.
                    if (s.contains("LastGroupNotExpanded")){
                        AppSettings.setIsLastGroupExpanded(context, "isNotLastGroupExpanded");
                    } else {
                        AppSettings.setIsLastGroupExpanded(context, "isLastGroupExpanded");
                    }

                    if (s.contains("switch_off_interstitial")){
                        AppSettings.setSwitchOffInterstitial(context, "switch_off_interstitial");
                    } else {
                        AppSettings.setSwitchOffInterstitial(context, "dont_switch_off_interstitial");
                    }
                    Log.d(TAG, "propagateConfigList SwitchOffInterstitial");
                    Log.d(TAG, s);
                    Log.d(TAG, AppSettings.getSwitchOffInterstitial(context));
                    if (AppSettings.getSwitchOffInterstitial(context).equals("switch_off_interstitial")){
                        isSwitchOffInterstitial = true;
                    } else {
                        isSwitchOffInterstitial = false;
                    }

                }
                else if (i==1) {
                    try {
                        // Each setter runs in turn. A row with fewer than three fields keeps the
                        // values already set, and the exception is ignored.
                        AppSettings.setNewVersionName(context, row[0]);
                        AppSettings.setNewVersionNum(context, row[1]);
                        AppSettings.setNewVersionURL(context, row[2]);
                    }
                    catch (Exception e)
                    {

                    }


                }

                else if (i==2) {
                    // Example: if row 2 is "D,U" and the stored ad date equals D, the ad list is
                    // read from storage. The stored date is then set to D either way, and adUrl
                    // becomes U.
                    HttpModifiedDateAd = row[0];
                    if (AppSettings.getDateModifiedAd(context).equals(HttpModifiedDateAd)) {
                        isAdModified = false;
                    }
                    else {
                        isAdModified = true;
                    }
                    Log.d(TAG, "HttpModifiedDateAd " + HttpModifiedDateAd);
                    Log.d(TAG, "Appsettings ModifiedDateAd " + AppSettings.getDateModifiedAd(context));
                    Log.d(TAG, "isModifiedAd " + isAdModified);
                    AppSettings.setDateModifiedAd(context, HttpModifiedDateAd);
                    adUrl = row[1];
                }
                else if (i==3) {
                    // Check if channelsList was modified since last run
                    HttpModifiedDateChannel = row[0];
                    if (AppSettings.getDateModifiedChannel(context).equals(HttpModifiedDateChannel)) {
                        isChannelModified = false;
                    }
                    else {
                        isChannelModified = true;
                    }
                    AppSettings.setDateModifiedChannel(context, HttpModifiedDateChannel);
                    channelUrl = row[1];
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Ad rows by index: row 0 holds five comma fields of ad unit ids, rows 1 to 3 fill other unit
     * settings, row 4 holds an app key and interval, and later rows are ignored. A missing field
     * throws to the outer catch. That row's remaining setters and all later rows are skipped.
     */
    void propagateAdList(){

        try {
            String[] rowArray;

            for (int i=0; i < adList.size(); i++){
                Log.d(TAG, "adList " + adList.size() + " " + adList.get(i));
                rowArray = adList.get(i).split(",");
                if (i==0) {
                    // A "0" is stored as it stands. Any other id gets the "ca-app-pub-" prefix.
                    // With "0" there is no "#" part, so the exit unit setter throws and is
                    // skipped.
                    if (rowArray[0].equals("0")) {
                        AppSettings.setAdmobInterstitialAdUnit (context,rowArray[0]);

                        try
                        {
                            String[] adSubIds = rowArray[0].split("#");
                            AppSettings.setAdmobInterstitialAdUnit (context,adSubIds[0]);
                            AppSettings.setAdmobInterstitialExitAdUnit (context,adSubIds[1]);
                        }
                        catch (Exception e) {
                        }
                    }
                    else {
                        String[] adSubIds = rowArray[0].split("#");
                        // Example: "A#B" first stores "ca-app-pub-A#B", then overwrites it with
                        // "ca-app-pub-A", and sets the exit unit to "ca-app-pub-B". Without "#",
                        // the interstitial becomes "ca-app-pub-A" and the exit unit keeps its old
                        // value.
                        AppSettings.setAdmobInterstitialAdUnit (context,"ca-app-pub-" + rowArray[0]);
                        try
                        {
                            AppSettings.setAdmobInterstitialAdUnit (context,"ca-app-pub-" + adSubIds[0]);
                            AppSettings.setAdmobInterstitialExitAdUnit (context,"ca-app-pub-" + adSubIds[1]);
                        }
                        catch (Exception e) {
                        }
                    }
                    // Field 2 goes to the 320x50 setter and field 1 to the 300x250 setter, with
                    // the same "0" rule.
                    if (rowArray[2].equals("0")){
                        AppSettings.setAdmobBanner320_50AdUnit(context, rowArray[2]);
                    }
                    else {
                        AppSettings.setAdmobBanner320_50AdUnit(context, "ca-app-pub-" + rowArray[2]);
                    }

                    if (rowArray[1].equals("0")) {
                        AppSettings.setAdmobBanner300_250AdUnit(context, rowArray[1]);
                    }
                    else {
                        AppSettings.setAdmobBanner300_250AdUnit(context, "ca-app-pub-" + rowArray[1]);
                    }

                    if (rowArray[3].equals("0")) {
                        AppSettings.setAdmobNative250HAdUnit(context, rowArray[3]);
                        Log.d(TAG, "setAdmobNative250HAdUnit" + rowArray[3]);
                    }
                    else {
                        AppSettings.setAdmobNative250HAdUnit(context, "ca-app-pub-" + rowArray[3]);
                    }

                    if (rowArray[4].equals("0")) {
                        AppSettings.setAdmobNativeThreeQuartersAdUnit(context, rowArray[4]);
                    }
                    else {
                        AppSettings.setAdmobNativeThreeQuartersAdUnit(context, "ca-app-pub-" + rowArray[4]);
                    }

                }
                else
                {
                    if (i==1) {
                        AppSettings.setFANInterstitialAdUnit(context, rowArray[0]);
                        AppSettings.setFANBanner320_50AdUnit(context, rowArray[1]);
                        AppSettings.setFANBanner300_250AdUnit(context, rowArray[2]);
                        Log.d("FAN", "rowArray[0]");
                        Log.d("FAN", rowArray[0]);
                        Log.d("FAN", rowArray[1]);
                        Log.d("FAN", rowArray[2]);
                        Log.d("FAN", AppSettings.getFANInterstitialAdUnit(context));
                    }
                    else
                    {
                        if (i==2) {
                            AppSettings.setMopubInterstitialAdUnit(context, rowArray[0]);
                            AppSettings.setMopubBanner320_50AdUnit(context, rowArray[1]);
                            AppSettings.setMopubBanner300_250AdUnit(context, rowArray[2]);
                        }
                        else
                        {
                            if (i==3) {
                                AppSettings.setAppnextInterstitialAdUnit(context, rowArray[0]);
                            }
                            else {
                                // 4 - Appodeal
                                if (i == 4) {
                                    // If the key has no second field, the interval is stored as
                                    // "30".
                                    AppSettings.setAppodealAppKey(context, rowArray[0]);
                                    try {
                                        Log.d("Appodeal", "rowArray[1]");
                                        Log.d("Appodeal", rowArray[1]);
                                        AppSettings.setAppodealInterval(context, rowArray[1]);
                                        Log.d("Appodeal", AppSettings.getAppodealInterval(context));
                                        Log.d(TAG, "rowArray[1] " + rowArray[1]);
                                    }
                                    catch (Exception e){

                                        AppSettings.setAppodealInterval(context, "30");
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Channel rows: row 0 names the groups, and row 1 gives each group's station count. Station
     * rows follow, group after group, and after them come the media URL rows that stations can
     * point to by index. Any failure shows a toast and returns early, so radio may hold group
     * names but no stations.
     */
    void propagateChannelList(){
        radio = new Radio();
        radio.setBuild("Normal");
        radio.setThemeColor( Color.parseColor(getResources().getString(R.string.theme_color)));

        String stations[][] = null;
        String mediaURL[][] = null;
        String mediaURL_2[][] = null;
        String EPGURL[][] = null;
        String videoURL[][] = null;

        String webVideoURL[][] = null;
        Boolean boolFavourite[][] = null;
        String mediaURLLabel[][] = null;
        Boolean mediaURLIsPlaylist[][] = null;

        int numberStations=0;

        // 3 - Write database from channelList to the common String array
        List<String> lGroupList = new ArrayList<>();
        List<String> lStationList = new ArrayList<>();
        try {
            for (int i = 0; i < channelsList.size(); i++) {
                Log.d(TAG, "channelsList " + channelsList.size() + " " + channelsList.get(i));
                String sChannels = channelsList.get(i);
                String[] rowArrayChannels = sChannels.split(",");
                if (i == 0) {
                    // 3a - List of the group list
                    for (int k = 0; k < rowArrayChannels.length; k++) {
                        lGroupList.add(rowArrayChannels[k]);
                        try {
                            // Group names usually fail to parse and add nothing. Numbers in either
                            // row add to numberStations, which becomes the index in lStationList
                            // where the media URL rows begin.
                            numberStations = numberStations + Integer.parseInt(rowArrayChannels[k]);
                        } catch (NumberFormatException ex) {
                        }
                        Log.d("numberStations ", String.format("value = %d", numberStations));
                        Log.d("numberStations ", " " + rowArrayChannels[k]);
                    }
                    // The names are taken here, so the row 1 counts later added to lGroupList do
                    // not become providers.
                    radio.setProviders(lGroupList.toArray(new String[lGroupList.size()]));
                    Log.d("Length of stations ", " " + radio.getProviders().length);
                    Log.d("numberStations ", " " + numberStations);
                } else if (i == 1) {
                    // List of the channel numbers

                    for (int k = 0; k < rowArrayChannels.length; k++) {
                        lGroupList.add(rowArrayChannels[k]);
                        try {
                            numberStations = numberStations + Integer.parseInt(rowArrayChannels[k]);
                        } catch (NumberFormatException ex) {
                        }
                        Log.d("numberStations ", String.format("value = %d", numberStations));
                        Log.d("numberStations ", " " + rowArrayChannels[k]);
                    }
                    // Each outer array has one slot per group. Inner arrays are sized per group in
                    // the loop below.
                    mediaURL = new String[radio.getProviders().length][];
                    stations = new String[radio.getProviders().length][];
                    mediaURL_2 = new String[radio.getProviders().length][];
                    mediaURLLabel = new String[radio.getProviders().length][];
                    mediaURLIsPlaylist = new Boolean[radio.getProviders().length][];

                    EPGURL = new String[radio.getProviders().length][];
                    videoURL = new String[radio.getProviders().length][];
                    webVideoURL = new String[radio.getProviders().length][];
                    // an unparsable count keeps the previous group's value
                    int numberChannelsInGroup = 0;
                    // If row 1 has fewer counts than there are groups, rowArrayChannels[j] throws.
                    // This goes to the outer catch and ends with the toast.
                    for (int j = 0; j < radio.getProviders().length; j++) {
                        try {
                            numberChannelsInGroup = Integer.parseInt(rowArrayChannels[j]);
                        } catch (NumberFormatException ex) {
                        }
                        // A count can be no larger than the total number of rows, which keeps the
                        // inner arrays within what the list could fill.
                        if (numberChannelsInGroup < 0 || numberChannelsInGroup > channelsList.size()) {
                            throw new IllegalArgumentException("Invalid number of channels in group: " + numberChannelsInGroup);
                        }

                        stations[j] = new String[numberChannelsInGroup];
                        mediaURL[j] = new String[numberChannelsInGroup];
                        mediaURL_2[j] = new String[numberChannelsInGroup];
                        mediaURLLabel[j] = new String[numberChannelsInGroup];
                        mediaURLIsPlaylist[j] = new Boolean[numberChannelsInGroup];
                        EPGURL[j] = new String[numberChannelsInGroup];
                        videoURL[j] = new String[numberChannelsInGroup];
                        webVideoURL[j] = new String[numberChannelsInGroup];

                    }
                }
                else {
                    lStationList.add(sChannels); // channels ara written sequentially in the group one after another groups
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "No Internet Connection!!", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            int valuePriorStationIndex = 0;
            // Example: with groups "Pop,Rock" and counts "2,1", group 0 reads station rows 0 and
            // 1, and group 1 starts at valuePriorStationIndex 2. numberStations is 3, so media URL
            // row k is lStationList index 3 + k.
            for (int x = 0; x < radio.getProviders().length; x++) {
                if (x != 0)
                    valuePriorStationIndex = valuePriorStationIndex + stations[x - 1].length;
                for (int y = 0; y < stations[x].length; y++) {

                    String[] rowArrayStations;
                    if (x == 0) {
                        rowArrayStations = lStationList.get(y).split(",");
                    } else {
                        rowArrayStations = lStationList.get(valuePriorStationIndex + y).split(",");
                    }
                    stations[x][y] = rowArrayStations[0];
                    // The full field, including any "#second" part, is kept as the main media URL.
                    // The part after "#" also becomes mediaURL_2, which is empty when there is
                    // none.
                    String subMediaURL[] = rowArrayStations[1].split("#");
                    mediaURL[x][y] = rowArrayStations[1];
                    try {
                        // get secondary media URL
                        mediaURL_2[x][y] = subMediaURL[1];
                    } catch (Exception e) {
                        mediaURL_2[x][y] = "";
                    }

                    mediaURLLabel[x][y] = "";
                    mediaURLIsPlaylist[x][y] = false;

                    // "1*k" replaces the URL with media URL row k, split into URL and label, and
                    // marks it as a playlist. "0*k" uses row k whole as the URL. Any other value
                    // stays a direct URL.
                    String sMediaUrl[] = mediaURL[x][y].split("\\*");
                    if (sMediaUrl[0].equals("1")) {
                        //change
                        int stationMediaUrlIndex = Integer.parseInt(sMediaUrl[1]);

                        mediaURL[x][y] = lStationList.get(numberStations + stationMediaUrlIndex);

                        String sArrMediaUrl[];
                        sArrMediaUrl = mediaURL[x][y].split("\\,");
                        mediaURL[x][y] = sArrMediaUrl[0];
                        mediaURLLabel[x][y] = sArrMediaUrl[1];
                        mediaURLIsPlaylist[x][y] = true;

                    } else if (sMediaUrl[0].equals("0")) {
                        //not change
                        int stationMediaUrlIndex = Integer.parseInt(sMediaUrl[1]);

                        mediaURL[x][y] = lStationList.get(numberStations + stationMediaUrlIndex);
                    }
                    Log.d("MediaURL[x][y] : ", mediaURL[x][y]);
                    EPGURL[x][y] = "";
                    try {
                        // A station row with only three fields keeps an empty EPG URL.
                        EPGURL[x][y] = rowArrayStations[2];
                    } catch (Exception e) {
                    }
                    // [3] place to record parameters of video stream
                    // [0] -  URL or web
                    // [1] -  0=web video playing, 1=normal video playing
                    videoURL[x][y] = "";
                    webVideoURL[x][y] = "";
                    String videoProperties 	= "";
                    String[] videoPropertiesAr = null;
                    try {
                        // Field 3 is "URL*1" for normal video, or "URL*" followed by another value
                        // for web video. If the field is missing, videoProperties stays empty, the
                        // later steps throw and are caught, and both video URLs stay "".
                        videoProperties = rowArrayStations[3];
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                    try {

                        videoPropertiesAr = videoProperties.split("\\*");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                    try {

                        if (videoPropertiesAr[1].equals("1")){
                            videoURL[x][y] = videoPropertiesAr[0];
                        } else {
                            webVideoURL[x][y] = videoPropertiesAr[0];
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        // A video field without a second part is a web video URL as it stands.
                        if (videoPropertiesAr.length < 2) webVideoURL[x][y] = rowArrayStations[3];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.d("WebVideoURL[x][y] ", " " + x + " " + y + " " + stations[x][y] + " " + webVideoURL[x][y] + " " + webVideoURL[x][y]);
                    Log.d("Stations[x][y] ", " " + x + " " + y + " " + stations[x][y] + " " + mediaURL[x][y] + " " + mediaURL[x][y]);
                    Log.d("Stations[x][y] ", " " + x + " " + y + " " + stations[x][y] + " " + mediaURLLabel[x][y] + " " + mediaURLIsPlaylist[x][y]);
                }
            }
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught. The arrays are then not stored on radio.
            e.printStackTrace();
            Toast.makeText(context, "No Internet Connection!!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored only after every station has been parsed.
        radio.setSations(stations);
        radio.setMediaURL(mediaURL);
        radio.setMediaURL_2(mediaURL_2);
        radio.setEPGURL(EPGURL);
        radio.setVideoURL(videoURL);
        radio.setWebVideoURL(webVideoURL);


        // Boolean values of favouriteStation for each station
        boolFavourite = new Boolean[radio.getStations().length][];

        for (int x = 0; x < radio.getStations().length; x++) {
            boolFavourite[x] = new Boolean[radio.getStations()[x].length];
            for (int y = 0; y < radio.getStations()[x].length; y++) {
                boolFavourite[x][y] = false;
                Log.d("TAG fav", " " + x + " " + y + boolFavourite[x][y]);
            }
        }
        radio.setBoolFavourite(boolFavourite);



        Log.d(TAG, "3xx. ChannelList reset current station.............. ");

    }

    /**
     * Runs after all three lists are processed. It lets the user skip and either continues at once
     * or shows the interstitial, whose close callback continues the flow.
     */
    void processDownloadResult() {

        btnSkip.setVisibility(View.VISIBLE);
        if (AppSettings.getSwitchOffInterstitial(context).equals("switch_off_interstitial")) {
            checkAndStartRadioActivity();
        }
        else {
            adNetwork.addInterstitial();
        }

        if (this.mToast != null)
        {
            this.mToast.cancel();
        }



    } //  processDownloadResult() end


    /**
     * Returns false as soon as a foreground process lists this package. It returns true when none
     * does, including when no process is foreground.
     */
    public static boolean isBackgroundRunning(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    Log.d("Class Name(): ", activeProcess);
                    if (activeProcess.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }




    @Override
    protected void onStart() {
        super.onStart();  // Always call the superclass method first
        // The activity is about to become visible.
        Log.d("Activity A", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
        // The activity has become visible (it is now "resumed").
        Log.d("Activity A", "onResume");
        // Stores the current version code on each resume, so the next onCreate reads it as
        // savedVersionCode.
        AppSettings.setSavedVersionCode(context, Integer.toString(versionCode));
    }

    @Override
    protected void onPause() {
        super.onPause();  // Always call the superclass method first

        // The activity is no longer focused.
        Log.d("Activity A", "onPause");
    }


    @Override
    protected void onStop() {
        super.onStop();  // Always call the superclass method first

        // The activity is no longer visible (it is now "stopped")
        Log.d("Activity A", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();  // Always call the superclass method first

        // The activity is about to be destroyed.
        Log.d(TAG,"ondestroy AppSettings" + AppSettings.getCurrentProvider(getApplicationContext()));
        Log.d("Activity A", "onDestroy");

    }
}
