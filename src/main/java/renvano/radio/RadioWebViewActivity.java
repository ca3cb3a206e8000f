/*
 * Shows a station's web video page in a VideoEnabledWebView that can switch to full screen.
 * onCreate takes the Radio from the "radioObject" extra and picks the page from getWebVideoURL at
 * the current provider and station. It then wires a chrome client that toggles window fullscreen
 * flags and a WebViewClient that keeps every navigation inside the view. The activity finishes
 * itself whenever it stops, and finish clears and unloads the web view. The back button is
 * ignored.
 */
package renvano.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class RadioWebViewActivity extends Activity {
	private static final String TAG = RadioWebViewActivity.class
			.getSimpleName();
	private VideoEnabledWebView webView;
	Activity thisActivity = this;
	private VideoEnabledWebChromeClient webChromeClient;
	private SmoothProgressBar mGoogleNow;
	/**
	 * Per-instance counter, not shared across activities. It goes 0 to 1 on start and back to 0 on
	 * stop, so every onStop finishes this activity.
	 */
	int runningActivities = 0;
	Context context;
	Radio radio;
	AlertDialog alertDialogAdmob = null;
	Dialog dialogAdmob;

	@Override
	public void onStart() {
		super.onStart();
		if (runningActivities == 0)
			Log.i(TAG, " app goes to foreground");
		runningActivities++;
	}

	@Override
	public void onStop() {
		super.onStop();
		runningActivities--;
		if (runningActivities == 0) {
			Log.i(TAG, " app goes to background");
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to precede setContentView; calling it afterwards makes the framework
		// throw.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_video_enabled_webview);
		context = getApplicationContext();

		radio = (Radio) getIntent().getSerializableExtra("radioObject");
		addAdmobDialog();

		mGoogleNow = (SmoothProgressBar) findViewById(R.id.google_now);

		String url = radio.getWebVideoURL()[radio.getCurrentProvider()][radio
				.getCurrentStation()];

		webView = (VideoEnabledWebView) findViewById(R.id.webView);

		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);

		// onProgressChanged is overridden with an empty body, so page progress is not reported.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
					@Override
					public void onProgressChanged(WebView view, int progress) {
					}
				};

		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				// Entering full screen hides the status bar, keeps the screen on, and dims system
				// UI on ICE_CREAM_SANDWICH and later. Leaving clears both flags and restores
				// visible system UI.
				if (fullscreen) {
					WindowManager.LayoutParams attrs = getWindow()
							.getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow()
								.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				} else {
					WindowManager.LayoutParams attrs = getWindow()
							.getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}

				Log.i(TAG, "toggledFullscreen(boolean fullscreen) " + fullscreen);
			}
		});

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(new InsideWebViewClient());

		webView.loadUrl(url);
	}

	@Override
	public void finish() {
		// tell the webview to clear its caches
		try {
			webView.clearHistory();
		} catch (Exception eClearHistory) {
		}

		try {
			webView.clearCache(true);
		} catch (Exception eClearCache) {
		}

		// tell the webview to unload itself
		try {
			webView.loadUrl("");
		} catch (Exception eLoadUrl) {
		}

		// signal the garbage collection that this object can be
		// safely destroyed
		webView = null;
		super.finish();
	}

	/**
	 * Shows dialogAdmob, which is assigned only by addAdmobDialog1.
	 */
	void showAdmobDialog1() {
		dialogAdmob.show();
	}

	/**
	 * The OK button dismisses the dialog and finishes this activity, while btnAdmob only
	 * dismisses.
	 */
	void addAdmobDialog1() {
		dialogAdmob = new Dialog(this);
		dialogAdmob.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAdmob.setCanceledOnTouchOutside(true);
		Button btnOK = (Button) dialogAdmob.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogAdmob.dismiss();
				thisActivity.finish();
			}
		});
		Button btnAdmob = new Button(this);
		btnAdmob.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogAdmob.dismiss();
			}
		});
	}

	/**
	 * Called from onCreate and shown only through showAdmobDialog. The Cancel and Exit buttons
	 * only dismiss; the OK button, placed in the negative slot, finishes the activity.
	 */
	void addAdmobDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setNeutralButton(R.string.value_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.value_exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.value_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						thisActivity.finish();
					}
				});
		alertDialogAdmob = builder.create();
	}

	void showAdmobDialog() {
		alertDialogAdmob.show();
	}

	private class InsideWebViewClient extends WebViewClient {
		@SuppressWarnings("deprecation")
		@Override
		// Force links and redirects to open in the WebView instead of in a
		// browser
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading it here tells the WebView that the app has handled the
			// navigation.
			view.loadUrl(url);
			return true;
		}

		@Override
		// Notify the host application that a page has finished loading
		public void onPageFinished(WebView view, String url) {
			Log.i("onPageFinished", "onPageFinished");
		}

		@Override
		// Report web resource loading error to the user
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the failure description as a long toast; the page is not reloaded.
			Toast.makeText(getApplicationContext(),
					"Error in loading! " + description, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
    public void onBackPressed() {
        // Back navigation is disabled
    }

}
