/*
 * Shows a store item. setClothes keeps the item, writes its count as the price and calls
 * loadImage, which decodes a picture kept on the device on the calling thread. Price visibility
 * and the selected highlight are set separately by the caller, and setClothes leaves them as they
 * are.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.AssetTypes;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.Document;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

import java.io.File;

/**
 * A store grid cell: the item's picture, and its price in coins at the bottom when shown. A
 * selected cell is highlighted.
 */
public class ClothesCell extends FrameLayout {

    private final ImageView imageView;
    private final TextView priceView;
    private Clothes clothes;

    public ClothesCell(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 8dp on every side keeps the picture off the edge of the highlight.
        addView(imageView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER, 8, 8, 8, 8));
        priceView = new TextView(context);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        priceView.setTypeface(AndroidUtilities.getTypeface(1));
        priceView.setTextColor(ThemeManager.getThemeColor("wardrobeClothesText"));
        priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coin_gold, 0, 0, 0);
        priceView.setCompoundDrawablePadding(AndroidUtilities.dp(2));
        // Hidden until setVisiblePrice(true).
        priceView.setVisibility(GONE);
        addView(priceView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END, 0, 0, 4, 2));
    }

    /**
     * The price is the item's count (see Clothes).
     */
    public void setClothes(Clothes value) {
        clothes = value;
        priceView.setText(String.valueOf(value.count));
        loadImage(imageView, value);
    }

    public Clothes getClothes() {
        return clothes;
    }

    public void setVisiblePrice(boolean visible) {
        priceView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Colour 0 is fully transparent, so deselecting clears the highlight.
        setBackgroundColor(selected ? ThemeManager.getThemeColor("wardrobeClothesSelectedBackground") : 0);
    }

    /**
     * Shows the item's thumbnail, or its document, from the file kept on this device; with neither
     * kept the view is left empty.
     */
    public static void loadImage(ImageView view, Clothes clothes) {
        // Cleared first, so a reused view never keeps the previous item's picture when this item
        // has none.
        view.setImageDrawable(null);
        if (clothes == null) {
            return;
        }
        // A valid thumbnail is preferred over the full document.
        Document document = AssetTypes.isValid(clothes.thumb) ? clothes.thumb : clothes.document;
        if (!AssetTypes.isValid(document)) {
            return;
        }
        // Only the file returned by getFile with true is checked, and decoding runs on the calling
        // thread; a file that fails to decode leaves the view empty.
        File file = AssetFileManager.getFile(document, true);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
