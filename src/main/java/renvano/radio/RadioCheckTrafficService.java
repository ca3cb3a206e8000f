/*
 * Watches the device's total transmitted traffic and reports a long quiet spell through a local
 * broadcast. Each start command launches a sampling thread, unless one is still running. The
 * thread measures transmitted kilobits over two-second windows. After eleven quiet windows in a
 * row, it sends "MediaPlayer_STATUS_Broadcast" with status "MediaPlayer_NoResponse" and ends.
 * onDestroy sets a volatile flag, and the loop checks it before each window.
 */
package renvano.radio;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RadioCheckTrafficService extends Service{
    /**
     * Volatile because onDestroy writes it on the service's thread while the sampling thread reads
     * it.
     */
    volatile Boolean isStopped = false;
    private static final String TAG = RadioCheckTrafficService.class.getSimpleName();
    long txKbytes1, txKbytes2;
    long speed;
    int startId;
    checkTraffic ct;


    @Override
    public void onCreate() {
        super.onCreate();
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.startId = startId;
        Log.i(TAG, "Service onStartCommand " + startId);

        // One sampling thread at a time, since it keeps its samples in the fields above; a start
        // after it has ended launches a new one.
        if (ct == null || !ct.isAlive()) {
            ct = new checkTraffic();
            ct.start();
        }
        return Service.START_NOT_STICKY; // not restart if the system kill the service
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStopped = true;
        Log.i(TAG, "Service onDestroy " + startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class checkTraffic extends Thread {

        public checkTraffic() {
        }

        @Override
        public synchronized void run() {
            int cycle = 0;
            while (!isStopped) {
                cycle++;
                // Converts bytes to kilobits: 256,000 bytes gives 256000*8/1024 = 2000.
                txKbytes1 = TrafficStats.getTotalTxBytes()*8/1024;
                try {
                    sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                txKbytes2 = TrafficStats.getTotalTxBytes()*8/1024;
                speed = txKbytes2 - txKbytes1;
                // A window counts as active only above 1 kilobit, that is more than about 128
                // bytes in two seconds, and then the quiet count restarts.
                if(speed>1L ) {
                    cycle = 0;
                }
                // Only more than 10 consecutive quiet windows trigger the report, which is about
                // 22 seconds of silence.
                if(cycle>10) {
                    // no traffic for too long: send broadcast
                    Intent intent = new Intent("MediaPlayer_STATUS_Broadcast");
                    // add data
                    intent.putExtra("MediaPlayer_STATUS", "MediaPlayer_NoResponse");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    // Ends the thread after a single report; no further report comes until a later
                    // start launches a new thread.
                    break;
                }
            Log.i(TAG, ""+startId+" "+cycle+" "+ speed+" "+txKbytes1+" "+txKbytes2);
            }
        }
    }
}
