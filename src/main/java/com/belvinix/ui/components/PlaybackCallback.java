/*
 * Listener with two no-argument hooks, one for start and one for stop.
 */
package com.belvinix.ui.components;

public interface PlaybackCallback {
    void onStart();
    void onStop();
}
