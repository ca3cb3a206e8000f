/*
 * Fetches one URL on a background thread and passes its lines, or null, to an
 * AsyncResponseHTTPDownload delegate. The caller sets the URL with setURL before execute;
 * doInBackground reads it and builds the list, and onPostExecute hands the result to the delegate.
 */
package renvano.radio;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a text file in the background and hands its lines, read as UTF-8, to the delegate on
 * the main thread. An empty URL or any failure hands null, so the caller falls back to its saved
 * list.
 */
public class HTTPDownloadTask extends AsyncTask<Void, Void, ArrayList<String>> {

    private static final String TAG = HTTPDownloadTask.class.getSimpleName();
    private final AsyncResponseHTTPDownload delegate;
    private Context context;
    /**
     * Starts as "", so a task executed without setURL hands null rather than failing on the URL.
     */
    private String url = "";

    public HTTPDownloadTask(AsyncResponseHTTPDownload delegate) {
        this.delegate = delegate;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setURL(String url) {
        this.url = url;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200, such as 404 or 500, gives null rather than an empty list, so
                // an error page is never handed on as content.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "HTTP " + connection.getResponseCode() + " " + url);
                    return null;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                // An empty body gives an empty list, not null, so the caller can tell an empty
                // file from a failure.
                ArrayList<String> lines = new ArrayList<String>();
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                reader.close();
                return lines;
            } finally {
                // Runs on both returns inside the try, the null for a bad status and the list.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.d(TAG, "download failed " + url + " " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> lines) {
        // Runs on the main thread, so the delegate may touch views; a null here covers every
        // failure in doInBackground.
        delegate.processFinish(lines);
    }
}
