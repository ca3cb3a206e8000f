/*
 * Holds static references to up to four activities so any code can close them together. close()
 * finishes each non-null one and nulls its field, so a second call does nothing.
 */
package renvano.radio;

import android.app.Activity;

public class App {
	public static Activity mainActivity = null;
	public static Activity startActivity = null;
	public static Activity radioActivity = null;
	public static Activity exitActivity = null;
	
	/**
	 * Each reference is cleared after finish() so the static field no longer holds the finished
	 * activity, and a repeated call skips it.
	 */
	public static void close(){
		if(mainActivity!=null){
			mainActivity.finish();
			mainActivity = null;
		}
		if(startActivity!=null){
			startActivity.finish();
			startActivity =  null;
		}
		if(radioActivity!=null){
			radioActivity.finish();
			radioActivity = null;
		}
		if(exitActivity!=null){
			exitActivity.finish();
			exitActivity = null;
		}
	}
	
	
}
