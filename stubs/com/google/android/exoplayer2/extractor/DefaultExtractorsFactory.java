// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {}
