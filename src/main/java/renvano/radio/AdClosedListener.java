/*
 * Callback with two hooks: one when the exit dialog closes, one when an interstitial closes.
 */
package renvano.radio;

public interface AdClosedListener {
	public void onExitDialogClosed();
	public void onInterstitialClosed();
}
