/*
 * Static helpers for the UI. checkDisplaySize fills the shared display state (density, displaySize
 * and statusBarHeight), and dp, dpf and the tablet and size getters read it afterwards. Work is
 * posted to the main thread through one Handler that is created on first use. requestAdjustResize
 * and removeAdjustResize share the fields adjustOwner and adjustPreviousMode, so for each owner a
 * request must come before its matching remove. Many public methods are one-line aliases that pass
 * straight to another helper here. The drawable builders use ripples from API 21 on and state
 * lists below that.
 */
package com.belvinix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static screen, keyboard, threading and drawable helpers shared by the UI. Sizes passed to dp
 * and its relatives are in dp; results are pixels.
 */
public class AndroidUtilities {

    /**
     * Display.getSize fills this one Point in place. getScreenSize returns the same object, so
     * holders of it see later updates.
     */
    public static Point displaySize = new Point();
    public static int statusBarHeight = 0;
    /**
     * Stays at 1 until checkDisplaySize runs, so any dp call made before then returns the dp value
     * unscaled.
     */
    public static float density = 1;
    public static boolean isInMultiwindow;

    public static Interpolator defaultInterpolator = new DecelerateInterpolator();
    public static Interpolator fadeInterpolator = new AccelerateDecelerateInterpolator();
    public static Interpolator moveInterpolator = new DecelerateInterpolator();

    /** Largest side, in pixels, of a full photo; thumbnails use getThumbSize. */
    private static final int PHOTO_SIZE = 1280;
    /**
     * Side, in pixels, returned by getThumbSize.
     */
    private static final int THUMB_SIZE = 320;

    /**
     * Created by getUiHandler on the main looper the first time anything is posted.
     */
    private static Handler uiHandler;

    /** Whoever last switched the window to adjust-resize, and the mode it replaced. */
    private static Object adjustOwner;
    /**
     * Captured only while no owner holds adjust-resize, so a second request still restores the
     * mode from before the first request.
     */
    private static int adjustPreviousMode;

