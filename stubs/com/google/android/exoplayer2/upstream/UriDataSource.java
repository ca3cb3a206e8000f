// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/** Reads http(s) Uris with HttpURLConnection and, if allowFile, file: Uris; close() may be called from another thread. */
public final class UriDataSource implements DataSource {
    private final String userAgent;
    private final Map<String, String> requestProperties;
    private final boolean allowFile;
    private volatile HttpURLConnection connection;
    private volatile InputStream stream;

    public UriDataSource(String userAgent, Map<String, String> requestProperties, boolean allowFile) {
        this.userAgent = userAgent;
        this.requestProperties = requestProperties;
        this.allowFile = allowFile;
    }

    @Override
    public long open(Uri uri) throws IOException {
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme().toLowerCase(Locale.ROOT);
        if (allowFile && scheme.equals("file")) {
            File file = new File(uri.getPath());
            stream = new FileInputStream(file);
            return file.length();
        }
        // Any other scheme, content: and asset: included, fails here, whereas ExoPlayer's
        // DefaultDataSource, which its DefaultDataSourceFactory creates, also reads content: and
        // asset: Uris.
        if (!scheme.equals("http") && !scheme.equals("https")) throw new IOException("Unsupported Uri: " + uri);
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection = c;
        c.setConnectTimeout(8000);
        c.setReadTimeout(8000);
        if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
        requestProperties.forEach(c::setRequestProperty);
        int code = c.getResponseCode();
        if (code < 200 || code > 299) throw new IOException("Response code " + code + " for " + uri);
        stream = c.getInputStream();
        return c.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        InputStream in = stream;
        if (in == null) throw new IOException("Not open");
        return in.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        HttpURLConnection c = connection;
        InputStream in = stream;
        connection = null;
        stream = null;
        if (c != null) c.disconnect();
        if (in != null) in.close();
    }
}
