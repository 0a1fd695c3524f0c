package com.belvinix;

import android.util.SparseArray;

import com.belvinix.schema.Message;

import java.io.File;

import java.util.List;

/**
 * Image work done ahead of the screens.
 */
public class BitmapUtils {

    private static volatile BitmapUtils instance;

    /**
     * The media directories by type, walked by AppController's keep-media cleanup (all but type 4,
     * the cache). The image layer puts each directory here as it makes it.
     */
    private final SparseArray<File> mediaPaths = new SparseArray<>();

    public static BitmapUtils getInstance() {
        BitmapUtils localInstance = instance;
        if (localInstance == null) {
            synchronized (BitmapUtils.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new BitmapUtils();
                }
            }
        }
        return localInstance;
    }

    /**
     * Nothing is fetched (see AssetFileManager), so there is no load to cancel and no progress.
     */
    public void cancelLoadingForImageReceiver(ImageReceiver receiver) {
    }

    public Float getFileProgress(String key) {
        return null;
    }

    public SparseArray<File> getMediaPaths() {
        return mediaPaths;
    }

    /**
     * Called with the messages a sync step brings in, before they are stored. The wire messages
     * carry no inline thumbnails, so there is nothing to cache ahead.
     */
    public static void prepareMessages(List<Message> messages) {
    }

    /**
     * Called with the top messages of the dialogs list; as for prepareMessages, nothing to cache.
     */
    public static void preload(List<Message> messages) {
    }
}
