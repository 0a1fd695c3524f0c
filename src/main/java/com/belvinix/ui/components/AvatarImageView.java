/*
 * Wraps one ImageReceiver that does all loading and drawing. The view forwards its setters to the
 * receiver and passes on its attach and detach calls. At each draw it sets the receiver's area to
 * the full view size. The last argument of setImage is 0 for setImageLocation and 1 for both
 * loadImage forms, and only the loadImage form with ext passes a format.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvinix.ImageReceiver;
import com.belvinix.schema.FileLocationBase;

/**
 * A view showing one image through an ImageReceiver: the file of a location (fetched from the
 * backend when it is not on this device), or a drawable in its place.
 */
public class AvatarImageView extends View {

    private final ImageReceiver imageReceiver;

    public AvatarImageView(Context context) {
        super(context);
        // The receiver is created once with this view and kept for the view's whole life.
        imageReceiver = new ImageReceiver(this);
    }

    public void setRoundRadius(int radius) {
        imageReceiver.setRoundRadius(radius);
    }

    /**
     * The placeholder shows until the location's file is there.
     */
    public void setImageLocation(FileLocationBase location, String filter, Drawable placeholder) {
        imageReceiver.setImage(location, filter, placeholder, null, 0);
    }

    /**
     * Same as setImageDrawable: the drawable goes to the receiver unchanged, whatever the method
     * name suggests.
     */
    public void setImageBitmap(Drawable drawable) {
        imageReceiver.setImageDrawable(drawable);
    }

    public void setImageDrawable(Drawable drawable) {
        imageReceiver.setImageDrawable(drawable);
    }

    /**
     * As setImageLocation, the file looked for in the cache directory first (where a picked photo
     * is kept); filter ("55_55") is the size the photo is shown at.
     */
    public void loadImage(FileLocationBase location, String filter, Drawable placeholder) {
        imageReceiver.setImage(location, filter, placeholder, null, 1);
    }

    /**
     * ext ("webp") is the format the server sends.
     */
    public void loadImage(FileLocationBase location, String filter, String ext, Drawable placeholder) {
        imageReceiver.setImage(location, filter, placeholder, ext, 1);
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver hears of every attach after the View's own handling, and of every detach
        // likewise below.
        imageReceiver.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageReceiver.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Coordinates are reset on every draw, so a resized view needs no extra call; the image
        // spans 0,0 to width,height.
        imageReceiver.setImageCoords(0, 0, getWidth(), getHeight());
        imageReceiver.draw(canvas);
    }
}
