/*
 * Renders a layered, partly animated avatar: a shadow, a skin layer, a character sprite animation
 * chosen by gender and emotion, then one bitmap per clothing item with optional sprite overlays,
 * and a rounded text label at the bottom. Callers change state through setters or setUser. Each
 * setter stores its value and calls updateLayers with a bit mask, which rebuilds only the matching
 * slots of the layers list and redraws. Clothing bitmaps come from app resources, from a static
 * reference-counted cache shared by all instances, from a background decode, or from a file
 * download. A finished download reaches loadListener, which runs rebuildLayers again.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.AssetTypes;
import com.belvinix.ImageLoader;
import com.belvinix.TextFormatter;
import com.belvinix.Utilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.bitmapcache.RefCountedBitmapCache;
import com.belvinix.bitmapcache.RefCountedBitmapCacheImpl;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.ConfigFlags;
import com.belvinix.schema.DocumentAttribute;
import com.belvinix.schema.User;
import com.belvinix.ui.components.animation.CanvasDrawable;
import com.belvinix.ui.components.animation.FrameAnimation;
import com.belvinix.ui.components.animation.Layers;
import com.belvinix.ui.components.animation.SingleDrawable;
import com.belvinix.ui.components.animation.character.CharacterPresets;
import com.belvinix.ui.components.animation.sprite.SpriteSheetAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * View and controller for one avatar. After buildLayers has run, the layers list holds shadow at
 * index 0, skin at 1 and character at 2. Clothing layers follow from index 3 in layerOrder, and
 * the lovestruck heart, when present, comes last.
 */
public class AvatarView2 extends View implements AvatarController, PlaybackCallback {

    private User user;
    private RecordingCallback delegate;
    private Drawable labelDrawable;

    /**
     * Hash of the current clothes' document ids from computeClothesHash, independent of their
     * order. It is 0 when there are no clothes or only resource items. setUser compares it with
     * the incoming outfit's hash to decide whether to reload clothes.
     */
    private int clothesHash;

    /**
     * Set when a label was requested before the view had a width; onDraw then builds the label
     * with the measured width.
     */
    private boolean needsLabelLayout;
    private boolean touched;
    private boolean attached;
    /**
     * Set when rebuildLayers runs while the view is detached; onAttachedToWindow performs the
     * deferred rebuild.
     */
    private boolean pendingReload;
    /**
     * While true, updateLayers does nothing, so a batch of setter calls can end in one explicit
     * rebuild.
     */
    private boolean updating;
    /**
     * animationsRunning is the play state requested through onStart and onStop.
     * animationLoopRunning says whether the scheduleAnimation loop is active; the loop can outlive
     * a stop until no animation is playing.
     */
    private boolean animationsRunning;
    private boolean animationLoopRunning;

    /**
     * Drawable per clothing item, keyed by stableId. rebuildLayers and BitmapLoadTask fill it, and
     * buildLayers reads it when creating clothing layers.
     */
    private LongSparseArray<Drawable> drawablesById = new LongSparseArray<>();
    /**
     * Design-space position and size keyed by a drawable's hashCode; onDraw looks entries up by
     * the hashCode of each SingleDrawable layer.
     */
    private SparseArray<ClipBounds> boundsByDrawable = new SparseArray<>();
    /**
     * Sprite overlay metadata per clothing item, keyed by stableId.
     */
    private LongSparseArray<OverlayInfo> overlayInfos = new LongSparseArray<>();
    private ArrayList<CanvasDrawable> layers = new ArrayList<>();

    /**
     * Requested size in pixels, or -1 to use the view's measured size for that dimension.
     */
    private int width, height;
    /**
     * 1 selects the boy presets and resources; any other value selects the girl ones.
     */
    private int gender = 1;

    private int skinColor = 1;
    private int eyesColor = 1;
    /**
     * Emotion index 0 to 5, mapped to presets by the switches in buildLayers.
     */
    private int emotion = 2;

    private int shadowType = 0;
    private int shadowColor = Color.BLACK;

    private String labelText;
    private int labelTextColor;
    private int labelBackgroundColor;

    private boolean labelVisible = true;
    private boolean touchFeedback;
    private CanvasDrawable heart;

    /**
     * File keys with a download in flight. While this list is non-empty, hasPendingLoads is true
     * and the delegate has been sent onStart.
     */
    private ArrayList<String> pendingKeys = new ArrayList<>();
    private HashMap<String, ImageLoader.ImageLoadListener> pendingCallbacks = new HashMap<>();

    private ArrayList<ClothItem> clothItems = new ArrayList<>();

    /**
     * Shared by every instance. Each constructor reconfigures it, and onDraw sets the text color
     * just before drawing each label because another view may have changed it.
     */
    private static TextPaint labelPaint = new TextPaint();
    private static Rect paddingRect = new Rect();

    /**
     * Created by the first constructor and shared by all instances; references are acquired on
     * attach and released on detach.
     */
    private static RefCountedBitmapCache bitmapCache;
    /**
     * Multiplies each color channel by 0xEE, darkening layers slightly while pressed.
     */
    private final static PorterDuffColorFilter touchFilter = new PorterDuffColorFilter(0xFFEEEEEE, PorterDuff.Mode.MULTIPLY);

