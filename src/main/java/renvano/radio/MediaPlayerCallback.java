/*
 * Single-method callback that delivers a text message to its implementer.
 */
package renvano.radio;

public interface MediaPlayerCallback {
    void onMediaPlayerManagerUpdate ( String message );
}
