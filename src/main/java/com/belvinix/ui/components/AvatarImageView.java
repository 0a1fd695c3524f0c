package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belvinix.AssetFileManager;
import com.belvinix.schema.FileLocationBase;

import java.io.File;

/**
 * A round photo: the file of a photo location kept on this device (AssetFileManager), or the
 * placeholder when there is none.
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setRoundRadius(int radius) {
        setOutlineProvider(new RoundOutlineProvider(radius));
        setClipToOutline(true);
    }

    /**
     * filter ("55_55") is the size the photo is shown at; the view scales the file itself.
     */
    public void loadImage(FileLocationBase location, String filter, Drawable placeholder) {
        Bitmap bitmap = null;
        if (location != null) {
            File file = AssetFileManager.getAttachFile(location, true);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageDrawable(placeholder);
        }
    }

    /**
     * ext ("webp") is the format the server would send; files kept here are read whatever it says.
     */
    public void loadImage(FileLocationBase location, String filter, String ext, Drawable placeholder) {
        loadImage(location, filter, placeholder);
    }
}
