// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import com.google.android.exoplayer2.upstream.DataSource;

/** Media to be played: a Uri read through a DataSource.Factory. */
public interface MediaSource {
    Uri getUri();
    DataSource.Factory getDataSourceFactory();

    interface EventListener {}

    abstract class Base implements MediaSource {
        private final Uri uri;
        private final DataSource.Factory dataSourceFactory;

        protected Base(Uri uri, DataSource.Factory dataSourceFactory) {
            this.uri = uri;
            this.dataSourceFactory = dataSourceFactory;
        }

        @Override public Uri getUri() { return uri; }

        @Override public DataSource.Factory getDataSourceFactory() { return dataSourceFactory; }
    }
}
