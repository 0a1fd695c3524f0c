/*
 * Every factory ends in one of three builders: the seven-argument createFrame, the eight-argument
 * createLinear, or createRelative. All other methods only forward to them, filling any missing
 * gravity, weight or margins with defaults. Sizes go through getSize and margins through
 * AndroidUtilities.dp. Many names are aliases with identical results, so a change to a builder
 * reaches all of them.
 */
package com.belvinix.ui.components;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinix.AndroidUtilities;

/**
 * Layout params in dp. A size of -1 is MATCH_PARENT and -2 WRAP_CONTENT; any other size and all
 * margins are dp. FrameLayout params are MarginLayoutParams, so RelativeLayout parents take them
 * too (gravity is then ignored).
 */
public class LayoutHelper {

    /**
     * Negative sizes pass through unchanged as layout constants; zero and positive sizes become
     * pixels. Example: -2 stays WRAP_CONTENT, and 48 becomes dp(48).
     */
    private static int getSize(float size) {
        return (int) (size < 0 ? size : AndroidUtilities.dp(size));
    }

    // FrameLayout

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // The width is an int but the height a float, so callers can give fractional dp heights.
        // The gravity goes into the constructor.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    /**
     * Margins without gravity.
     */
    public static FrameLayout.LayoutParams createFrame(int width, float height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // UNSPECIFIED_GRAVITY leaves placement to the FrameLayout's own default.
        return createFrame(width, height, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        // The int height widens to float to reach the seven-argument form, with zero margins.
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        // No gravity and no margins.
        return createFrame(width, height, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, 0, 0, 0, 0);
    }

    /**
     * Another name for the seven-argument createFrame, with the same result.
     */
    public static FrameLayout.LayoutParams create(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Takes the height as an int, which widens on the call, so the result matches createFrame.
     */
    public static FrameLayout.LayoutParams createFrameMargins(int width, int height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * This method and the next four are plain aliases of the seven-argument createFrame; none of
     * them changes an argument.
     */
    public static FrameLayout.LayoutParams createFrameWithMargins(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameMarginsAll(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameFill(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameLayout(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static FrameLayout.LayoutParams createFrameGravity(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createFrame(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Gravity without margins, like createFrame(int, int, int) but with a float height.
     */
    public static FrameLayout.LayoutParams createFrameGravity(int width, float height, int gravity) {
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    /**
     * Alias of the three-argument createFrameGravity.
     */
    public static FrameLayout.LayoutParams createFrameWithGravity(int width, float height, int gravity) {
        return createFrame(width, height, gravity, 0, 0, 0, 0);
    }

    /**
     * This method and the next two forward to createFrame(width, height): no gravity and no
     * margins.
     */
    public static FrameLayout.LayoutParams createFrameSize(int width, float height) {
        return createFrame(width, height);
    }

    public static FrameLayout.LayoutParams createFrameWithSize(int width, float height) {
        return createFrame(width, height);
    }

    public static FrameLayout.LayoutParams createFrameWidth(int width, float height) {
        return createFrame(width, height);
    }

    /**
     * FrameLayout params for parents that are FrameLayouts; no weight is set.
     */
    public static FrameLayout.LayoutParams createWeightedLayout(int width, float height) {
        return createFrame(width, height);
    }

    // LinearLayout

    /**
     * For a RelativeLayout parent: margins in dp and one RelativeLayout rule verb (12 is
     * ALIGN_PARENT_BOTTOM).
     */
    public static RelativeLayout.LayoutParams createRelative(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin, int rule) {
        // The margins here are ints but are still taken as dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getSize(width), getSize(height));
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        // addRule(verb) sets the rule with no anchor view, so only parent-relative verbs fit; a
        // rule needing a sibling id cannot be given through this method.
        layoutParams.addRule(rule);
        return layoutParams;
    }

    public static LinearLayout.LayoutParams createLinear(int width, float height, float weight, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // Weight goes into the constructor. A weight of 0 keeps the given size, while a positive
        // weight shares out the parent's leftover space.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        // A gravity of -1 is LinearLayout.LayoutParams' default, meaning none is set; the shorter
        // forms pass it when no gravity is given.
        layoutParams.gravity = gravity;
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    public static LinearLayout.LayoutParams createLinear(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // Weight 0.
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Chosen when every argument is an int. The ints widen into the eight-argument call, so
        // the result matches the float form.
        return createLinear(width, height, 0, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, float height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // Gravity -1 (none) and weight 0.
        return createLinear(width, height, 0, -1, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinear(int width, float height, float weight, int gravity) {
        // Weight and gravity, with no margins.
        return createLinear(width, height, weight, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        // Gravity only: weight 0 and no margins.
        return createLinear(width, height, 0, gravity, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, float height) {
        return createLinear(width, height, 0, -1, 0, 0, 0, 0);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        // The cast is needed: without it the call would resolve to this same method and recurse
        // without end.
        return createLinear(width, (float) height);
    }

    public static LinearLayout.LayoutParams createLinearWrap(int width, float height) {
        // Alias of createLinear(width, height).
        return createLinear(width, height);
    }

    public static LinearLayout.LayoutParams createLinearWeight(int width, float height, float weight, int gravity) {
        // Alias of the four-argument createLinear.
        return createLinear(width, height, weight, gravity);
    }

    public static LinearLayout.LayoutParams createLinearWithWeight(int width, float height, float weight, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // Alias of the eight-argument builder.
        return createLinear(width, height, weight, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearMargins(int width, float height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // Alias of the six-argument form, so no gravity is set.
        return createLinear(width, height, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearMargins(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // This method and the next two are aliases of the seven-argument createLinear that takes a
        // gravity; the weight stays 0.
        return createLinear(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearWithMargins(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }

    public static LinearLayout.LayoutParams createLinearLayout(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        return createLinear(width, height, gravity, leftMargin, topMargin, rightMargin, bottomMargin);
    }
}
