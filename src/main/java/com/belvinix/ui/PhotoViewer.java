package com.belvinix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvinix.AndroidUtilities;
import com.belvinix.BitmapUtils;
import com.belvinix.LocaleController;
import com.belvinix.LocationController;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.ui.components.LayoutHelper;

import java.util.ArrayList;

/**
 * The full-screen photo viewer. Lists hide the tile of the photo it shows, so that the photo
 * seems to move from the tile into the viewer. Written so far only as far as that query and
 * picking a photo (openPhotoForSelect: the photo over a black screen and a Send button) need:
 * opening the viewer on a shown photo belongs to the albums and feed screens, and until it opens
 * nothing is hidden.
 */
public class PhotoViewer {

    /**
     * What the screen that opened the viewer is told.
     */
    public interface ThumbProvider {
        /**
         * Send was pressed on the photo at index.
         */
        default void sendButtonPressed(int index) {
        }
    }

    private static volatile PhotoViewer instance;

    private FileLocationBase shownFile;
    private Activity parentActivity;

    public static PhotoViewer getInstance() {
        PhotoViewer localInstance = instance;
        if (localInstance == null) {
            synchronized (PhotoViewer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PhotoViewer();
                }
            }
        }
        return localInstance;
    }

    public boolean isFileHidden(FileLocationBase file) {
        return file != null && shownFile != null && file.volumeId == shownFile.volumeId && file.localId == shownFile.localId;
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    /**
     * Shows the photo at index of photos (LocationController.PhotoEntry items) for the user to
     * send; Send tells provider and closes the viewer. type and chatActivity say where the photo
     * goes, and one photo at a time is shown whatever they say.
     */
    public void openPhotoForSelect(ArrayList<Object> photos, int index, int type, ThumbProvider provider, Object chatActivity) {
        if (parentActivity == null || index < 0 || index >= photos.size()) {
            return;
        }
        LocationController.PhotoEntry entry = (LocationController.PhotoEntry) photos.get(index);
        Dialog dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout container = new FrameLayout(parentActivity);
        ImageView imageView = new ImageView(parentActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        float side = AndroidUtilities.getPhotoSize();
        Bitmap bitmap = BitmapUtils.loadBitmap(entry.imagePath != null ? entry.imagePath : entry.path, null, side, side, true);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setRotation(entry.orientation);
        }
        container.addView(imageView, LayoutHelper.createFrame(-1, -1));
        Button sendButton = new Button(parentActivity);
        sendButton.setText(LocaleController.getString("Send", R.string.Send));
        sendButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (provider != null) {
                provider.sendButtonPressed(index);
            }
        });
        container.addView(sendButton, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 16, 16, 16, 16));
        dialog.setContentView(container);
        dialog.show();
    }
}
