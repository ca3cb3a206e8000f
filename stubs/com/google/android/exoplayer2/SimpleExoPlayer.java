// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Reads the source on a worker thread and discards the bytes (no decoding or audio); events go to the creating looper. */
public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean released;
    private volatile boolean playWhenReady;
    private volatile int playbackState = STATE_IDLE;
    private volatile Loader loader;

    /**
     * Both arguments are ignored, whereas the real player builds its renderers and track selection
     * from them.
     */
    public SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) { listeners.addIfAbsent(listener); }

    public void removeListener(EventListener listener) { listeners.remove(listener); }

    public int getPlaybackState() { return playbackState; }

    /**
     * The real player tells listeners at once whenever the flag changes. This stub posts the
     * event, and sends none while idle or before prepare.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        int state = playbackState;
        if (loader != null && state != STATE_IDLE) post(loader, l -> l.onPlayerStateChanged(playWhenReady, state));
    }

    public void prepare(MediaSource mediaSource) {
        if (released) throw new IllegalStateException("Player is released");
        if (loader != null) loader.cancel();
        Loader owner = new Loader(mediaSource);
        loader = owner;
        post(owner, l -> l.onLoadingChanged(true));
        postState(owner, STATE_BUFFERING, null);
        Thread thread = new Thread(owner, "ExoPlayer:Loader");
        thread.setDaemon(true);
        thread.start();
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        if (loader != null) loader.cancel();
        playbackState = STATE_IDLE;
    }

    /**
     * Returns bytes read, where the real player returns a media position in milliseconds.
     */
    public long getBufferedPosition() {
        Loader owner = loader;
        return owner == null ? 0 : owner.bytesRead;
    }

    /**
     * Bytes read over the opened length. An unknown length (-1) gives 0, whereas the real player
     * measures against the media duration.
     */
    public int getBufferedPercentage() {
        Loader owner = loader;
        return owner == null || owner.length <= 0 ? 0 : (int) Math.min(100, owner.bytesRead * 100 / owner.length);
    }

    private void post(Loader owner, Consumer<EventListener> event) {
        post(owner, () -> dispatch(owner, event));
    }

    private void postState(Loader owner, int state, ExoPlaybackException error) {
        post(owner, () -> {
            playbackState = state;
            if (error != null) dispatch(owner, l -> l.onPlayerError(error));
            dispatch(owner, l -> l.onPlayerStateChanged(playWhenReady, state));
        });
    }

    // Runs body on the looper unless the player was released or re-prepared meanwhile.
    private void post(Loader owner, Runnable body) {
        handler.post(() -> {
            if (!released && loader == owner) body.run();
        });
    }

    private void dispatch(Loader owner, Consumer<EventListener> event) {
        for (EventListener listener : listeners) {
            if (released || loader != owner) return;
            event.accept(listener);
        }
    }

    private final class Loader implements Runnable {
        final MediaSource source;
        volatile boolean canceled;
        volatile DataSource dataSource;
        volatile long bytesRead;
        volatile long length = -1;

        Loader(MediaSource source) { this.source = source; }

        // Sets the flag, then closes on another thread so that the caller never blocks on the network.
        void cancel() {
            canceled = true;
            DataSource ds = dataSource;
            if (ds == null) return;
            Thread closer = new Thread(() -> closeQuietly(ds), "ExoPlayer:Close");
            closer.setDaemon(true);
            closer.start();
        }

        @Override
        public void run() {
            DataSource ds = null;
            try {
                ds = source.getDataSourceFactory().createDataSource();
                dataSource = ds;
                if (canceled) return;
                length = ds.open(source.getUri());
                byte[] buffer = new byte[16 * 1024];
                int n;
                while (!canceled && (n = ds.read(buffer, 0, buffer.length)) != -1) {
                    if (bytesRead == 0 && n > 0) postState(this, STATE_READY, null);
                    bytesRead += n;
                }
                if (canceled) return;
                post(this, l -> l.onLoadingChanged(false));
                postState(this, STATE_ENDED, null);
            } catch (IOException e) {
                if (!canceled) postState(this, STATE_IDLE, ExoPlaybackException.createForSource(e));
            } catch (RuntimeException e) {
                if (!canceled) postState(this, STATE_IDLE, ExoPlaybackException.createForUnexpected(e));
            } finally {
                if (ds != null) closeQuietly(ds);
            }
        }
    }

    private static void closeQuietly(DataSource ds) {
        try {
            ds.close();
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
