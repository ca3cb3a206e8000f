/*
 * Downloads the text at a requested URL on the IntentService worker thread and returns it to the
 * caller. The intent must carry the URL under "url" and a PendingIntent under "pending_result".
 * The body is fetched with an Apache HttpClient GET, read into one string, and logged. It is then
 * sent back as the "strResult" extra with result code 0. If the request throws, strResult is null;
 * if the entity has no content stream, it is "Did not work!".
 */
package renvano.radio;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RadioDownloadEPGService extends IntentService {

    private static final String TAG = RadioDownloadEPGService.class.getSimpleName();
    public static final int RESULT_CODE = 0;
    public static final String URL_EXTRA = "url";
    public static final String PENDING_RESULT_EXTRA = "pending_result";

    /**
     * The name passed to the superclass names the worker thread.
     */
    public RadioDownloadEPGService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Read before the download so the reply can be sent whatever happens to the request.
        PendingIntent reply = intent.getParcelableExtra(PENDING_RESULT_EXTRA);
        InputStream inputStream = null;
        String stringResult = null;
        Log.i(TAG, "URL " + intent.getStringExtra(URL_EXTRA));
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse;
            // make GET request to the given URL
            httpResponse = httpclient.execute(new HttpGet(intent.getStringExtra(URL_EXTRA)));
            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // convert inputstream to string
            if (inputStream != null)
                stringResult = convertInputStreamToString(inputStream);
            else
                stringResult = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        } finally {
            // Closes the response's connection too, whether or not the body was read.
            httpclient.getConnectionManager().shutdown();
        }

        try {

            Intent result = new Intent();
            result.putExtra("strResult", stringResult);
            // Sends the result intent through the caller's PendingIntent, which fills its extras
            // into the caller's own intent.
            reply.send(this, RESULT_CODE, result);

        } catch (PendingIntent.CanceledException exc) {
            Log.i(TAG, "reply cancelled", exc);
        }
    }

    /**
     * readLine strips line terminators, so lines are joined with nothing between them; a
     * multi-line body comes back as one line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        Log.i(TAG, result);
        // log the result in chunks of at most 1024 characters
        int startDesc =0;
        int maxJsonLenght = 1024;
        int length = result.length();
        // Logs in slices of 1024 characters: a 2500-character result gives 0-1024, 1024-2048 and
        // 2048-2500. An empty result logs nothing.
        while (startDesc<length) {
            if(startDesc+maxJsonLenght<length)
                Log.d("JSON OUTPUT", result.substring(startDesc,startDesc+maxJsonLenght));
            else
                Log.d("JSON OUTPUT", result.substring(startDesc,length));
            startDesc = startDesc + maxJsonLenght;

        }
        return result;
    }


}
