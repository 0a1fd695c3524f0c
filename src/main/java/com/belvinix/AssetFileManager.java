package com.belvinix;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.Document;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.InputFileSmall;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.SaveFilePartRequest;
import com.belvinix.schema.TlStream;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Where the app keeps its files, which photo size to show, and the upload of a file to the
 * backend. Files are looked for on this device only, in the app's cache and files directories:
 * fetching them from the backend is not written yet, so a file that is not there is reported as
 * not found.
 */
public class AssetFileManager {

    private static volatile AssetFileManager instance;

    private static final int UPLOAD_PART_SIZE = 32 * 1024;

    public static AssetFileManager getInstance() {
        AssetFileManager localInstance = instance;
        if (localInstance == null) {
            synchronized (AssetFileManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AssetFileManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * The directory files of a kind are kept in. Every caller asks for kind 4, the cache:
     * recordings, photos being uploaded and files loaded for views.
     */
    public static File getDirectory(int type) {
        return ApplicationLoader.applicationContext.getCacheDir();
    }

    /**
     * Same as getDirectory.
     */
    public static File getMediaDirectory(int type) {
        return getDirectory(type);
    }

    /**
     * The name a document's file is kept under, "<dcId>_<id>"; null for no document.
     */
    public static String getFileKey(Document document) {
        if (document == null) {
            return null;
        }
        return document.dcId + "_" + document.id;
    }

    /**
     * Where a document's file is kept: in the cache directory, or else in the files directory.
     */
    public static File getFile(Document document, boolean cache) {
        return new File(cache ? getDirectory(4) : ApplicationLoader.getFilesDirectory(), getFileKey(document));
    }

    /**
     * Looks for a document's file and tells ImageLoader's observers of its key, on the UI thread,
     * whether it is there.
     */
    public void loadFile(Document document, boolean force, int cacheType) {
        String key = getFileKey(document);
        boolean found = getFile(document, cacheType != 0).exists();
        AndroidUtilities.runOnUIThread(() -> {
            if (found) {
                ImageLoader.getInstance().fileDidLoad(key);
            } else {
                ImageLoader.getInstance().fileDidFailLoad(key);
            }
        });
    }

    /**
     * Nothing is ever being fetched (see the class comment).
     */
    public boolean isLoadingFile(String key) {
        return false;
    }

    /**
     * Sends the file at path to the server in parts (upload.saveFilePart), one after the other,
     * then posts fileDidUpload with the path and the InputFile that names the upload; an unreadable
     * file or a refused part posts fileDidFailUpload with the path. Both on the UI thread.
     */
    public void uploadFile(String path, boolean photo) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            FileLog.error("AssetFileManager", e);
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidFailUpload, path));
            return;
        }
        uploadPart(path, data, Utilities.random.nextLong(), 0);
    }

    private void uploadPart(String path, byte[] data, long fileId, int part) {
        int parts = (data.length + UPLOAD_PART_SIZE - 1) / UPLOAD_PART_SIZE;
        if (part == parts) {
            InputFileSmall file = new InputFileSmall();
            file.id = fileId;
            file.parts = parts;
            file.name = new File(path).getName();
            file.md5Checksum = "";
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidUpload, path, file));
            return;
        }
        int offset = part * UPLOAD_PART_SIZE;
        int length = Math.min(UPLOAD_PART_SIZE, data.length - offset);
        SaveFilePartRequest request = new SaveFilePartRequest();
        request.fileId = fileId;
        request.part = part;
        request.bytes = new TlStream(length);
        request.bytes.writeRaw(data, offset, length);
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidFailUpload, path));
                return;
            }
            uploadPart(path, data, fileId, part + 1);
        });
    }

    /**
     * The name the file of a photo size or of a file location is kept under,
     * "<volumeId>_<localId>.jpg" (as ImagePickerHelper names the photos it saves); "" for anything
     * else.
     */
    public static String getAttachFileName(Object attach) {
        if (attach instanceof PhotoSize) {
            attach = ((PhotoSize) attach).location;
        }
        if (attach instanceof FileLocationBase) {
            FileLocationBase location = (FileLocationBase) attach;
            return location.volumeId + "_" + location.localId + ".jpg";
        }
        return "";
    }

    /**
     * Where the file of a photo size is kept: in the cache directory, or else in the files
     * directory.
     */
    public static File getAttachFile(Object attach, boolean cache) {
        return new File(cache ? getDirectory(4) : ApplicationLoader.getFilesDirectory(), getAttachFileName(attach));
    }

    public static File getPathToAttach(Object attach) {
        return getAttachFile(attach, false);
    }

    /**
     * The size whose longer side is closest to side, the first of equally close ones. With atLeast
     * only sizes whose longer side reaches side count. null when no size counts.
     */
    public static PhotoSize findPhotoSize(List<PhotoSize> sizes, int side, boolean atLeast) {
        if (sizes == null) {
            return null;
        }
        PhotoSize closest = null;
        int closestDistance = 0;
        for (PhotoSize size : sizes) {
            if (size == null) {
                continue;
            }
            int longerSide = Math.max(size.width, size.height);
            if (atLeast && longerSide < side) {
                continue;
            }
            int distance = Math.abs(longerSide - side);
            if (closest == null || distance < closestDistance) {
                closest = size;
                closestDistance = distance;
            }
        }
        return closest;
    }

    public static PhotoSize findPhotoSize(List<PhotoSize> sizes, int side) {
        return findPhotoSize(sizes, side, false);
    }

    /**
     * Same as findPhotoSize(sizes, side).
     */
    public static PhotoSize getClosestPhotoSize(List<PhotoSize> sizes, int side) {
        return findPhotoSize(sizes, side, false);
    }

    /**
     * Same as findPhotoSize(sizes, side).
     */
    public static PhotoSize getClosestPhotoSizeWithSize(List<PhotoSize> sizes, int side) {
        return findPhotoSize(sizes, side, false);
    }

    /**
     * Same as findPhotoSize(sizes, side).
     */
    public static PhotoSize pickSize(List<PhotoSize> sizes, int side) {
        return findPhotoSize(sizes, side, false);
    }
}
