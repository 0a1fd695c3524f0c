/*
 * Holds one image for a view and draws it into the rectangle set by setImageCoords: a decoded
 * bitmap, or a thumb drawable while no bitmap is held. setImage first tries the location's file on
 * disk. If that file is missing, the receiver registers with ImageLoader under the location's
 * attach file name, asks AssetFileManager to load it, and meanwhile decodes the thumb location if
 * one is given. onLoadComplete matches the finished key against the current location, decodes
 * again and redraws. Each setter first removes the receiver from ImageLoader so a load for an
 * earlier image stops reaching it, and each change invalidates the parent view.
 */
package com.belvinix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvinix.schema.FileLocationBase;

import java.io.File;

/**
 * One image drawn by a view at the coordinates it is given: the file of a location, or its thumb
 * while the file is not on this device. A location's file that is not on this device is fetched
 * from the backend (AssetFileManager) and shown when it is there; a drawable thumb is drawn in its
 * place meanwhile. The parent view is redrawn when an image is set.
 */
public class ImageReceiver implements ImageLoader.ImageLoadListener {

    /**
     * Told when the image of a receiver changes.
     */
    public interface ImageReceiverDelegate {
        void onReceiverUpdated(ImageReceiver receiver, boolean memory, boolean video);
    }

    private final View parentView;
    /**
     * Anti-aliasing and bitmap filtering smooth the scaled bitmap and the rounded edge; a shader
     * sits on this paint only for the span of one rounded draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw to hold the target rectangle, so draw allocates no RectF for it.
     */
    private final RectF drawRect = new RectF();
    /**
     * Decoded image; while it is null, draw falls back to thumbDrawable or draws nothing.
     */
    private Bitmap bitmap;
    /**
     * Location whose file is shown or awaited; onLoadComplete compares the loaded key with this
     * location's attach file name.
     */
    private FileLocationBase imageLocation;
    private int roundRadius;
    private int imageX;
    private int imageY;
    private int imageW;
    private int imageH;
    private boolean visible = true;
    private Drawable thumbDrawable;
    private int orientation;
    /**
     * Kept from setImage so the decode after a finished load uses the same cache path choice as
     * the first attempt.
     */
    private int cacheType;
    /**
     * Fixed for the receiver's lifetime; ImageLoader identifies this observer by it.
     */
    private final int observerTag = ImageLoader.getInstance().generateObserverTag();

    public ImageReceiver(View parentView) {
        this.parentView = parentView;
    }

