package com.belvinix.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.belvinix.ImageReceiver;
import com.belvinix.MessageObject;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.ui.frame.BaseFragment;

/**
 * The full-screen photo viewer. Lists hide the tile of the photo it shows, so that the photo
 * seems to move from the tile into the viewer. Only that query is here: opening the viewer
 * belongs to the albums and feed screens, and until it opens nothing is hidden.
 */
public class PhotoViewer {

    private static volatile PhotoViewer instance;

    private FileLocationBase shownFile;
    private Activity parentActivity;
    private BaseFragment parentFragment;
    private ThumbProvider thumbProvider;

    /**
     * Where the tile of the shown photo is on screen, and what it shows.
     */
    public static class ThumbInfo {
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        public Bitmap thumb;
        public int radius;
        public int size;
    }

    /**
     * Gives the viewer the tile of a photo it shows.
     */
    public static class ThumbProvider {
        public ThumbInfo getThumbInfo(MessageObject messageObject, FileLocationBase fileLocation, int index) {
            return null;
        }
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public void setParentFragment(BaseFragment fragment) {
        parentFragment = fragment;
    }

    /**
     * Shows the photo of the file location; its tile is hidden while it is shown. The
     * full-screen view itself belongs to the albums and photos screens.
     */
    public void openPhoto(FileLocationBase fileLocation, int index, int type, ThumbProvider provider) {
        shownFile = fileLocation;
        thumbProvider = provider;
    }

    public static PhotoViewer getInstance() {
        PhotoViewer localInstance = instance;
        if (localInstance == null) {
            synchronized (PhotoViewer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PhotoViewer();
                }
            }
        }
        return localInstance;
    }

    public boolean isFileHidden(FileLocationBase file) {
        return file != null && shownFile != null && file.volumeId == shownFile.volumeId && file.localId == shownFile.localId;
    }
}
