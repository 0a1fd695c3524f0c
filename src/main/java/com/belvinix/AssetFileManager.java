/*
 * A singleton that handles the app's files. It maps documents and photo locations to file names in
 * the cache or files directory and reports presence to ImageLoader. It downloads a location's file
 * in sequential parts and uploads a file in sequential parts. Downloads keep their state in the
 * shared loadingKeys set and a per-download buffer, and every step after a reply runs on the UI
 * thread. Uploads chain each part from the previous part's reply and report through
 * NotificationCenter. findPhotoSize and its aliases choose a size by the distance of its longer
 * side from a target.
 */
package com.belvinix;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.Document;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.InputFileSmall;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.SaveFilePartRequest;
import com.belvinix.schema.TlStream;
import com.belvinix.schema.UploadFile;
import com.belvinix.schema.UploadFileRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Where the app keeps its files, and which photo size to show. Documents are looked for on this
 * device only, in the app's cache and files directories. The file of a location is fetched from
 * the backend (upload.getFile, part by part) when it is not on this device, and files are
 * uploaded to it (upload.saveFilePart).
 */
public class AssetFileManager {

    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile AssetFileManager instance;

    /** The bytes of one part of a download or an upload. */
    private static final int PART_SIZE = 32 * 1024;

    /** Keys of the location files being fetched; touched on the UI thread. */
    private final HashSet<String> loadingKeys = new HashSet<>();
    /**
     * Gives each upload a random id, which is sent with every one of its parts.
     */
    private final Random random = new Random();

    public static AssetFileManager getInstance() {
        // Reads the volatile once into a local variable, so the common path after creation takes
        // no lock.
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
        // For example, dcId 2 and id 12345 give "2_12345".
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
        // Existence is checked at once on the calling thread. Only the report is deferred.
        boolean found = getFile(document, cacheType != 0).exists();
        // Posted even when the file is found, so observers always hear on the UI thread and never
        // during this call.
        AndroidUtilities.runOnUIThread(() -> {
            if (found) {
                ImageLoader.getInstance().fileDidLoad(key);
            } else {
                ImageLoader.getInstance().fileDidFailLoad(key);
            }
        });
    }

    public boolean isLoadingFile(String key) {
        return loadingKeys.contains(key);
    }

    /**
     * Fetches the file of a location from the backend, unless it is on this device or already
     * being fetched, and keeps it under getAttachFile(location, cacheType != 0). ImageLoader's
     * observers of its name (getAttachFileName) are told on the UI thread when it is there, or
     * that it can't be had. Call on the UI thread.
     */
    public void loadFile(FileLocationBase location, int cacheType) {
        String key = getAttachFileName(location);
        File file = getAttachFile(location, cacheType != 0);
        // A file already on the device is reported as loaded, and no request is sent.
        if (file.exists()) {
            AndroidUtilities.runOnUIThread(() -> ImageLoader.getInstance().fileDidLoad(key));
            return;
        }
        // add returns false while a fetch for the key is running, so duplicate calls send nothing
        // more. Their observers are told by the running fetch.
        if (!loadingKeys.add(key)) {
            return;
        }
        // One buffer per fetch collects every part in memory until the last one arrives.
        loadPart(location, key, file, new ByteArrayOutputStream());
    }

