/*
 * Animates one horizontal sprite sheet by slicing the decoded bitmap into equal-width frames and
 * feeding them to BaseFrameAnimation. A Config built with ConfigBuilder gives the source (file
 * first, else asset path), frame count, rate, reverse flag, offset and timing. Assets under
 * "character/" are decoded on the constructing thread and kept in a static cache by path.
 * Everything else is decoded on the thread pool, and its frames are built back on the UI thread. A
 * start called before the frames exist is remembered and replayed once they are built.
 */
package com.belvinix.ui.components.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvinix.AndroidUtilities;
import com.belvinix.Utilities;
import com.belvinix.logging.FileLog;
import com.belvinix.ui.components.animation.BaseFrameAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class SpriteSheetAnimation extends BaseFrameAnimation {

    /**
     * Shared by all instances and keyed by asset path. Nothing in this class removes entries, so
     * each character sheet stays decoded once it is loaded.
     */
    private static HashMap<String, Bitmap> bitmapCache;
    private Config config;
    /**
     * Records that start was asked for before the bitmap was ready; buildFrames honours it and
     * stop cancels it.
     */
    private boolean startPending;
    private boolean bitmapLoaded;

    public static class Config {
        private int frameCount = 1;
        private boolean reverseOnEnd;
        private int frameRate = 30;
        private String assetPath;
        private File file;
        private int width;
        private int height;
        private int loopDelay;
        private int holdTime;

        public static class ConfigBuilder {
            private Config config;

            public ConfigBuilder() {
                config = new Config();
            }

            public Config build() {
                // Returns the builder's own instance, so later builder calls still change an
                // already built Config.
                return config;
            }

            public ConfigBuilder assetPath(String assetPath) {
                config.assetPath = assetPath;
                return this;
            }

            public ConfigBuilder file(File file) {
                config.file = file;
                return this;
            }

            public ConfigBuilder frameRate(int frameRate) {
                config.frameRate = frameRate;
                return this;
            }

            public ConfigBuilder resetLoopDelay() {
                config.loopDelay = 0;
                return this;
            }

            public ConfigBuilder reverseOnEnd(boolean reverseOnEnd) {
                config.reverseOnEnd = reverseOnEnd;
                return this;
            }

            public ConfigBuilder frameCount(int frameCount) {
                config.frameCount = frameCount;
                return this;
            }

            public ConfigBuilder size(int width, int height) {
                config.width = width;
                config.height = height;
                return this;
            }

            public ConfigBuilder holdTime(int holdTime) {
                config.holdTime = holdTime;
                return this;
            }

            public ConfigBuilder loopDelay(int x) {
                config.loopDelay = x;
                return this;
            }
        }
    }

    public SpriteSheetAnimation(View view, Config config) {
        this.config = config;
        // Always applied, so a Config with no loop delay overrides the base class's 6000 ms
        // default and loops without rest.
        this.setLoopDelay(config.loopDelay);
        if (this.config.holdTime > 0) {
            this.setHoldTime(this.config.holdTime);
        }

        boolean shouldLoadAsync = true;
        Bitmap bitmap = null;
        // Character sheets load synchronously, so when decoding succeeds the frames exist by the
        // time the constructor returns, whether they come from the cache or from decoding now.
        if (this.config.assetPath != null && this.config.assetPath.startsWith("character/")) {
            shouldLoadAsync = false;
            bitmap = bitmapCache != null ? bitmapCache.get(this.config.assetPath) : null;
        }

        if (bitmap == null) {
            if (shouldLoadAsync) {
                Utilities.threadPool.execute(() -> this.loadBitmapAsync(view));
            } else {
                this.loadBitmap(view, true);
            }
        } else {
            this.buildFrames(bitmap, view, true);
        }
    }

    private static class SpriteFrame extends Drawable {

        private Config config;
        private Bitmap bitmap;
        private Rect srcRect;
        /**
         * Shared by every frame and reused on each draw, so draws must not run concurrently.
         */
        private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private static RectF scratchRect = new RectF();

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        private SpriteFrame(Bitmap bitmap, Config config, int frameIndex) {
            this.bitmap = bitmap;
            this.config = config;
            // Frames are equal columns: a 528-px sheet with 4 frames gives 132-px slices, with
            // frame 2 covering x 264 to 396. Integer division drops any leftover pixels at the
            // right.
            srcRect = new Rect(bitmap.getWidth() / config.frameCount * frameIndex, 0, bitmap.getWidth() / config.frameCount * (frameIndex + 1), bitmap.getHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // Bounds are treated as 400 units wide. For 800-px bounds the scale is 0.5, so a
            // size(132, 186) offset lands at (264, 372) and a 132-px slice is drawn 264 px wide.
            float scale = 400f / (b.right - b.left);
            float x = config.width / scale;
            float y = config.height / scale;
            float width = (float) bitmap.getWidth() / config.frameCount / scale;
            float height = ((float) bitmap.getHeight()) / scale;

            scratchRect.set(x, y, x + width, y + height);
            canvas.drawBitmap(bitmap, srcRect, scratchRect, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        /**
         * Ignored, so setColorFilter2 on the animation has no visible effect on these frames.
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

    }

    @Override
    public void stop() {
        // Also cancels a deferred start, so a bitmap that arrives later does not begin playback.
        this.startPending = false;
        super.stop();
    }

    @Override
    public void start() {
        // Deferred until buildFrames runs; otherwise BaseFrameAnimation.start would find no frames
        // and stay stopped.
        if (!bitmapLoaded) {
            this.startPending = true;
            return;
        }
        super.start();
    }

    private void applyBitmap(Bitmap bitmap, View view) {
        buildFrames(bitmap, view, false);
    }

    private void loadBitmapAsync(View view) {
        loadBitmap(view, false);
    }

    private void loadBitmap(View view, boolean loadImmediately) {
        try {
            InputStream stream;
            // file wins over assetPath. With neither, nothing loads and a pending start is never
            // honoured.
            if (config.file != null) {
                stream = new FileInputStream(config.file);
            } else if (config.assetPath != null && config.assetPath.length() > 0) {
                stream = view.getContext().getAssets().open(config.assetPath);
            } else {
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            if (bitmap != null) {
                if (loadImmediately) {
                    buildFrames(bitmap, view, false);
                } else {
                    // Frames and flags are then changed on the UI thread rather than on the pool
                    // thread.
                    AndroidUtilities.runOnUIThread(() -> applyBitmap(bitmap, view));
                }
            }
        } catch (Throwable e) {
            FileLog.logException(e);
        }

    }

    private void buildFrames(Bitmap bitmap, View view, boolean chached) {
        // only cache character's bitmap
        if (!chached && config.assetPath != null && config.assetPath.startsWith("character/")) {
            if (bitmapCache == null) {
                bitmapCache = new HashMap<>();
            }
            bitmapCache.put(config.assetPath, bitmap);
        }
        Drawable spriteFrames[] = new Drawable[config.frameCount];
        for (int i = 0; i < config.frameCount; i++) {
            SpriteFrame frame = new SpriteFrame(bitmap, config, i);
            spriteFrames[i] = frame;
        }
        setFrames(spriteFrames);
        // Marked as loaded before a pending start is replayed, since start checks this flag first.
        bitmapLoaded = true;
        if (startPending) {
            startPending = false;
            start();
        }
        view.invalidate();
    }

    @Override
    protected int getFrameRate() {
        return this.config.frameRate;
    }

    @Override
    protected boolean shouldReverse() {
        return this.config.reverseOnEnd;
    }

}
