/*
 * Two no-argument hooks that report when an operation starts and when it stops.
 */
package com.belvinix.ui.components;

public interface RecordingCallback {
    void onStart();
    void onStop();
}
