/*
 * A lazily built singleton holds the media directory map, and static helpers decode an image at
 * reduced size or rescale a bitmap and save it as a JPEG. loadBitmap reads the picture twice,
 * first for its bounds and then for its pixels, through the shared decode helper, which prefers a
 * file path over a content uri. scaleAndSaveImage builds a fresh PhotoSize with a random local
 * location, asks AssetFileManager for the file to write, and records the saved byte count. The
 * load, progress and message hooks return at once and keep no state.
 */
package com.belvinix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.SparseArray;

import com.belvinix.logging.FileLog;
import com.belvinix.schema.ContactLinkFull;
import com.belvinix.schema.Message;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.UpdateState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import java.util.List;

/**
 * Image work done ahead of the screens.
 */
public class BitmapUtils {

    /**
     * Read without the lock first; volatile makes sure a thread that sees a non-null value also
     * sees a fully built object.
     */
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
                // Double-checked locking: this second read inside the lock stops two racing
                // threads from each building an instance.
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

    /**
     * Decodes the picture at path, or else at uri, sampled down by a power of two towards
     * maxWidth x maxHeight (useMaxScale: until both sides fit; otherwise until one does). null
     * when it can't be read.
     */
    public static Bitmap loadBitmap(String path, Uri uri, float maxWidth, float maxHeight, boolean useMaxScale) {
        try {
            // First pass: with inJustDecodeBounds set, only outWidth and outHeight are filled and
            // no pixels are allocated.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(path, uri, bounds);
            float scaleW = bounds.outWidth / maxWidth;
            float scaleH = bounds.outHeight / maxHeight;
            // Example: a 4000x3000 picture with maxWidth and maxHeight 1000 gives scaleW 4 and
            // scaleH 3; useMaxScale takes 4, otherwise 3.
            float scale = useMaxScale ? Math.max(scaleW, scaleH) : Math.min(scaleW, scaleH);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // inSampleSize stays the largest power of two not above scale. For 4 it goes 1, 2, 4
            // and the result is 1000x750; for 3 it stops at 2 and gives 2000x1500. A scale below
            // 2, such as a picture smaller than the limits, leaves it at 1.
            while (options.inSampleSize * 2 <= scale) {
                options.inSampleSize *= 2;
            }
            // The second pass uses fresh options, so inJustDecodeBounds is off and the real pixels
            // are decoded.
            return decode(path, uri, options);
        } catch (Exception e) {
            // A failure in either pass is logged and turned into null rather than thrown.
            FileLog.error(e);
            return null;
        }
    }

    private static Bitmap decode(String path, Uri uri, BitmapFactory.Options options) throws Exception {
        // A non-null path always wins; uri is used only when path is null.
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        // A new stream is opened on every call, so the bounds pass and the pixel pass each read
        // the content from its start; try-with-resources closes it even when decoding throws.
        try (InputStream stream = ApplicationLoader.applicationContext.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream, null, options);
        }
    }

    /**
     * Scales the bitmap to fit maxWidth x maxHeight (no limit when they are not positive), but not
     * below minWidth x minHeight, and saves it as a JPEG of that quality in the cache directory
     * under "<volumeId>_<localId>.jpg", a new local location. Returns its size, or null when it
     * can't be saved. cache is where the server would keep it and changes nothing here.
     */
    public static PhotoSize scaleAndSaveImage(Bitmap bitmap, float maxWidth, float maxHeight, int quality, boolean cache, int minWidth, int minHeight) {
        if (bitmap == null) {
            return null;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // Zero-sized bitmaps are rejected before any division by width or height.
        if (width == 0 || height == 0) {
            return null;
        }
        // The larger ratio is taken so that both sides end within the limits. Example: 4000x3000
        // into 1280x1280 gives max(3.125, 2.34) = 3.125 and 1280x960. A scale below 1 enlarges the
        // picture.
        float scale = maxWidth > 0 && maxHeight > 0 ? Math.max(width / maxWidth, height / maxHeight) : 1;
        // When fitting would push a side under its minimum, the scale is recomputed from the
        // minimums. Example: 1000x100 into 800x800 with minimum 200x200 first gives 800x80, then
        // scale min(5, 0.5) = 0.5 and 2000x200, so the minimum wins over the maximum.
        if (minWidth > 0 && minHeight > 0 && (width / scale < minWidth || height / scale < minHeight)) {
            scale = Math.min(width / minWidth, height / minHeight);
        }
        // Truncation is floored at 1 pixel, so a very thin picture still yields a valid bitmap
        // size.
        int w = Math.max(1, (int) (width / scale));
        int h = Math.max(1, (int) (height / scale));
        try {
            Bitmap scaled = bitmap;
            // A scaled copy is made only when the size changes; otherwise the caller's bitmap is
            // compressed directly.
            if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.setScale(w / width, h / height);
                scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            UpdateState location = new UpdateState();
            // Integer.MIN_VALUE as volumeId, together with a random non-negative localId, makes
            // the new local location that names the file.
            location.volumeId = Integer.MIN_VALUE;
            location.localId = Utilities.random.nextInt(Integer.MAX_VALUE);
            PhotoSize size = new ContactLinkFull();
            // Sizes within 320x320 on both sides are typed "s", and anything larger "x".
            size.type = w <= 320 && h <= 320 ? "s" : "x";
            size.location = location;
            size.width = w;
            size.height = h;
            File file = AssetFileManager.getAttachFile(size, true);
            try (FileOutputStream stream = new FileOutputStream(file)) {
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            // The stream is closed by this point, so file.length() is the full JPEG size.
            size.fileSize = (int) file.length();
            // Only the intermediate copy is recycled; the bitmap passed in stays usable and is
            // still the caller's to free.
            if (scaled != bitmap) {
                scaled.recycle();
            }
            return size;
        } catch (Exception e) {
            FileLog.error(e);
            return null;
        }
    }
}