    /**
     * Observer for the downloads started by downloadItemBitmap and, for sprite files, by
     * rebuildLayers. Each callback drops the key from both pending collections. A completed
     * download runs rebuildLayers, which now finds the file on disk.
     */
    private ImageLoader.ImageLoadListener loadListener = new ImageLoader.ImageLoadListener() {
        @Override
        public void onLoadFailed(String imageKey) {
            pendingKeys.remove(imageKey);
            pendingCallbacks.remove(imageKey);
            // When the last pending key fails, the listener unregisters and tells the delegate
            // loading stopped. A success instead goes through rebuildLayers, which sends onStop
            // itself when nothing is left pending.
            if (!hasPendingLoads() && delegate != null) {
                ImageLoader.getInstance().removeObserver(this);
                delegate.onStop();
            }
        }

        @Override
        public void onLoadComplete(String imageKey) {
            pendingKeys.remove(imageKey);
            pendingCallbacks.remove(imageKey);
            rebuildLayers();
        }

        @Override
        public void onLoadProgress(String imageKey, float progress) {
        }

        @Override
        public void onUploadProgress(String imageKey, float progress) {
        }

        @Override
        public int getObserverTag() {
            return ImageLoader.getInstance().generateObserverTag();
        }
    };

    /**
     * Avatar view constructor
     */
    public AvatarView2(Context context) {
        this(context, -1, -1, false);
    }

