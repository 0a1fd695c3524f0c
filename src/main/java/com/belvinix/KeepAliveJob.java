/*
 * Offers the two hooks that NetworkManager calls, and both of them do nothing.
 */
package com.belvinix;

/**
 * Called by NetworkManager when it schedules the keep-alive and when an update arrives. Nothing
 * more is needed here: NetworkManager's own 1 s keep-alive task, which drains pending requests on
 * the network queue, does the work.
 */
public class KeepAliveJob {

    public static void schedule() {
    }

    public static void onUpdateReceived() {
    }
}
