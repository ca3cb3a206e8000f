// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import java.io.IOException;

/** Reads bytes from a Uri: open() returns the length or -1 if unknown, read() returns -1 at end of input. */
public interface DataSource {
    long open(Uri uri) throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
