// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.trackselection;

/** Default track selector; no tracks are selected in this stand-in. */
public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {}
}
