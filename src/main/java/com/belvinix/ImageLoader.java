/*
 * Keeps, per file key, the listeners waiting for that file and passes load results on to them.
 * Listeners register with addObserver or addLoadingFileObserver, and fileDidLoad or
 * fileDidFailLoad call each listener registered under the key at that moment. The loader removes
 * nobody itself, so a listener stays registered until it calls removeObserver. The observers map
 * is a plain HashMap with no locking, and all calls are expected on the UI thread.
 * generateObserverTag hands out the tags that listeners return from getObserverTag.
 */
package com.belvinix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tells observers, by file key, when a file AssetFileManager was asked for is there or can't be
 * had. Observers are called on the UI thread and may remove themselves while being called.
 */
public class ImageLoader {

    /**
     * Views implement one of two sets of names. The loader calls onLoadComplete and onLoadFailed,
     * whose defaults pass on to onImageLoaded and onImageCancelled.
     */
    public interface ImageLoadListener {
        default void onLoadFailed(String key) {
            onImageCancelled(key);
        }

        default void onLoadComplete(String key) {
            onImageLoaded(key);
        }

        default void onLoadProgress(String key, float progress) {
        }

        default void onUploadProgress(String key, float progress) {
        }

        default void onImageCancelled(String key) {
        }

        default void onImageLoaded(String key) {
        }

        default void onProgress(String key, float progress) {
        }

        default void onDownloadIgnored(String key, float progress) {
        }

        int getObserverTag();
    }

    private static volatile ImageLoader instance;

    private final HashMap<String, ArrayList<ImageLoadListener>> observers = new HashMap<>();
    /**
     * The last tag handed out; it starts at 0, so the first tag is 1.
     */
    private int lastObserverTag;

    public static ImageLoader getInstance() {
        ImageLoader localInstance = instance;
        if (localInstance == null) {
            synchronized (ImageLoader.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ImageLoader();
                }
            }
        }
        return localInstance;
    }

    /**
     * A listener is kept once per key.
     */
    public void addObserver(String key, ImageLoadListener listener) {
        // A key's list is created on its first registration, so a key with no list simply has no
        // observers.
        ArrayList<ImageLoadListener> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removes the listener from every key it observes.
     */
    public void removeObserver(ImageLoadListener listener) {
        // Every key's list is walked because listeners are not indexed by key. Lists left empty
        // are removed through the iterator, so the map keeps no dead keys and no
        // ConcurrentModificationException arises.
        Iterator<ArrayList<ImageLoadListener>> iterator = observers.values().iterator();
        while (iterator.hasNext()) {
            ArrayList<ImageLoadListener> list = iterator.next();
            list.remove(listener);
            if (list.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Same as addObserver; the second argument is not used.
     */
    public void addLoadingFileObserver(String key, Object unused, ImageLoadListener listener) {
        addObserver(key, listener);
    }

    public void removeLoadingFileObserver(ImageLoadListener listener) {
        removeObserver(listener);
    }

    /**
     * Whether the message's media is fetched as soon as it is shown (DownloadController's mask).
     */
    public boolean isAutoDownload(MessageObject message) {
        // The message is not consulted; with the mask fixed at 0, this always returns false.
        return DownloadController.getInstance().getCurrentDownloadMask() != 0;
    }

    public int generateObserverTag() {
        // Pre-increment, so tags run 1, 2, 3 and so on.
        return ++lastObserverTag;
    }

    void fileDidLoad(String key) {
        // Listeners stay registered after completion. ImageReceiver removes itself inside
        // onLoadComplete, which the copy from observersOf permits.
        for (ImageLoadListener listener : observersOf(key)) {
            listener.onLoadComplete(key);
        }
    }

    void fileDidFailLoad(String key) {
        // Unless a listener overrides onLoadFailed, the call falls through to onImageCancelled.
        for (ImageLoadListener listener : observersOf(key)) {
            listener.onLoadFailed(key);
        }
    }

    // A copy, so listeners can remove themselves during the calls.
    private ArrayList<ImageLoadListener> observersOf(String key) {
        ArrayList<ImageLoadListener> list = observers.get(key);
        // An unknown key yields an empty list, so notifying a key that nobody watches does
        // nothing.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Drops the images kept in memory, at a change of account. The loader keeps none yet.
     */
    public void clearCache() {
    }
}
