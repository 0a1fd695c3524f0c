/*
 * Holds a singleton whose stop() does nothing at a change of account, plus PhotoEntry, a plain
 * record of one photo or video on the device. PhotoEntry is filled entirely through its
 * constructor except imagePath, which stays null until it is set from outside.
 */
package com.belvinix;

/**
 * Location sharing, which SessionManager stops at a change of account. Nothing in the app starts
 * it yet, so there is nothing for stop to end.
 */
public class LocationController {

    private static volatile LocationController instance;

    /**
     * Lazily created with double-checked locking on the volatile instance field.
     */
    public static LocationController getInstance() {
        LocationController localInstance = instance;
        if (localInstance == null) {
            synchronized (LocationController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new LocationController();
                }
            }
        }
        return localInstance;
    }

    public void stop() {
    }

    /**
     * A photo on the device offered for picking: its file (path) and, once edited in the viewer,
     * the edited copy (imagePath).
     */
    public static class PhotoEntry {
        public int bucketId;
        public int imageId;
        public long dateTaken;
        public String path;
        /**
         * The constructor does not set this, so null means the photo has not been edited.
         */
        public String imagePath;
        public int orientation;
        public int width;
        public int height;
        public long size;
        public boolean isVideo;

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, int width, int height, long size, boolean isVideo) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
            this.width = width;
            this.height = height;
            this.size = size;
            this.isVideo = isVideo;
        }
    }
}
