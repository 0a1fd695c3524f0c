/*
 * Holds the automatic-download policy as a lazily created singleton that
 * ImageLoader.isAutoDownload asks for the current mask.
 */
package com.belvinix;

/**
 * Which media kinds are fetched as soon as their messages arrive.
 */
public class DownloadController {

    private static volatile DownloadController instance;

    public static DownloadController getInstance() {
        // Double-checked locking: the volatile field is read once into local, and the lock is
        // taken only while no instance exists yet.
        DownloadController local = instance;
        if (local == null) {
            synchronized (DownloadController.class) {
                local = instance;
                if (local == null) {
                    instance = local = new DownloadController();
                }
            }
        }
        return local;
    }

    /**
     * No setting turns automatic downloads on, so no kind is fetched ahead (mask 0).
     */
    public int getCurrentDownloadMask() {
        return 0;
    }
}
