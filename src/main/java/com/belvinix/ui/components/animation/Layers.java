/*
 * Each layer decodes its asset through a static cache keyed by path and wraps the shared bitmap in
 * its own BitmapDrawable. Because of that, a colour filter set on one layer does not touch another
 * layer built from the same image. ShadowLayer and SkinLayer only build the path; all loading,
 * tinting and drawing live in AssetLayer, which implements CanvasDrawable.
 */
package com.belvinix.ui.components.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;

import com.belvinix.logging.FileLog;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The fixed bottom layers of the avatar: the shadow under it and the body in its skin color. Each
 * is one image from the app's assets under "character/", like the character sprites, decoded once
 * per path and stretched over the whole canvas as animation frames are. An image that can't be
 * read draws nothing.
 */
public class Layers {

    /**
     * Static, so bitmaps stay loaded after their layers are gone. Only successful decodes are
     * stored, so a path that failed is read again by the next layer built for it.
     */
    private static HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    private static class AssetLayer implements CanvasDrawable {
        private BitmapDrawable drawable;

        private AssetLayer(Context context, String assetPath) {
            Bitmap bitmap = bitmapCache.get(assetPath);
            if (bitmap == null) {
                try (InputStream stream = context.getAssets().open(assetPath)) {
                    // decodeStream returns null for data it can't decode, which leaves drawable
                    // null, just as a read error does.
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    FileLog.logException(e);
                }
                if (bitmap != null) {
                    bitmapCache.put(assetPath, bitmap);
                }
            }
            if (bitmap != null) {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }

        @Override
        public void setColorFilter2(ColorFilter filter) {
            // A layer without an image ignores the filter.
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }

        @Override
        public void draw2(Canvas canvas) {
            if (drawable == null) {
                return;
            }
            // Bounds are set on every draw, so the image always fills whichever canvas it is drawn
            // on.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
    }

    /**
     * Shadow type 0 to 3. AvatarView2 tints it with a SRC_IN filter, so only the image's alpha
     * counts.
     */
    public static class ShadowLayer extends AssetLayer {
        public ShadowLayer(Context context, int type) {
            // Type 2 reads character/shadow_2.png.
            super(context, "character/shadow_" + type + ".png");
        }
    }

    /**
     * The boy's or the girl's body in skin color 1 to 6.
     */
    public static class SkinLayer extends AssetLayer {
        public SkinLayer(Context context, boolean boy, int skinColor) {
            // A girl with skin color 3 reads character/girl_skin_3.png.
            super(context, "character/" + (boy ? "boy" : "girl") + "_skin_" + skinColor + ".png");
        }
    }
}
