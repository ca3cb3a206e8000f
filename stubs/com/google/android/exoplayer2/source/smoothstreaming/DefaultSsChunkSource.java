// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

/** SmoothStreaming chunk source; only its factory is used. */
public final class DefaultSsChunkSource {
    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {}
    }
}
