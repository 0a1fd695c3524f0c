/*
 * A grid cell 100dp tall with an image above a single-line, centred name. setEmotion binds both.
 * setSelected swaps the background between the theme's selected colour and none.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A cell of the emotions grid: the emotion's preview above its name. A selected cell is
 * highlighted.
 */
public class EmotionCell extends FrameLayout {

    private final ImageView imageView;
    private final TextView nameView;

    public EmotionCell(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image is 64 tall from a top margin of 8. The name's top margin of 76 is 8 + 64 + 4,
        // which puts it just under the image.
        addView(imageView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 64, Gravity.TOP, 4, 8, 4, 0));
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        nameView.setTextColor(ThemeManager.getThemeColor("wardrobeEmotionText"));
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(true);
        addView(nameView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP, 0, 76, 0, 8));
    }

    /**
     * bodyType is the avatar's gender (photo.version); the preview given is already the one for
     * it.
     */
    public void setEmotion(int previewRes, String name, int bodyType) {
        imageView.setImageResource(previewRes);
        nameView.setText(name);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // 0 is a fully transparent colour, so deselecting clears the highlight instead of painting
        // another colour.
        setBackgroundColor(selected ? ThemeManager.getThemeColor("wardrobeEmotionSelectedBackground") : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 100dp, whatever the grid offers. The width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), MeasureSpec.EXACTLY));
    }
}