    public void setRoundRadius(int radius) {
        roundRadius = radius;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stops waiting for any load and drops all three image sources, so hasImageSet becomes false.
     */
    public void clearImage() {
        ImageLoader.getInstance().removeObserver(this);
        bitmap = null;
        imageLocation = null;
        thumbDrawable = null;
        invalidate();
    }

    /**
     * The tag of the photo an avatar shows; the files here are found by location alone.
     */
    public void setPhotoTag(String tag) {
    }

    public void setOrientation(int value) {
        orientation = value;
    }

    public void setImageDrawable(Drawable drawable) {
        ImageLoader.getInstance().removeObserver(this);
        bitmap = null;
        thumbDrawable = drawable;
        imageLocation = null;
        invalidate();
    }

    public void setImageBitmap(Bitmap value) {
        ImageLoader.getInstance().removeObserver(this);
        bitmap = value;
        imageLocation = null;
        invalidate();
    }

    /**
     * The nine-argument overload clears thumbDrawable, so the thumb is assigned after it returns;
     * a thumb that is not a Drawable leaves no thumb at all.
     */
    public void setImage(FileLocationBase location, String filter, Object thumb, String ext, int cacheType) {
        setImage(location, filter, null, null, null, null, 0, ext, cacheType);
        thumbDrawable = thumb instanceof Drawable ? (Drawable) thumb : null;
    }

    /**
     * The location's file when it is on this device, else the thumb location's file, else none.
     * A file still awaited for the image before is no longer waited for.
     */
    public void setImage(FileLocationBase location, String filter, Object mediaLocation, String mediaFilter, FileLocationBase thumbLocation, String thumbFilter, int size, String ext, int cacheType) {
        // Removed first so a load that finishes for the previous location is no longer delivered
        // here.
        ImageLoader.getInstance().removeObserver(this);
        imageLocation = location;
        this.cacheType = cacheType;
        thumbDrawable = null;
        // The thumb location is tried only when the main file is missing, and the main file is
        // still requested then; once it arrives, onLoadComplete replaces the thumb's bitmap.
        bitmap = decode(location, cacheType);
        if (bitmap == null && location != null) {
            // Keyed by the location's attach file name, the same key that onLoadComplete checks.
            ImageLoader.getInstance().addObserver(AssetFileManager.getAttachFileName(location), this);
            AssetFileManager.getInstance().loadFile(location, cacheType);
        }
        if (bitmap == null) {
            bitmap = decode(thumbLocation, cacheType);
        }
        invalidate();
    }

    private static Bitmap decode(FileLocationBase location, int cacheType) {
        if (location == null) {
            return null;
        }
        // The flag passed to getAttachFile is cacheType != 0. If that file is absent, the plain
        // attach path is tried, and null is returned when neither exists.
        File file = AssetFileManager.getAttachFile(location, cacheType != 0);
        if (!file.exists()) {
            file = AssetFileManager.getPathToAttach(location);
        }
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public boolean hasImageSet() {
        // True as soon as a location is set, even before its file has loaded.
        return bitmap != null || imageLocation != null || thumbDrawable != null;
    }

    public boolean hasBitmapImage() {
        return bitmap != null;
    }

    public FileLocationBase getImageLocation() {
        return imageLocation;
    }

    public void cancelLoadImage() {
    }

    public void setVisible(boolean value, boolean invalidate) {
        visible = value;
        if (invalidate) {
            invalidate();
        }
    }

    public void setImageCoords(int x, int y, int width, int height) {
        imageX = x;
        imageY = y;
        imageW = width;
        imageH = height;
    }

    public int getImageX() {
        return imageX;
    }

    public int getImageY() {
        return imageY;
    }

    public int getImageX2() {
        // Right edge as x plus width, e.g. x 10 and width 40 give 50; getImageY2 works the same
        // way downward.
        return imageX + imageW;
    }

    public int getImageY2() {
        return imageY + imageH;
    }

    public int getImageWidth() {
        return imageW;
    }

    public int getImageHeight() {
        return imageH;
    }

    /**
     * Whether the receiver has an image to show again after being attached.
     */
    public boolean onAttachedToWindow() {
        // Only when a location is set and no bitmap is held, this decodes again with cache type 0
        // rather than the stored cacheType and keeps the result; it returns true only if that
        // decode produced a bitmap.
        return imageLocation != null && bitmap == null && (bitmap = decode(imageLocation, 0)) != null;
    }

    public void onDetachedFromWindow() {
    }

    @Override
    public void onLoadComplete(String key) {
        // A key for another file, or no location at all, is ignored and the receiver stays
        // registered.
        if (imageLocation != null && key.equals(AssetFileManager.getAttachFileName(imageLocation))) {
            ImageLoader.getInstance().removeObserver(this);
            Bitmap loaded = decode(imageLocation, cacheType);
            // If the file still cannot be decoded, the previous bitmap (possibly the thumb's)
            // stays, though the receiver is no longer registered.
            if (loaded != null) {
                bitmap = loaded;
                invalidate();
            }
        }
    }

    @Override
    public int getObserverTag() {
        return observerTag;
    }

    public void draw(Canvas canvas) {
        // The thumb drawable is used only while no bitmap is held, and it is stretched to the
        // whole image rectangle.
        if (visible && bitmap == null && thumbDrawable != null) {
            thumbDrawable.setBounds(imageX, imageY, imageX + imageW, imageY + imageH);
            thumbDrawable.draw(canvas);
            return;
        }
        if (!visible || bitmap == null) {
            return;
        }
        drawRect.set(imageX, imageY, imageX + imageW, imageY + imageH);
        // A clamped BitmapShader with a FILL matrix maps the whole bitmap onto drawRect, and
        // drawRoundRect paints only inside the rounded outline. For example, a 100x50 bitmap drawn
        // into 200x200 scales x by 2 and y by 4.
        if (roundRadius != 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), drawRect, android.graphics.Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawRoundRect(drawRect, roundRadius, roundRadius, paint);
            // Cleared so later draws with this shared paint are not textured by this bitmap.
            paint.setShader(null);
        } else {
            // Without a radius the full bitmap is stretched into drawRect, and its aspect ratio is
            // not kept.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), drawRect, paint);
        }
    }

    private void invalidate() {
        // A receiver without a parent view just skips the redraw.
        if (parentView != null) {
            parentView.invalidate();
        }
    }
}
