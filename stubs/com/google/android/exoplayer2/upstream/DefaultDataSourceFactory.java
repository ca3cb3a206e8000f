// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import java.util.Collections;

/** Creates data sources reading http(s) and file: Uris (the context and bandwidth meter are unused). */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new UriDataSource(userAgent, Collections.emptyMap(), true);
    }
}
