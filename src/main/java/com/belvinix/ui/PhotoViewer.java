package com.belvinix.ui;

import com.belvinix.schema.FileLocationBase;

/**
 * The full-screen photo viewer. Lists hide the tile of the photo it shows, so that the photo
 * seems to move from the tile into the viewer. Only that query is here: opening the viewer
 * belongs to the albums and feed screens, and until it opens nothing is hidden.
 */
public class PhotoViewer {

    private static volatile PhotoViewer instance;

    private FileLocationBase shownFile;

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
