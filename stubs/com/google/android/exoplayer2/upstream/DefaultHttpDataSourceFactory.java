// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

/** Creates data sources reading http(s) Uris only, sending the default request properties. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final RequestProperties defaultRequestProperties = new RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    @Override
    public DataSource createDataSource() {
        return new UriDataSource(userAgent, defaultRequestProperties.getSnapshot(), false);
    }

    public static final class RequestProperties {
        private final Map<String, String> map = new HashMap<>();

        public synchronized void set(String name, String value) { map.put(name, value); }

        public synchronized Map<String, String> getSnapshot() { return new HashMap<>(map); }
    }
}
