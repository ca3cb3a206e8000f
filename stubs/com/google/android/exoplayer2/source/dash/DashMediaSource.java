// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/** DASH media; the player reads the manifest Uri. */
public final class DashMediaSource extends MediaSource.Base {
    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, MediaSource.EventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory);
    }
}
