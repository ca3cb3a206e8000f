package renvano.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's exit and retry dialogs, and the ad calls of the splash and the station list. The ads
 * are a plain stand-in, since no ad SDK is served here: no banner is added, and an interstitial
 * closes at once, so onInterstitialClosed runs straight away.
 */
public class AdNetwork {

    /** Set by the retry dialog's Retry button; read by onExitDialogClosed. */
    public boolean isRetry = false;
    private AdClosedListener adClosedListener;
    private Activity activity;
    private Context context;
    private AlertDialog exitDialog;

    public AdNetwork(AdClosedListener adClosedListener) {
        this.adClosedListener = adClosedListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Exit ends through onExitDialogClosed; Cancel only closes the dialog. */
    public void addExitDialog() {
        exitDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.value_exit_message)
                .setPositiveButton(R.string.value_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        closeExitDialog(false);
                    }
                })
                .setNegativeButton(R.string.value_cancel, null)
                .create();
    }

    /** Retry and Exit both end through onExitDialogClosed, Retry with isRetry set. */
    public void addRetryDialog() {
        exitDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.value_retry_message)
                .setCancelable(false)
                .setPositiveButton(R.string.value_retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        closeExitDialog(true);
                    }
                })
                .setNegativeButton(R.string.value_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        closeExitDialog(false);
                    }
                })
                .create();
    }

    /** Shows the dialog built last, unless it is already showing. */
    public void showExitDialog() {
        if (exitDialog != null && !exitDialog.isShowing() && !activity.isFinishing()) {
            exitDialog.show();
        }
    }

    private void closeExitDialog(boolean retry) {
        isRetry = retry;
        exitDialog.dismiss();
        if (adClosedListener != null) {
            adClosedListener.onExitDialogClosed();
        }
    }

    /** Stand-in: no interstitial is shown, so it counts as closed at once. */
    public void addInterstitial() {
        if (adClosedListener != null) {
            adClosedListener.onInterstitialClosed();
        }
    }

    /** Stand-in: no banner is added. */
    public void addBanner_SplashActivity() {
    }

    /** Stand-in: no banner is added. */
    public void addAdmobBanner320_100Bottom() {
    }
}