    /**
     * Avatar view constructor
     *
     * @param width  view width in pixels (set -1 to fill the entire view)
     * @param height view height in pixels (set -1 to fill the entire view)
     */
    public AvatarView2(Context context, int width, int height, boolean touchFeedback) {
        super(context);

        // The cache is static, so only the first instance creates it.
        if (bitmapCache == null) {
            // 5 MB of available memory for bitmap cache
            bitmapCache = new RefCountedBitmapCacheImpl(5 * 1024 * 1024);
        }

        this.width = width;
        this.height = height;
        this.touchFeedback = touchFeedback;

        // The shared label paint is reset for each new view.
        labelPaint.setTextSize(AndroidUtilities.dp(13));
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(AndroidUtilities.getTypeface(Typeface.BOLD));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.LEFT);
    }

    public AvatarView2(Context context, boolean touchFeedback) {
        this(context, -1, -1, touchFeedback);
    }

    /**
     * Position and size in a design space 400 units wide; onDraw divides each value by 400 / width
     * to get pixels.
     */
    private static class ClipBounds {
        private int left, top;
        private int width, height;
    }

    /**
     * Sprite sheet parameters read from a sprite document's ConfigFlags attribute and handed to
     * SpriteSheetAnimation.Config in buildLayers.
     */
    private static class OverlayInfo {
        private File file;
        private int frameWidth;
        private int frameHeight;
        private int frameCount;
        private int frameDelay;
        private int loopCount;
        private boolean looping;
    }

    /**
     * Starts every FrameAnimation layer and the frame loop. With reset false and the loop already
     * running, it only marks animations as requested; updateLayers passes true so newly built
     * layers start too. On API levels below 23 nothing starts.
     */
    private void startAnimations(boolean reset) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        animationsRunning = true;
        if (!reset && animationLoopRunning) {
            return;
        }
        animationLoopRunning = true;
        for (CanvasDrawable drawable : layers) {
            if (!(drawable instanceof FrameAnimation)) continue;
            ((FrameAnimation) drawable).start();
        }
        scheduleAnimation();
    }

    /**
     * Runs on the worker queue. A missing file is requested for download on the UI thread, where
     * the observer bookkeeping is kept. An existing file is decoded by BitmapLoadTask.
     */
    private void loadItemBitmap(final ClothItem item, final String fileKey) {
        File file = AssetFileManager.getFile(item.clothingItem.document, true);
        if (!file.exists()) {
            AndroidUtilities.runOnUIThread(() -> downloadItemBitmap(fileKey, item));
        } else {
            new BitmapLoadTask(item).execute();
        }
    }

    /**
     * Resolves a drawable and an optional overlay for each clothing item, queues loads for
     * whatever is missing, then rebuilds only the clothing layers. It runs again from loadListener
     * after each download, so items appear as their files arrive.
     */
    private void rebuildLayers() {
        // While the view is detached, the work is deferred to onAttachedToWindow.
        if (!attached && bitmapCache != null) {
            pendingReload = true;
            return;
        }

        // Cleared first so items removed since the last pass leave no stale drawables or overlays.
        drawablesById.clear();
        boundsByDrawable.clear();
        overlayInfos.clear();

        int length = clothItems.size();
        for (int i = 0; i < length; i++) {
            ClothItem item = clothItems.get(i);
            // load from resources
            if (item.resourceId > 0) {
                // Resource drawables are loaded on each rebuild and do not go through the bitmap
                // cache.
                drawablesById.put(item.stableId(), ContextCompat.getDrawable(getContext(), item.resourceId));
            }
            // load from bitmap cache
            else {
                String fileKey = AssetFileManager.getFileKey(item.clothingItem.document);
                // Items without a file key get no layer.
                if (TextUtils.isEmpty(fileKey)) continue;
                BitmapDrawable bitmapDrawable = bitmapCache != null ? bitmapCache.get(fileKey) : null;

                // image found in cache and isn't recycled
                if (bitmapDrawable != null && !bitmapDrawable.getBitmap().isRecycled()) {
                    drawablesById.put(item.stableId(), bitmapDrawable);
                } else {
                    // recycled image in cache, removing old reference
                    if (bitmapDrawable != null) {
                        bitmapCache.remove(fileKey);
                    }
                    // On a miss the item gets no layer in this pass; BitmapLoadTask adds it later
                    // and calls updateLayers(8).
                    Utilities.workerQueue.postRunnable(() -> loadItemBitmap(item, fileKey));
                }

                if (bitmapDrawable != null) {
                    // Clip bounds are stored only for items with positive width and height; in
                    // onDraw, single drawables without bounds fill the avatar area.
                    if (item.width > 0 && item.height > 0) {
                        ClipBounds bounds = new ClipBounds();
                        bounds.left = item.left;
                        bounds.top = item.top;
                        bounds.width = item.width;
                        bounds.height = item.height;
                        boundsByDrawable.put(bitmapDrawable.hashCode(), bounds);
                    }
                }

                // image contains also overlay, caching sprite bitmap path
                if (AssetTypes.isValid(item.clothingItem.spriteDocument)) {
                    String key = AssetFileManager.getFileKey(item.clothingItem.spriteDocument);
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    File spriteFile = AssetFileManager.getFile(item.clothingItem.spriteDocument, true);
                    // Only the first ConfigFlags attribute is used; without one the item gets no
                    // overlay.
                    if (spriteFile.exists()) {
                        // loading metadata
                        for (int j = 0; j < item.clothingItem.spriteDocument.attributes.size(); j++) {
                            DocumentAttribute attr = item.clothingItem.spriteDocument.attributes.get(j);
                            if (!(attr instanceof ConfigFlags)) {
                                continue;
                            }
                            ConfigFlags configFlags = (ConfigFlags) attr;
                            // ConfigFlags fields are reused for other meanings. offsetX and
                            // offsetY give the frame size, width the frame count, height the frame
                            // delay, scale the loop delay and enabled the reverse-on-end flag.
                            OverlayInfo overlayInfo = new OverlayInfo();
                            overlayInfo.file = spriteFile;
                            overlayInfo.frameWidth = configFlags.offsetX;
                            overlayInfo.frameHeight = configFlags.offsetY;
                            overlayInfo.frameCount = configFlags.width;
                            overlayInfo.frameDelay = configFlags.height;
                            overlayInfo.loopCount = configFlags.scale;
                            overlayInfo.looping = configFlags.enabled;
                            overlayInfos.put(item.stableId(), overlayInfo);
                            break;
                        }
                    } else {
                        // A key is registered with the observer and reported to the delegate only
                        // once, but loadFile is requested on every pass.
                        if (!pendingKeys.contains(key)) {
                            ImageLoader.getInstance().addObserver(key, loadListener);
                            pendingKeys.add(key);
                            pendingCallbacks.put(key, loadListener);
                            if (delegate != null) {
                                delegate.onStart();
                            }
                        }
                        AssetFileManager.getInstance().loadFile(item.clothingItem.spriteDocument, false, 1);
                    }
                }
            }
        }

        // With nothing left to download the delegate is told loading stopped, even if it never
        // received onStart.
        if (!hasPendingLoads()) {
            if (delegate != null) {
                delegate.onStop();
            }
        }

        updateLayers(8);
    }

    /**
     * Resource items have no Clothes record, so stableId falls back to the shifted resource id.
     */
    private void addResourceItem(int resId, int slotId, boolean apply) {
        ClothItem clothItem = new ClothItem();
        clothItem.resourceId = resId;
        clothItem.slotMask = slotId;
        addClothItem(clothItem, apply);
    }

    /**
     * Skips an item whose stableId is already present; otherwise addClothItem replaces any item
     * that shares a slot bit.
     */
    private void addItemIfAbsent(ClothItem item, boolean apply) {
        for (int j = 0; j < clothItems.size(); j++) {
            if (clothItems.get(j).stableId() == item.stableId()) {
                return;
            }
        }
        addClothItem(item, apply);
    }

    /**
     * Sorts by ascending layerOrder, so lower values are drawn first and sit underneath.
     * Collections.sort is stable, so items with equal orders keep their insertion order.
     */
    private void sortClothes() {
        Collections.sort(clothItems, new Comparator<ClothItem>() {
            @Override
            public int compare(ClothItem o1, ClothItem o2) {
                if (o1.layerOrder > o2.layerOrder) return 1;
                if (o1.layerOrder < o2.layerOrder) return -1;
                return 0;
            }
        });
    }

    /**
     * Copies slot, layer order and design-space bounds from the Clothes record; null input gives
     * null.
     */
    private ClothItem toClothItem(Clothes clothes) {
        if (clothes == null) return null;
        ClothItem item = new ClothItem();
        item.clothingItem = clothes;
        item.slotMask = clothes.slotMask;
        item.layerOrder = clothes.layerOrder;
        item.left = clothes.left;
        item.top = clothes.top;
        item.width = clothes.width;
        item.height = clothes.height;
        return item;
    }

    /**
     * Builds the label now and returns true if a width is known; otherwise it marks the label for
     * onDraw and returns false. With width -1 the measured width is used, which is 0 before the
     * first measure.
     */
    private boolean prepareLabel() {
        int width = this.width == -1 ? getMeasuredWidth() : this.width;
        if (width > 0) {
            buildLabel(width);
            return true;
        }
        needsLabelLayout = true;
        return false;
    }

    /**
     * Common path for every state change. It rebuilds the masked layers, restarts animations if
     * they were playing so new FrameAnimation layers run, then redraws.
     */
    private void updateLayers(int mask) {
        if (updating) return;
        buildLayers(mask);
        // rebuild animations
        if (animationsRunning) {
            startAnimations(true);
        }
        invalidate();
    }

    private void updateClothesHash() {
        if (clothItems.isEmpty()) {
            clothesHash = 0;
            return;
        }
        ArrayList<Clothes> clothesArray = new ArrayList<>();
        for (ClothItem item : clothItems) {
            if (item.clothingItem == null) continue;
            clothesArray.add(item.clothingItem);
        }
        clothesHash = computeClothesHash(clothesArray);
    }

    // layer mask: 1 - shadow, 2 - skin, 4 - character, 8 - clothes and overlays
    private void buildLayers(int layer) {
        // An empty list or mask 0 means a full rebuild with mask 15. The three null placeholders
        // give set() valid indices, and mask 15 then fills all three of them.
        if (layers.isEmpty() || layer == 0) {
            // all layers
            layer = 15;
            //  setup default layers
            if (layers.isEmpty()) {
                // shadow
                layers.add(null);
                // skin color
                layers.add(null);
                // character
                layers.add(null);
            }
        }

        // The shadow filter is rebuilt from the current touch state, so a rebuild during a press
        // keeps the tint.
        if ((layer & 1) != 0) {
            Layers.ShadowLayer shadowLayer = new Layers.ShadowLayer(getContext(), shadowType);
            shadowLayer.setColorFilter2(createShadowFilter(touched));
            layers.set(0, shadowLayer);
        }

        if ((layer & 2) != 0) {
            layers.set(1, new Layers.SkinLayer(getContext(), gender == 1, skinColor));
        }

        // Presets depend on eye color, so an eye color change rebuilds the character layer through
        // mask 4.
        CharacterPresets presets = new CharacterPresets(eyesColor);

        if ((layer & 4) != 0) {
            SpriteSheetAnimation.Config config;
            if (gender == 1) {
                // The default label shares case 2, so emotion values outside the switch fall back
                // to the cute preset.
                switch (emotion) {
                    default:
                    case 2:
                        config = presets.boyCute();
                        break;
                    case 0:
                        config = presets.boyAngry();
                        break;
                    case 1:
                        config = presets.boySad();
                        break;
                    case 3:
                        config = presets.boyLaugh();
                        break;
                    case 5:
                        config = presets.boyConfused();
                        break;
                    case 4:
                        config = presets.boyLovestruck();
                        break;
                }
            } else {
                switch (emotion) {
                    default:
                    case 2:
                        config = presets.girlCute();
                        break;
                    case 0:
                        config = presets.girlAngry();
                        break;
                    case 1:
                        config = presets.girlSad();
                        break;
                    case 3:
                        config = presets.girlLaugh();
                        break;
                    case 5:
                        config = presets.girlConfused();
                        break;
                    case 4:
                        config = presets.girlLovestruck();
                        break;
                }
            }
            layers.set(2, new SpriteSheetAnimation(this, config));
        }

        if ((layer & 8) != 0) {
            // removing old overlay animations
            if (layers.size() > 3) {
                layers.subList(3, layers.size()).clear();
            }
            int length = clothItems.size();
            for (int i = 0; i < length; i++) {
                long key = clothItems.get(i).stableId();
                Drawable drawable = drawablesById.get(key);
                // Items whose drawable has not loaded yet are skipped, and their overlay is
                // skipped with them.
                if (drawable != null) {
                    // pushing bitmap layer
                    layers.add(new SingleDrawable(drawable));
                    // pushing overlay
                    OverlayInfo info = overlayInfos.get(key);
                    if (info != null) {
                        SpriteSheetAnimation.Config.ConfigBuilder configBuilder = new SpriteSheetAnimation.Config.ConfigBuilder();
                        configBuilder.file(info.file);
                        configBuilder.frameCount(info.frameCount);
                        configBuilder.size(info.frameWidth, info.frameHeight);
                        configBuilder.frameRate(info.frameDelay);
                        configBuilder.loopDelay(info.loopCount);
                        // holdTime is one of 0, 200, ..., 1800, picked at random for each overlay
                        // on every rebuild.
                        configBuilder.holdTime(Utilities.random.nextInt(10) * 200);
                        configBuilder.reverseOnEnd(info.looping);
                        SpriteSheetAnimation spriteAnimation = new SpriteSheetAnimation(this, configBuilder.build());
                        layers.add(spriteAnimation);
                    }
                }
            }
            // With only clothes being rebuilt, the lovestruck heart is re-added after them so it
            // stays on top.
            if ((layer & 4) == 0 && heart != null) {
                layers.add(heart);
            }
        }
        // adding lovestruck emotion sprite overlay; the heart built before goes first, so a
        // rebuild of the character alone neither stacks a second heart nor takes an item's overlay
        if ((layer & 4) != 0) {
            layers.remove(heart);
            heart = null;
            // Only emotion 4 gets the heart sprite; other emotions leave heart null.
            if (emotion == 4) {
                SpriteSheetAnimation.Config config = gender == 1 ? presets.boyLovestruckHeart() : presets.girlLovestruckHeart();
                layers.add(heart = new SpriteSheetAnimation(this, config));
            }
        }
    }

    /**
     * Removes every item that shares any slot bit with the new one, then appends the new item.
     * Example: adding slotMask 16 removes items with masks 16 or 48 but keeps one with mask 4.
     */
    private void addClothItem(ClothItem item, boolean apply) {
        for (int j = 0; j < clothItems.size(); j++) {
            if ((clothItems.get(j).slotMask & item.slotMask) == 0) continue;
            clothItems.remove(j);
            // j-- keeps the index on the element that shifted into the removed position.
            j--;
        }
        clothItems.add(item);

        // With apply false the item is only stored. setDefaultClothes passes true for its last
        // item and setClothes runs the steps after its loop, so sorting, hashing and the rebuild
        // run once.
        if (apply) {
            sortClothes();
            updateClothesHash();
            rebuildLayers();
        }
    }

    /**
     * Sorts the given list in place by document id, then folds the ids with multiplier 20261
     * modulo 2^31. Adding 0x80000000 keeps the sum non-negative for ids no lower than -2^31, so
     * the result lies in 0..2^31-1 and fits an int. Example: ids 5 and 3 sort to 3, 5. The hash
     * becomes 3, then 3*20261 + 5 = 60788.
     */
    private static int computeClothesHash(ArrayList<Clothes> clothes) {
        if (clothes == null || clothes.isEmpty()) {
            return 0;
        }
        // sorted by document id before hashing
        Collections.sort(clothes, (left, right) -> {
            long leftId = left.document.id;
            long rightId = right.document.id;
            if (leftId > rightId) return 1;
            if (leftId < rightId) return -1;
            return 0;
        });
        long hash = 0;
        for (int i = 0; i < clothes.size(); i++) {
            hash = (hash * 20261 + 0x80000000L + clothes.get(i).document.id) % 0x80000000L;
        }
        return (int) hash;
    }

    /**
     * Replaces the whole outfit. Null or empty input clears the clothes and rebuilds. Otherwise,
     * items with no slot or a repeated id are skipped, and later items replace earlier ones that
     * share a slot bit.
     */
    private void setClothes(ArrayList<Clothes> clothes) {
        clothItems.clear();
        if (clothes == null || clothes.isEmpty()) {
            updateClothesHash();
            rebuildLayers();
            return;
        }
        int length = clothes.size();
        for (int i = 0; i < length; i++) {
            ClothItem item = toClothItem(clothes.get(i));
            if (item == null || item.slotMask == 0) continue;
            addItemIfAbsent(item, false);
        }
        // Sorting, hashing and the rebuild run once, after the last item, whether or not it was added.
        sortClothes();
        updateClothesHash();
        rebuildLayers();
    }

    /**
     * Applies the press tint to every layer, with the shadow getting its own blended filter.
     * Returns early when the state is unchanged.
     */
    private void setTouchState(boolean touch) {
        if (touched == touch) {
            return;
        }
        touched = touch;
        PorterDuffColorFilter filter = touch ? touchFilter : null;
        for (CanvasDrawable layer : layers) {
            if (layer instanceof Layers.ShadowLayer) {
                layer.setColorFilter2(createShadowFilter(touched));
            } else {
                layer.setColorFilter2(filter);
            }
        }
        invalidate();
    }

    /**
     * Finds the shortest frame delay among playing FrameAnimations and posts itself after that
     * delay. Example: delays 40 and 33 post after 33. A delay of 0 or less only invalidates, and
     * onDraw calls this method again after drawing. When nothing is playing and animations were
     * stopped, the loop ends with one last redraw.
     */
    private void scheduleAnimation() {
        // A detached view stops the loop here; onAttachedToWindow calls this method again.
        if (!animationLoopRunning || !attached) {
            return;
        }
        long delay = -1;
        for (CanvasDrawable drawable : layers) {
            if (!(drawable instanceof FrameAnimation)) continue;
            FrameAnimation animation = (FrameAnimation) drawable;
            if (!animation.isPlaying()) continue;
            long frameDelay = animation.getDelay();
            if (frameDelay <= 0) {
                invalidate();
                return;
            }
            if (delay == -1) {
                delay = frameDelay;
            } else {
                delay = Math.min(delay, frameDelay);
            }
        }
        if (delay != -1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleAnimation();
                }
            }, delay);
        } else if (!animationsRunning) {
            animationLoopRunning = false;
            invalidate();
        }
    }

    /**
     * Uses the shadow color at alpha 25 of 255. A press blends it 10% toward 0xFFEEEEEE. SRC_IN
     * keeps the shadow's shape and replaces its color.
     */
    private ColorFilter createShadowFilter(boolean touched) {
        int color = ColorUtils.setAlphaComponent(shadowColor, 25);
        if (touched) {
            color = ColorUtils.blendARGB(color, 0xFFEEEEEE, 0.1f);
        }
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Builds the label as a LayerDrawable: a faint black rounded shadow under a rounded background
     * in labelBackgroundColor, with the text drawn inside. The background color is read only here,
     * while the text color is applied to the shared paint at each draw. Empty text leaves no
     * label.
     */
    private void buildLabel(int width) {
        if (!TextUtils.isEmpty(labelText)) {
            // Text is laid out in the width minus dp(20). Newlines become spaces, and overflow is
            // ellipsized in the middle.
            final int textWidth = width - AndroidUtilities.dp(20);
            CharSequence truncatedText = TextUtils.ellipsize(TextFormatter.format(labelText.replace('\n', ' '), labelPaint.getFontMetricsInt(), (int) labelPaint.getTextSize(), false), labelPaint, textWidth, TextUtils.TruncateAt.MIDDLE);
            final StaticLayout layout = new StaticLayout(truncatedText, labelPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            int rectRadius = AndroidUtilities.dp(14);
            final int strWidth = (int) Math.ceil(labelPaint.measureText(truncatedText.toString()));
            ShapeDrawable background = new ShapeDrawable(new RoundRectShape(new float[]{rectRadius, rectRadius, rectRadius, rectRadius, rectRadius, rectRadius, rectRadius, rectRadius}, null, null)) {
                @Override
                public void draw(Canvas canvas) {
                    super.draw(canvas);
                    canvas.save();
                    // getLineLeft(0) is subtracted so the text starts dp(9) inside the background,
                    // whatever the layout's line offset.
                    canvas.translate(getBounds().left - layout.getLineLeft(0) + AndroidUtilities.dp(9), getBounds().top + AndroidUtilities.dp(1));
                    layout.draw(canvas);
                    canvas.restore();
                }

                @Override
                public void setAlpha(int alpha) {
                    // Alpha and color filter also go to the shared text paint, so the text fades
                    // and tints with the background.
                    super.setAlpha(alpha);
                    labelPaint.setAlpha(alpha);
                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {
                    super.setColorFilter(colorFilter);
                    labelPaint.setColorFilter(colorFilter);
                }
            };
            background.getPaint().setAntiAlias(true);
            background.getPaint().setStyle(Paint.Style.FILL);
            background.getPaint().setColor(labelBackgroundColor);

            // Intrinsic width is the measured text width; onDraw adds the reported padding when
            // sizing the bounds.
            background.setIntrinsicWidth(strWidth);
            background.setIntrinsicHeight(AndroidUtilities.dp(16));
            background.setPadding(AndroidUtilities.dp(9), 0, AndroidUtilities.dp(9), 0);
            // shadow
            ShapeDrawable shadow = new ShapeDrawable(new RoundRectShape(new float[]{rectRadius, rectRadius, rectRadius, rectRadius, rectRadius, rectRadius, rectRadius, rectRadius}, null, null));
            shadow.getPaint().setAntiAlias(true);
            shadow.getPaint().setStyle(Paint.Style.FILL);
            shadow.getPaint().setColor(Color.argb(Math.abs(20), 0, 0, 0));
            shadow.setIntrinsicWidth(background.getIntrinsicWidth());
            shadow.setIntrinsicHeight(background.getIntrinsicHeight());
            shadow.setPadding(0, 0, 0, 2);

            // The shadow comes first, so it is drawn underneath the background.
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{shadow, background});
            labelDrawable = drawable;
        } else {
            labelDrawable = null;
        }
    }

    /**
     * Registers the observer and notifies the delegate once per key, then requests the document
     * download; loadListener handles the result.
     */
    private void downloadItemBitmap(String fileKey, ClothItem item) {
        if (!pendingKeys.contains(fileKey)) {
            ImageLoader.getInstance().addObserver(fileKey, loadListener);
            pendingKeys.add(fileKey);
            pendingCallbacks.put(fileKey, loadListener);
            if (delegate != null) {
                delegate.onStart();
            }
        }
        AssetFileManager.getInstance().loadFile(item.clothingItem.document, false, 1);
    }

    /**
     * Controls the display of a text label at the bottom of the avatar.
     *
     * @param text            label text (set null to hide the label)
     * @param textColor       text color
     * @param backgroundColor background color behind the label
     */
    public void setLabel(String text, int textColor, int backgroundColor) {
        // The text color takes effect at the next draw. The background color is baked in by
        // buildLabel, which runs here only when the text differs.
        this.labelTextColor = textColor;
        this.labelBackgroundColor = backgroundColor;
        // A null current text always takes the new value, so a first call with null still runs
        // prepareLabel, which clears or defers the drawable.
        if (labelText == null || !labelText.equals(text)) {
            labelText = text;
            if (prepareLabel()) {
                invalidate();
            }
        }
    }

    /**
     * Delegate start callback; it requests animations without restarting a loop that is already
     * running.
     */
    @Override
    public void onStart() {
        startAnimations(false);
    }

    /**
     * Stops every FrameAnimation; the scheduleAnimation loop then ends once none is playing.
     */
    @Override
    public void onStop() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        animationsRunning = false;
        for (CanvasDrawable drawable : layers) {
            if (!(drawable instanceof FrameAnimation)) continue;
            ((FrameAnimation) drawable).stop();
        }
    }

    /**
     * Drops all clothes and rebuilds the clothing slots; the character and any heart remain.
     */
    @Override
    public void clear2() {
        clothItems.clear();
        drawablesById.clear();
        overlayInfos.clear();

        updateClothesHash();
        updateLayers(8);
    }

    /**
     * Adds one item on top of the outfit, replacing items in overlapping slots. An item whose id
     * is already present, or that has no slot, is ignored.
     */
    @Override
    public void showInfo(Clothes clothes) {
        if (clothes == null) {
            return;
        }

        ClothItem cloth = toClothItem(clothes);
        if (cloth == null || cloth.slotMask == 0) {
            return;
        }

        addItemIfAbsent(cloth, true);
    }

    @Override
    public void setActive(boolean active, boolean dispatch) {
        // Only the label's visibility follows this flag; a redraw happens only when it changes.
        if (labelVisible == active) return;
        labelVisible = active;
        invalidate();
    }

    /**
     * Removes the first item whose stableId equals the document id, then rebuilds the clothing
     * slots. Nothing happens when no item matches.
     */
    @Override
    public void hideInfo(Clothes clothes) {
        if (clothes == null) return;
        boolean removed = false;
        for (int i = 0; i < clothItems.size(); i++) {
            ClothItem item = clothItems.get(i);
            if (item.stableId() != clothes.document.id) continue;
            clothItems.remove(i);
            drawablesById.remove(item.stableId());
            overlayInfos.remove(item.stableId());
            removed = true;
            break;
        }

        if (removed) {
            updateClothesHash();
            updateLayers(8);
        }
    }

    @Override
    public User getUser() {
        return this.user;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        // Acquires a cache reference for each file-backed item; onDetachedFromWindow releases
        // references for the items held at that time.
        super.onAttachedToWindow();
        attached = true;
        if (bitmapCache != null) {
            int length = clothItems.size();
            for (int i = 0; i < length; i++) {
                ClothItem item = clothItems.get(i);
                if (item.resourceId != 0) continue;
                String fileKey = AssetFileManager.getFileKey(item.clothingItem.document);
                if (TextUtils.isEmpty(fileKey)) continue;
                bitmapCache.acquire(fileKey);
            }
        }
        // Runs the rebuild deferred while detached, then resumes the frame loop.
        if (pendingReload) {
            pendingReload = false;
            rebuildLayers();
        }
        scheduleAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (bitmapCache != null) {
            int length = clothItems.size();
            for (int i = 0; i < length; i++) {
                ClothItem item = clothItems.get(i);
                if (item.resourceId != 0) continue;
                String fileKey = AssetFileManager.getFileKey(item.clothingItem.document);
                if (TextUtils.isEmpty(fileKey)) continue;
                bitmapCache.release(fileKey);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws layers in list order, then the label. Clothing layers with clip bounds are scaled
        // from the 400-unit design width. Example: at width 200 the factor is 2, so a left of 100
        // and a width of 80 become 50 and 40. Other single drawables fill the centered avatar
        // area.
        if (layers.size() > 0) {
            int width = this.width == -1 ? getMeasuredWidth() : this.width;
            int height = this.height == -1 ? getMeasuredHeight() : this.height;
            float scaleFactor = 400.0f / width;
            // Centers a fixed-size avatar inside a larger view; with -1 sizes, left and top are 0.
            int left = (getMeasuredWidth() - width) / 2;
            int top = (getMeasuredHeight() - height) / 2;
            int hash;

            for (CanvasDrawable drawable : layers) {
                if (drawable instanceof SingleDrawable) {
                    SingleDrawable singleDrawable = (SingleDrawable) drawable;
                    hash = drawable.hashCode();
                    ClipBounds boundRect = boundsByDrawable.get(hash);
                    if (boundRect != null) {
                        int left2 = (int) ((float) boundRect.left / scaleFactor);
                        int top2 = (int) ((float) boundRect.top / scaleFactor);
                        int width2 = (int) ((float) boundRect.width / scaleFactor);
                        int height2 = (int) ((float) boundRect.height / scaleFactor);
                        singleDrawable.setBounds(left2, top2, left2 + width2, top2 + height2);
                    } else {
                        singleDrawable.setBounds(left, top, left + width, top + height);
                    }
                }
                drawable.draw2(canvas);
            }

            if (labelVisible) {
                if (needsLabelLayout) {
                    needsLabelLayout = false;
                    buildLabel(width);
                }

                if (labelDrawable != null) {
                    labelPaint.setColor(labelTextColor);
                    Drawable drawable = labelDrawable;
                    drawable.getPadding(paddingRect);
                    int strWidth = drawable.getIntrinsicWidth() + paddingRect.left + paddingRect.right;
                    int strHeight = drawable.getIntrinsicHeight() + paddingRect.top + paddingRect.bottom;
                    // Centers the label horizontally and places its bottom dp(2) above the
                    // avatar's bottom. Example: left 0, width 200 and label width 80 give capLeft
                    // 200 - 100 - 40 = 60.
                    int capLeft = left + width - width / 2 - strWidth / 2;
                    // hash is reused here as the label's top coordinate.
                    hash = top + height - strHeight - AndroidUtilities.dp(2);
                    drawable.setBounds(capLeft, hash, capLeft + strWidth, hash + strHeight);
                    drawable.draw(canvas);
                }
            }

            // Each draw re-enters the frame loop, which keeps animations with a delay of 0 or less
            // advancing.
            scheduleAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchFeedback) {
            // Down is consumed, so the up that clears the tint comes to this view too.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setTouchState(true);
                return true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // Up clears the tint and returns false; other actions go to View's default
                // handling.
                setTouchState(false);
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Loads the gender's default outfit from resources, each item in its own slot: 16, 4, 8 and 2.
     * The girl outfit uses only the first three slots.
     */
    public void setDefaultClothes() {
        int[] slots = new int[]{256 >> 4, 256 >> 6, 256 >> 5, 256 >> 7};
        int[] resources;
        if (gender == 1) {
            resources = new int[]{
                    R.drawable.boy_default_hair, R.drawable.boy_default_pants,
                    R.drawable.boy_default_tshirt, R.drawable.boy_default_socks};

        } else {
            resources = new int[]{R.drawable.girl_default_hair, R.drawable.girl_default_pants, R.drawable.girl_default_top};
        }

        // Clearing first makes the defaults replace the current outfit instead of merging into it.
        clothItems.clear();
        int length = resources.length;
        for (int i = 0; i < length; i++) {
            addResourceItem(resources[i], slots[i], i == length - 1);
        }
    }

    /**
     * Builds the avatar in its gender's default outfit; the sign-up previews call it after
     * setGender.
     */
    public void rebuild() {
        setDefaultClothes();
    }

    /**
     * @param delegate Layer loading callbacks
     */
    public void setDelegate(RecordingCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * Set emotion, from 0 to 5.
     *
     * @param emotion one of the values above
     */
    @Override
    public void setEmotion(int emotion) {
        // eyesColor is zeroed so setEyesColor sees a change and rebuilds the character layer with
        // the new emotion, restoring the same color. Emotions outside 0 to 5 are ignored.
        if (this.emotion != emotion && (emotion >= 0 && emotion <= 5)) {
            int copy = eyesColor;
            eyesColor = 0;
            this.emotion = emotion;
            setEyesColor(copy);
        }
    }

    /**
     * Set eyes color, from 1 to 6.
     */
    public void setEyesColor(int color) {
        // Rebuilds only the character layer with mask 4; unchanged or out-of-range values are
        // ignored.
        if (eyesColor != color && color >= 1 && color <= 6) {
            eyesColor = color;
            updateLayers(4);
        }
    }

    /**
     * Set avatar gender
     */
    public void setGender(int gender) {
        if (this.gender == gender) return;
        this.gender = gender;

        // resetting colors
        int eyes = eyesColor, skin = skinColor;
        // Zeroing both colors lets the setters accept the old values again. updating stops their
        // individual rebuilds, so skin and character are rebuilt together with mask 2 | 4.
        eyesColor = skinColor = 0;
        updating = true;
        setEyesColor(eyes);
        setSkinColor(skin);
        updating = false;

        updateLayers(2 | 4);
    }

    /**
     * Set avatar shadow color
     */
    public void setShadowColor(int color) {
        // Stores the color and refilters the first shadow layer in the list.
        shadowColor = color;
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i) instanceof Layers.ShadowLayer) {
                layers.get(i).setColorFilter2(createShadowFilter(touched));
                break;
            }
        }
    }

    /**
     * Set avatar shadow type, from 0 to 3.
     */
    public void setShadowType(int shadowType) {
        // Unchanged or out-of-range types are ignored; otherwise only the shadow layer is rebuilt.
        if (shadowType != this.shadowType && shadowType >= 0 && shadowType <= 3) {
            this.shadowType = shadowType;
            updateLayers(1);
        }
    }

    /**
     * Set skin color, from 1 to 6.
     */
    public void setSkinColor(int color) {
        // Unchanged or out-of-range colors are ignored; otherwise only the skin layer is rebuilt.
        if (skinColor != color && color >= 1 && color <= 6) {
            skinColor = color;
            updateLayers(2);
        }
    }

    @Override
    public void setUser(User user) {
        // Applies a user's saved avatar. photo.version is read as the gender, mode as the emotion,
        // limit as the eye color, offset as the skin color and items as the clothes. Changes are
        // collected as bits, and setEyesColor and setSkinColor run with updating true so they only
        // store values before one updateLayers call.
        if (user == null || user.photo == null) {
            // invalid user instance
            return;
        }

        // 1 - another user, 2 - gender, 4 - emotion or eyes, 8 - skin, 16 - clothes
        int changes = 0;
        // A different id is treated as another user and resets every field. Otherwise
        // each photo field is compared with the current state.
        if (this.user == null || this.user.id != user.id) {
            // Setting only bit 1 skips the per-field checks, because every field is reloaded.
            changes = 1;
        } else {
            if (gender != user.photo.version) {
                changes |= 2;
            }
            if (emotion != user.photo.mode || eyesColor != user.photo.limit) {
                changes |= 4;
            }
            if (skinColor != user.photo.offset) {
                changes |= 8;
            }
        }

        // Computed on every call, including for a new user, so an identical outfit skips the
        // clothes reload. computeClothesHash sorts user.photo.items in place.
        int hash = computeClothesHash(user.photo.items);
        if (clothesHash != hash) {
            changes |= 16;
        }

        if (changes != 0) {
            updating = true;
            this.user = user;

            // This local mask named layers shadows the layers field.
            int layers = 0;
            // force changed gender/emotions/skin color/eyes settings
            emotion = user.photo.mode;
            if ((changes & 1) != 0 || (changes & 2) != 0) {
                // -1 makes setGender see a change even when the gender is unchanged, so skin and
                // character are rebuilt with the stored colors.
                gender = -1; // force updating layers
                eyesColor = user.photo.limit;
                skinColor = user.photo.offset;
                setGender(user.photo.version);
                layers = 2 | 4;
            } else {
                if ((changes & 4) != 0) {
                    // Zeroing first makes setEyesColor accept the value even when it equals the
                    // current one.
                    eyesColor = 0;
                    setEyesColor(user.photo.limit);
                    layers |= 4;
                }
                if ((changes & 8) != 0) {
                    // Zeroing first makes setSkinColor accept the value even when it equals the
                    // current one.
                    skinColor = 0;
                    setSkinColor(user.photo.offset);
                    layers |= 2;
                }
            }
            // force refresh clothes
            if ((changes & 16) != 0) {
                // Stored before setClothes, which recomputes it from the items actually kept.
                clothesHash = hash;
                setClothes(user.photo.items);
                layers |= 8;
            }

            updating = false;
            if (layers != 0) {
                updateLayers(layers);
            }
        }
    }

    /**
     * True while any download registered by this view is still in flight.
     */
    public boolean hasPendingLoads() {
        return pendingKeys.size() > 0;
    }

    /**
     * Decodes a clothing bitmap that exists on disk. The constructor resolves the file on the
     * calling thread, and doInBackground decodes it. onPostExecute then caches it, stores it in
     * drawablesById, records its clip bounds and rebuilds the clothing slots.
     */
    private class BitmapLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

        private final ClothItem item;
        private File file;

        private BitmapLoadTask(ClothItem item) {
            this.item = item;
            File cache = AssetFileManager.getFile(item.clothingItem.document, true);
            if (cache.exists()) {
                file = cache;
            }
        }

        @Override
        protected BitmapDrawable doInBackground(Void... voids) {
            // A missing file or a failed decode gives null, and onPostExecute then leaves the item
            // without a layer.
            if (file == null) {
                return null;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            return bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            if (result == null) {
                return;
            }

            if (bitmapCache != null) {
                // The result is cached under the file's name.
                bitmapCache.put(file.getName(), result);
            }

            // Keyed by stableId so buildLayers can match the drawable to its item.
            drawablesById.put(item.stableId(), result);

            if (item.width > 0 && item.height > 0) {
                ClipBounds bounds = new ClipBounds();
                bounds.left = item.left;
                bounds.top = item.top;
                bounds.width = item.width;
                bounds.height = item.height;
                boundsByDrawable.put(result.hashCode(), bounds);
            }

            updateLayers(8);
        }
    }

    /**
     * A clothing entry: either a Clothes record or a resource drawable, with its slot bits, draw
     * order and design-space bounds.
     */
    private static class ClothItem {
        private Clothes clothingItem;

        private int slotMask;
        private int layerOrder;

        private int left;
        private int top;
        private int width;
        private int height;

        private int resourceId;

        /**
         * Returns the document id for Clothes items, or the resource id shifted 31 bits left into
         * a long for resource items.
         */
        private long stableId() {
            return clothingItem != null ? clothingItem.document.id : ((long) resourceId << 31);
        }
    }
}
