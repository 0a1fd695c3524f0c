/*
 * Keeps one viewer per process (getInstance), which needs setParentActivity before any open call,
 * and setParentFragment for the overlay's profile and contact actions. show builds a black
 * FrameLayout holding an AvatarImageView and, for a Photo, a PhotoActionsView. It adds that layout
 * to the activity's content view and takes focus so key events reach it. containerView,
 * actionsView and shownFile describe the open viewer, and closePhoto clears all three together.
 * Picking uses a separate full-screen Dialog and touches none of that state.
 */
package com.belvinix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.BitmapUtils;
import com.belvinix.ContactDeleter;
import com.belvinix.ContactsController;
import com.belvinix.ImageReceiver;
import com.belvinix.LocaleController;
import com.belvinix.LocationController;
import com.belvinix.MessageObject;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.PhotoSizeEmpty;
import com.belvinix.schema.UpdateState;
import com.belvinix.schema.User;
import com.belvinix.ui.activity.ProfileActivity;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.viewer.PhotoActionsView;

import java.util.ArrayList;

/**
 * The full-screen photo viewer, laid over the parent activity's content: the photo (fetched from
 * the backend when it is not on this device) with the likes, comments and report overlay
 * (PhotoActionsView) on top. A double tap likes, back closes the overlay's sheets first and then
 * the viewer. Lists hide the tile of the photo it shows, so that the photo seems to move from the
 * tile into the viewer. A photo being picked is shown apart (openPhotoForSelect: the photo over a
 * black screen and a Send button).
 */
public class PhotoViewer {

    /**
     * Where the tile of a photo is on screen, filled in by the list that opened the viewer.
     */
    public static class ThumbInfo {
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        public Bitmap thumb;
        public int radius;
        public int size;
    }

    /**
     * What the opener tells the viewer: where a photo's tile is, and, when photos are picked, that
     * send was pressed.
     */
    public interface ThumbProvider {
        default ThumbInfo getThumbInfo(MessageObject messageObject, FileLocationBase fileLocation, int index) {
            return null;
        }

        default void sendButtonPressed(int index) {
        }
    }

    /**
     * volatile together with the double-checked lock in getInstance, so another thread never sees
     * a half-built instance.
     */
    private static volatile PhotoViewer instance;

    private FileLocationBase shownFile;
    private Activity parentActivity;
    private BaseFragment parentFragment;
    private FrameLayout containerView;
    private PhotoActionsView actionsView;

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

    /**
     * Compares by volumeId and localId, so a different object for the same file matches. It is
     * false while nothing is shown or while the shown photo had no location.
     */
    public boolean isFileHidden(FileLocationBase file) {
        return file != null && shownFile != null && file.volumeId == shownFile.volumeId && file.localId == shownFile.localId;
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public void setParentFragment(BaseFragment fragment) {
        parentFragment = fragment;
    }

    /**
     * Shows the photo at index of photos (LocationController.PhotoEntry items) for the user to
     * send; Send tells provider and closes the viewer. type and chatActivity say where the photo
     * goes, and one photo at a time is shown whatever they say.
     */
    public void openPhotoForSelect(ArrayList<Object> photos, int index, int type, ThumbProvider provider, Object chatActivity) {
        // With no parent activity, or with index outside photos, nothing is shown. photos itself
        // must not be null, and its item at index must be a PhotoEntry or the cast throws.
        if (parentActivity == null || index < 0 || index >= photos.size()) {
            return;
        }
        LocationController.PhotoEntry entry = (LocationController.PhotoEntry) photos.get(index);
        Dialog dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout container = new FrameLayout(parentActivity);
        ImageView imageView = new ImageView(parentActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        float side = AndroidUtilities.getPhotoSize();
        // The edited image (imagePath) wins over the original path; both bounds are the screen's
        // photo size.
        Bitmap bitmap = BitmapUtils.loadBitmap(entry.imagePath != null ? entry.imagePath : entry.path, null, side, side, true);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // The entry's orientation is applied only when a bitmap loaded; otherwise the dialog
            // shows black with the Send button.
            imageView.setRotation(entry.orientation);
        }
        container.addView(imageView, LayoutHelper.createFrame(-1, -1));
        Button sendButton = new Button(parentActivity);
        sendButton.setText(LocaleController.getString("Send", R.string.Send));
        sendButton.setOnClickListener(v -> {
            // The dialog is dismissed before the provider hears of the send, and with a null
            // provider Send just closes it.
            dialog.dismiss();
            if (provider != null) {
                provider.sendButtonPressed(index);
            }
        });
        container.addView(sendButton, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 16, 16, 16, 16));
        dialog.setContentView(container);
        dialog.show();
    }

    /**
     * True from show until closePhoto; a picking dialog doesn't count.
     */
    public boolean isVisible() {
        return containerView != null;
    }