    /**
     * Parts are asked for one after another; a part shorter than PART_SIZE is the last.
     */
    private void loadPart(FileLocationBase location, String key, File file, ByteArrayOutputStream data) {
        UploadFileRequest request = new UploadFileRequest();
        request.location = location;
        // The offset is the number of bytes received so far. For example, after two full parts it
        // is 65536.
        request.offset = data.size();
        request.limit = PART_SIZE;
        // The reply is handled on the UI thread, which keeps loadingKeys and the buffer confined
        // to that thread.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                // An error ends the fetch and clears its key, so a later loadFile starts again
                // from offset 0.
                loadingKeys.remove(key);
                ImageLoader.getInstance().fileDidFailLoad(key);
                return;
            }
            // The part's bytes are read from the reply's fileName field.
            byte[] part = ((UploadFile) response).fileName.toBytes();
            data.write(part, 0, part.length);
            // A full part means more may follow. For example, a file of exactly 64 KB takes three
            // requests, and the last returns 0 bytes.
            if (part.length == PART_SIZE) {
                loadPart(location, key, file, data);
                return;
            }
            // The key is cleared before the write, so the next loadFile can retry even if the
            // write fails.
            loadingKeys.remove(key);
            try (FileOutputStream out = new FileOutputStream(file)) {
                data.writeTo(out);
            } catch (Exception e) {
                FileLog.e(e);
                ImageLoader.getInstance().fileDidFailLoad(key);
                return;
            }
            ImageLoader.getInstance().fileDidLoad(key);
        }));
    }

    /**
     * Uploads the file at path to the backend part by part. fileDidUpload is posted with the path
     * and the InputFile that names the upload, or fileDidFailUpload with the path, on the UI thread.
     */
    public void uploadFile(String path, boolean photo) {
        byte[] data;
        try {
            // The whole file is read into memory before any part is sent. A read failure is
            // reported as a failed upload, and nothing is sent.
            data = Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            FileLog.e(e);
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidFailUpload, path));
            return;
        }
        InputFileSmall file = new InputFileSmall();
        file.id = random.nextLong();
        // The part count is rounded up. For example, 70000 bytes give (70000 + 32767) / 32768 = 3
        // parts. An empty file still counts as 1 part of 0 bytes.
        file.parts = Math.max(1, (data.length + PART_SIZE - 1) / PART_SIZE);
        file.name = new File(path).getName();
        file.md5Checksum = "";
        // Parts go strictly in order, and each part is sent only after the previous part's reply.
        uploadPart(path, data, file, 0);
    }

    private void uploadPart(String path, byte[] data, InputFileSmall file, int part) {
        // Reached after the last part's reply. The InputFileSmall posted with the path identifies
        // the uploaded file.
        if (part == file.parts) {
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidUpload, path, file));
            return;
        }
        int offset = part * PART_SIZE;
        // The last part carries the remainder. For example, part 2 of 70000 bytes starts at 65536
        // and is 4464 bytes long.
        int length = Math.min(PART_SIZE, data.length - offset);
        SaveFilePartRequest request = new SaveFilePartRequest();
        request.fileId = file.id;
        request.part = part;
        request.bytes = new TlStream(length);
        request.bytes.writeRaw(data, offset, length);
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            // The first error stops the chain. No retry is made, and the parts already sent are
            // not repeated.
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.fileDidFailUpload, path));
            } else {
                // The next part is sent from the reply callback, on whichever thread delivers it.
                uploadPart(path, data, file, part + 1);
            }
        });
    }

    /**
     * The name the file of a photo size or of a file location is kept under,
     * "<volumeId>_<localId>.jpg" (as ImagePickerHelper names the photos it saves); "" for anything
     * else.
     */
    public static String getAttachFileName(Object attach) {
        if (attach instanceof PhotoSize) {
            // A PhotoSize is reduced to its location, so a size and its location share one file
            // name.
            attach = ((PhotoSize) attach).location;
        }
        if (attach instanceof FileLocationBase) {
            FileLocationBase location = (FileLocationBase) attach;
            // For example, volumeId 7 and localId 3 give "7_3.jpg".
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
        // Always the files directory, never the cache.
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
        // Only read once closest has been set, so its starting value never decides anything.
        int closestDistance = 0;
        for (PhotoSize size : sizes) {
            if (size == null) {
                continue;
            }
            // Example with target side 900 and sizes 320x240, 800x600 and 1280x960: the distances
            // are 580, 100 and 380, so 800x600 is picked. With atLeast, only 1280x960 qualifies
            // and is picked.
            int longerSide = Math.max(size.width, size.height);
            if (atLeast && longerSide < side) {
                continue;
            }
            int distance = Math.abs(longerSide - side);
            // The strict comparison keeps the earlier of two sizes that are equally close.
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