    /**
     * Reads density, the display size and the status bar height. Called at start and again when
     * the configuration changes.
     */
    public static void checkDisplaySize(Context context, Configuration newConfiguration) {
        Resources resources = context.getResources();
        Configuration configuration = newConfiguration != null ? newConfiguration : resources.getConfiguration();
        // A defined densityDpi is divided by the 160 dpi baseline. For example, 480 dpi gives 3.0.
        // When densityDpi is undefined, the density from the resources' display metrics is used.
        density = configuration.densityDpi != Configuration.DENSITY_DPI_UNDEFINED ? configuration.densityDpi / 160.0f : resources.getDisplayMetrics().density;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            if (display != null) {
                // getSize writes into the shared displaySize instead of replacing it, which keeps
                // references handed out by getScreenSize current.
                display.getSize(displaySize);
            }
        }
        // Looks up the platform's own status bar dimension. If the lookup fails, statusBarHeight
        // keeps its previous value, which starts at 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
    }

    public static int dp(float value) {
        // Zero is returned as is. Any other value is rounded up, so a small size never collapses
        // to 0 pixels.
        if (value == 0) {
            return 0;
        }
        // Example at density 1.5: dp(1) gives ceil(1.5) = 2, dp(10) gives 15, and dp(-1) gives
        // ceil(-1.5) = -1.
        return (int) Math.ceil(density * value);
    }

    public static float dpf(float value) {
        // Unrounded, for drawing code that takes fractional pixels.
        return density * value;
    }

    public static float sp(float value) {
        // Uses the application's display metrics, so the user's font scale is applied.
        // applicationContext must already be set.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, ApplicationLoader.applicationContext.getResources().getDisplayMetrics());
    }

    /**
     * A margin in dp for LayoutHelper; it is the value itself.
     */
    public static float scaledMargin(int value) {
        return value;
    }

    public static float scale(int value) {
        return scaledMargin(value);
    }

    /**
     * 1 (Typeface.BOLD) gives the bold face, anything else the regular one.
     */
    public static Typeface getTypeface(int style) {
        return style == Typeface.BOLD ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    private static Handler getUiHandler() {
        if (uiHandler == null) {
            // Bound to the main looper, so everything posted through it runs on the UI thread
            // whatever thread posts it.
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // With no delay the runnable is queued behind the messages already waiting on the main
        // thread. It never runs inline, even when called on the UI thread.
        if (delay == 0) {
            getUiHandler().post(runnable);
        } else {
            getUiHandler().postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        // Removes every pending post of this exact runnable instance, both immediate and delayed.
        // A runnable that has already started is not stopped.
        getUiHandler().removeCallbacks(runnable);
    }

    /**
     * Posts to the main thread, so the runnable runs after the layout pass already queued there.
     */
    public static void runAfterLayout(Runnable runnable) {
        runOnUIThread(runnable);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline. The
        // view should normally have focus.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method is active, using the view's window token. A view that
        // is not attached has no token.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setCursorDrawable(EditText editText, int resId) {
        // From API 29 the public setter is used. Older versions set TextView's private cursor
        // resource field through reflection, and any failure there is swallowed, leaving the
        // default cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            editText.setTextCursorDrawable(resId);
        } else {
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.setInt(editText, resId);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Shakes the view sideways by x dp.
     */
    public static void shakeView(View view, float x) {
        float offset = dp(x);
        // Keyframes go 0, +offset, -offset, +offset, -offset, 0 over 300 ms, ending where the view
        // started. For example, x = 4 at density 2 swings 8 pixels each way.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, offset, -offset, offset, -offset, 0);
        animator.setDuration(300);
        animator.start();
    }

    public static void shake(View view, float x) {
        shakeView(view, x);
    }

    public static void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) ApplicationLoader.applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator service is skipped silently.
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Haptic feedback before a shake; the same as vibrate, it does not wait.
     */
    public static void delay(long milliseconds) {
        vibrate(milliseconds);
    }

    /**
     * Switches the activity's window to adjust-resize for owner, remembering the mode it had.
     */
    public static void requestAdjustResize(Activity activity, Object owner) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (adjustOwner == null) {
            // Saves the window's mode only on the first request, before any owner has changed it.
            adjustPreviousMode = window.getAttributes().softInputMode;
        }
        adjustOwner = owner;
        // The adjust bits of the saved mode are cleared and replaced with adjust-resize, while its
        // state bits are kept. For example, a saved mode of adjust-pan plus always-hidden becomes
        // adjust-resize plus always-hidden.
        window.setSoftInputMode((adjustPreviousMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Puts the remembered mode back, but only for the owner that asked for adjust-resize last.
     */
    public static void removeAdjustResize(Activity activity, Object owner) {
        // A remove from any other owner, or after the mode was already restored, does nothing, so
        // the most recent requester decides when the window goes back.
        if (activity == null || adjustOwner == null || !adjustOwner.equals(owner)) {
            return;
        }
        adjustOwner = null;
        // Clearing adjustOwner first means the next request captures the window's mode as it is
        // then.
        activity.getWindow().setSoftInputMode(adjustPreviousMode);
    }

    public static boolean isTablet() {
        // 600 dp on the screen's smallest side is the threshold for a tablet, so the result does
        // not change with rotation.
        return ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static Point getScreenSize() {
        return displaySize;
    }

    /**
     * The view's position in its window, as {x, y}.
     */
    public static int[] getViewLocation(View view) {
        int[] location = new int[2];
        // A new array each call, filled with window coordinates, which include the status bar
        // area.
        view.getLocationInWindow(location);
        return location;
    }

    /**
     * Converts a physical distance in centimetres to pixels, along x when horizontal, else y.
     */
    public static float distanceToPixels(float centimetres, boolean horizontal) {
        DisplayMetrics metrics = ApplicationLoader.applicationContext.getResources().getDisplayMetrics();
        // Centimetres are converted to inches and multiplied by the physical dpi along the axis.
        // For example, 1 cm at 420 xdpi gives 1 / 2.54 × 420 ≈ 165.4 pixels.
        return centimetres / 2.54f * (horizontal ? metrics.xdpi : metrics.ydpi);
    }

    public static float getPixelDistance(float centimetres, boolean horizontal) {
        return distanceToPixels(centimetres, horizontal);
    }

    public static int getThumbSize() {
        return THUMB_SIZE;
    }

    public static int getPhotoSize() {
        return PHOTO_SIZE;
    }

    /**
     * Drops leading and trailing whitespace, keeping any spans of what remains.
     */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        // Character.isWhitespace is the test, so non-breaking spaces are kept.
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        // subSequence keeps the spans of Spanned text. Text that is all whitespace gives an empty
        // sequence.
        return text.subSequence(start, end);
    }

    public static CharSequence getTrimmedText(CharSequence text) {
        return trim(text);
    }

    public static String getTrimmedString(CharSequence text) {
        return trim(text).toString();
    }

    public static String trimText(CharSequence text) {
        return getTrimmedString(text);
    }

    /**
     * Joins the two name parts with a space and makes bold the first place where query (lower
     * case) starts the name or one of its words.
     */
    public static CharSequence highlightName(String first, String last, String query) {
        String name;
        // A missing or empty first name falls back to the last name, and a null last name falls
        // back to "".
        if (first == null || first.length() == 0) {
            name = last == null ? "" : last;
        } else if (last == null || last.length() == 0) {
            name = first;
        } else {
            name = first + " " + last;
        }
        name = name.trim();
        String lower = name.toLowerCase();
        int start = -1;
        // Compared against the lower-cased name, so query must already be lower case to match. An
        // empty query passes startsWith, but the check below then returns the name unstyled.
        if (lower.startsWith(query)) {
            start = 0;
        } else {
            // Matches the start of a later word; the +1 skips the space. For example, with name
            // "Ann Lee" and query "le", indexOf(" le") is 3, so "Le" at 4..6 is bolded.
            int index = lower.indexOf(" " + query);
            if (index >= 0) {
                start = index + 1;
            }
        }
        if (query.length() == 0 || start < 0) {
            return name;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        // The end is clamped to the name length so the span can never run past the text.
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, Math.min(start + query.length(), name.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static CharSequence generateSearchName(String first, String last, String query) {
        return highlightName(first, last, query);
    }

    /**
     * The device's locales, in the user's order of preference.
     */
    public static List<Locale> getLocales() {
        ArrayList<Locale> result = new ArrayList<>();
        Configuration configuration = Resources.getSystem().getConfiguration();
        // From API 24 the whole preference list is read. Older versions expose only the single
        // configured locale.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList list = configuration.getLocales();
            for (int a = 0; a < list.size(); a++) {
                result.add(list.get(a));
            }
        } else {
            // Uses the system configuration, not the app's resources, so a locale override inside
            // the app is not reflected.
            result.add(configuration.locale);
        }
        return result;
    }

    public static List<Locale> getAppLocales() {
        return getLocales();
    }

    public static int compare(int lhs, int rhs) {
        return Integer.compare(lhs, rhs);
    }

    /**
     * Mixes each ARGB channel: ratio 0 gives color1, 1 gives color2.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        // Each channel is weighted and truncated. For example, blending 0xFF000000 with 0xFFFFFFFF
        // at 0.5 gives 255 alpha and 127 for each colour channel (127.5 truncated).
        float inverse = 1.0f - ratio;
        int a = (int) (Color.alpha(color1) * inverse + Color.alpha(color2) * ratio);
        int r = (int) (Color.red(color1) * inverse + Color.red(color2) * ratio);
        int g = (int) (Color.green(color1) * inverse + Color.green(color2) * ratio);
        int b = (int) (Color.blue(color1) * inverse + Color.blue(color2) * ratio);
        return Color.argb(a, r, g, b);
    }

    /**
     * The platform's selectable item background.
     */
    public static Drawable getSelectorDrawable() {
        // Resolved against the application context's theme. The TypedArray is recycled once the
        // drawable has been read.
        TypedArray array = ApplicationLoader.applicationContext.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    public static Drawable getSelectableBackground() {
        return getSelectorDrawable();
    }

    /**
     * A pressed-state highlight in color. Type 0 keeps it inside the view's bounds; other types
     * let the ripple spread past them.
     */
    public static Drawable createSelectorDrawable(int color, int type) {
        if (Build.VERSION.SDK_INT >= 21) {
            // A non-null mask makes the ripple stay within the view's bounds. With a null mask and
            // no content, the ripple is drawn unbounded.
            Drawable mask = type == 0 ? new ColorDrawable(0xffffffff) : null;
            return new RippleDrawable(ColorStateList.valueOf(color), null, mask);
        }
        // Below API 21 the colour is shown solidly while pressed or selected, and is transparent
        // otherwise.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color));
        // States are matched in the order they were added, so the wildcard must come last or it
        // would hide the pressed and selected states.
        drawable.addState(StateSet.WILD_CARD, new ColorDrawable(0));
        return drawable;
    }

    public static Drawable createBarSelectorDrawable(int color, boolean masked) {
        // masked selects type 0, the bounded ripple. Unmasked selects the unbounded one.
        return createSelectorDrawable(color, masked ? 0 : 1);
    }

    /**
     * A circle of size pixels in color, with a rippleColor highlight when pressed.
     */
    public static Drawable createCircleSelectorDrawable(int size, int color, int rippleColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), createCircleDrawable(size, color), null);
        }
        StateListDrawable drawable = new StateListDrawable();
        // When pressed, a second circle in rippleColor is layered over the base circle, so a
        // translucent rippleColor tints the base rather than replacing it.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new LayerDrawable(new Drawable[]{createCircleDrawable(size, color), createCircleDrawable(size, rippleColor)}));
        drawable.addState(StateSet.WILD_CARD, createCircleDrawable(size, color));
        return drawable;
    }

    public static Drawable createRoundRectDrawable(int radius, int color) {
        // The eight values are the x and y radii of the four corners, all set to the same radius.
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(color);
        return drawable;
    }

    public static Drawable createCircleDrawable(int size, int color) {
        OvalShape ovalShape = new OvalShape();
        // The intrinsic sizes are set as well as the shape size, so wrap_content views and the
        // layer insets below get size pixels.
        ovalShape.resize(size, size);
        ShapeDrawable drawable = new ShapeDrawable(ovalShape);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * A circle of size pixels with the icon centred on it. setCombinedDrawableColor colors either
     * part.
     */
    public static Drawable createCircleDrawableWithIcon(int size, int iconRes) {
        // mutate gives this drawable its own state, so the colour filter set later by
        // setCombinedDrawableColor does not affect other users of the same resource.
        Drawable icon = ContextCompat.getDrawable(ApplicationLoader.applicationContext, iconRes).mutate();
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{createCircleDrawable(size, 0xffffffff), icon});
        // Equal insets centre the icon. For example, a 48 px circle with a 24 px icon gives insets
        // of 12 on each side.
        int horizontal = (size - icon.getIntrinsicWidth()) / 2;
        int vertical = (size - icon.getIntrinsicHeight()) / 2;
        drawable.setLayerInset(1, horizontal, vertical, horizontal, vertical);
        return drawable;
    }

    /**
     * Colors the icon of a createCircleDrawableWithIcon result when isIcon, otherwise its circle.
     */
    public static void setCombinedDrawableColor(Drawable combinedDrawable, int color, boolean isIcon) {
        // Expects exactly the layout built by createCircleDrawableWithIcon: layer 0 is a
        // ShapeDrawable and layer 1 is the icon. Any other drawable fails the casts.
        LayerDrawable drawable = (LayerDrawable) combinedDrawable;
        if (isIcon) {
            // MULTIPLY tints the icon's own pixels and leaves its transparent areas clear.
            drawable.getDrawable(1).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        } else {
            ((ShapeDrawable) drawable.getDrawable(0)).getPaint().setColor(color);
        }
        // Prompts a redraw so the new colour appears without any change to the view.
        drawable.invalidateSelf();
    }

    /**
     * The icon redrawn at scale times its intrinsic size; the caller sets its color filter.
     */
    public static Drawable createScaledIconDrawable(int iconRes, float scale) {
        Context context = ApplicationLoader.applicationContext;
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        // Sizes are truncated. For example, a 24 px icon at scale 1.5 becomes a 36 px bitmap.
        int width = (int) (icon.getIntrinsicWidth() * scale);
        int height = (int) (icon.getIntrinsicHeight() * scale);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        // The icon is rasterised once. The resulting BitmapDrawable no longer follows changes to
        // the vector or to its state.
        icon.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getTintedDrawable(int iconRes, float scale) {
        return createScaledIconDrawable(iconRes, scale);
    }

    /**
     * An icon view for a tab strip: the icon in color, or in selectedColor while selected.
     */
    public static View createTabIcon(Context context, int iconRes, int color, int selectedColor) {
        // Two separately mutated copies let each state keep its own colour filter, instead of
        // sharing one.
        Drawable selected = ContextCompat.getDrawable(context, iconRes).mutate();
        selected.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        Drawable normal = ContextCompat.getDrawable(context, iconRes).mutate();
        normal.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        // Selected is added before the wildcard so that the selected icon wins while the view is
        // selected.
        drawable.addState(StateSet.WILD_CARD, normal);
        ImageView imageView = new ImageView(context);
        // CENTER draws the icon at its intrinsic size without scaling.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    /**
     * True while the list is being dragged or is still settling.
     */
    public static boolean isScrolling(RecyclerView recyclerView) {
        // Anything other than idle counts, so both dragging and settling after a fling return
        // true.
        return recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
    }

    public static boolean isScrollable(RecyclerView recyclerView) {
        return isScrolling(recyclerView);
    }

    /**
     * A new file name for a camera capture in the app's external pictures directory, or null
     * when that directory is unavailable.
     */
    public static File createCameraFile() {
        // This is app-specific external storage, so no storage permission is needed. It is null
        // when the storage is unavailable.
        File directory = ApplicationLoader.applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            return null;
        }
        // Locale.US keeps the digits ASCII in any locale. The milliseconds part keeps names from
        // captures taken in quick succession apart.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(directory, "IMG_" + date + ".jpg");
    }

    public static void addToGallery(String path) {
        // Asks the media scanner to index the file so it appears in galleries. Nothing is waited
        // for or reported back.
        MediaScannerConnection.scanFile(ApplicationLoader.applicationContext, new String[]{path}, null, null);
    }

    public static File getCacheDir() {
        return ApplicationLoader.applicationContext.getCacheDir();
    }

    /**
     * Writes the rest of input to destination; input stays open.
     */
    public static void copyFile(InputStream input, File destination) throws IOException {
        // Any existing file at destination is overwritten. The finally block closes the output
        // even if reading or writing fails partway.
        OutputStream output = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[4096];
            int length;
            // Stops at end of stream, which read reports as -1.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } finally {
            output.close();
        }
    }
}