    public PhotoActionsView getActionsView() {
        return actionsView;
    }

    /**
     * Shows the photo's size closest to the screen's photo size, with the overlay set to the
     * photo. A viewer already open is closed first.
     */
    public void openPhoto(Photo photo, ThumbProvider provider) {
        if (photo == null) {
            return;
        }
        PhotoSize size = AssetFileManager.getClosestPhotoSize(photo.sizes, AndroidUtilities.getPhotoSize());
        // When no usable size exists (none, PhotoSizeEmpty, or an UpdateState location), the
        // viewer still opens, with the overlay over a black screen and no file hidden.
        show(photo, size != null && !(size instanceof PhotoSizeEmpty) && !(size.location instanceof UpdateState) ? size.location : null);
    }

    /**
     * Shows the file as the feed's rows ask (index and type are the row's); with no Photo, the
     * likes and comments overlay is left out.
     */
    public void openPhoto(FileLocationBase fileLocation, int index, int type, ThumbProvider provider) {
        show(null, fileLocation);
    }

    private void show(Photo photo, FileLocationBase location) {
        if (parentActivity == null) {
            return;
        }
        // Closing first keeps at most one container in the content view and destroys the previous
        // overlay.
        closePhoto();

        containerView = new FrameLayout(parentActivity) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // The overlay sees each key before the viewer; back closes the viewer only on
                // ACTION_UP, and only after the overlay declined it.
                if (actionsView != null && actionsView.onKeyEvent(event)) {
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    closePhoto();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        containerView.setBackgroundColor(0xff000000);
        // Being focusable, plus the requestFocus in attach, is what routes key events to
        // dispatchKeyEvent above.
        containerView.setFocusable(true);
        containerView.setFocusableInTouchMode(true);

        AvatarImageView imageView = new AvatarImageView(parentActivity);
        if (location != null) {
            // shownFile is set only with a location, so isFileHidden stays false for a photo shown
            // without one.
            shownFile = location;
            imageView.setImageLocation(location, null, null);
        }
        GestureDetector gestureDetector = new GestureDetector(parentActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN makes the detector receive the rest of the gesture; without
                // it onDoubleTap never fires.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap with no overlay, as from the file-only openPhoto, is not consumed.
                return actionsView != null && actionsView.onDoubleTap(e);
            }
        });
        imageView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        containerView.addView(imageView, LayoutHelper.createFrame(-1, -1));

        if (photo == null) {
            // Without a Photo no overlay is made and actionsView stays null, which the key and
            // double-tap handlers check for.
            attach();
            return;
        }
        actionsView = new PhotoActionsView(parentActivity);
        actionsView.setPhoto(photo);
        actionsView.setDelegate(new PhotoActionsView.UserActionListener() {
            @Override
            public void onUserClick(int userId) {
                // The viewer is removed first, then userId's profile is opened from the fragment
                // given to setParentFragment. With none set, the tap only closes the viewer.
                BaseFragment fragment = parentFragment;
                closePhoto();
                if (fragment != null) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", userId);
                    fragment.presentFragment(new ProfileActivity(args));
                }
            }

            @Override
            public void onUserLongClick(int userId) {
                // The comment menu's contact item: deletes the author from the contacts, or adds
                // them, as the feed's row menu does.
                User user = UserRepository.getInstance().getUser(userId);
                // A user not in UserRepository leaves the contacts untouched.
                if (user == null) {
                    return;
                }
                if (ContactsController.getInstance().isContact(userId)) {
                    ArrayList<User> users = new ArrayList<>();
                    users.add(user);
                    // Removal goes through both ContactDeleter and ContactsController, and the
                    // latter takes a list.
                    ContactDeleter.deleteContact(userId);
                    ContactsController.getInstance().deleteContacts(users);
                } else {
                    ContactsController.getInstance().addContact(user, parentFragment);
                }
            }
        });
        containerView.addView(actionsView, LayoutHelper.createFrame(-1, -1));
        attach();
    }

    private void attach() {
        // android.R.id.content is the activity's content frame; the viewer fills it, laid over
        // whatever it already holds.
        ViewGroup content = parentActivity.findViewById(android.R.id.content);
        content.addView(containerView, new FrameLayout.LayoutParams(-1, -1));
        containerView.requestFocus();
    }

    public void closePhoto() {
        if (containerView == null) {
            return;
        }
        if (actionsView != null) {
            // The overlay is reset, then destroyed, before its container leaves the view tree.
            actionsView.onReset();
            actionsView.onDestroy();
        }
        ((ViewGroup) containerView.getParent()).removeView(containerView);
        // Every container built by show was attached, so its parent is the content view when it is
        // removed. Clearing all three fields makes isVisible and isFileHidden false until the next
        // show.
        containerView = null;
        actionsView = null;
        shownFile = null;
    }
}
