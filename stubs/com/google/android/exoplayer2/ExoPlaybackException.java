// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2;

import java.io.IOException;

/** A playback failure, tagged with the component that caused it. */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) { return new ExoPlaybackException(TYPE_SOURCE, cause); }

    public static ExoPlaybackException createForRenderer(Exception cause) { return new ExoPlaybackException(TYPE_RENDERER, cause); }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) { return new ExoPlaybackException(TYPE_UNEXPECTED, cause); }

    public IOException getSourceException() { return (IOException) causeOf(TYPE_SOURCE); }

    public Exception getRendererException() { return (Exception) causeOf(TYPE_RENDERER); }

    public RuntimeException getUnexpectedException() { return (RuntimeException) causeOf(TYPE_UNEXPECTED); }

    private Throwable causeOf(int expected) {
        if (type != expected) throw new IllegalStateException("type is " + type);
        return getCause();
    }
}
