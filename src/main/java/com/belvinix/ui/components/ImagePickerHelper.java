/*
 * Gets a photo from the camera or the gallery, saves it in two scaled sizes and uploads the larger
 * one, reporting each stage through ImagePickerListener. openCamera and openGallery start the pick
 * using request codes 13 and 14, and ask for missing permissions with codes 19 and 20. Activity
 * results reach this class only when the owner calls onActivityResult. Each chosen image goes
 * through processImage, which reports the two sizes and then calls startUpload. startUpload
 * registers for upload notifications when the pending list goes from empty to non-empty.
 * didReceivedNotification matches events against the pending paths, drops finished or failed ones,
 * and unregisters once the list is empty.
 */
package com.belvinix.ui.components;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.BitmapUtils;
import com.belvinix.CacheController;
import com.belvinix.LocationController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.log.FileLog;
import com.belvinix.schema.InputFile;
import com.belvinix.schema.PhotoSize;
import com.belvinix.ui.PhotoViewer;
import com.belvinix.ui.activity.MediaPickerSheet;
import com.belvinix.ui.frame.BaseFragment;

import android.media.ExifInterface;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerHelper implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Set by openCamera and read when request 13 returns, then cleared.
     */
    private String cameraFilePath;
    private BaseFragment fragment;
    private ImagePickerListener listener;
    /**
     * Upload keys still in flight. While the list is non-empty, this object is registered as an
     * observer for the three upload notifications.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    public interface ImagePickerListener {
        void onImagePrepared(String filePath, PhotoSize smallSize, PhotoSize largeSize);
        void onImageUploaded(String filePath, InputFile inputFile);
        void onUploadProgress(String filePath, Float progress);
    }

    public ImagePickerHelper(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 13) {
                int orientation = 0;
                try {
                    // Converts the EXIF tag to degrees: 3 gives 180, 6 gives 90, 8 gives 270, and
                    // any other value, including the default 1, leaves 0. A read failure is logged
                    // and also leaves 0.
                    int exif = new ExifInterface(cameraFilePath).getAttributeInt("Orientation",
                            1);
                    if (exif != 3) {
                        if (exif != 6) {
                            if (exif == 8) {
                                orientation = 270;
                            }
                        } else {
                            orientation = 90;
                        }
                    } else {
                        orientation = 180;
                    }
                } catch (Exception e) {
                    FileLog.error(e);
                }
                final ArrayList<Object> photos = new ArrayList<>();
                photos.add(new LocationController.PhotoEntry(0, 0, 0L, cameraFilePath, orientation, 0, 0, 0L, false));
                PhotoViewer.getInstance().setParentActivity(fragment.getParentActivity());
                // Opens the viewer for this single photo. Nothing is processed until the send
                // button is pressed.
                PhotoViewer.getInstance().openPhotoForSelect(photos, 0, 1, new PhotoViewer.ThumbProvider() {
                    @Override
                    public void sendButtonPressed(int index) {
                        // Reads the path from the photo entry rather than the cameraFilePath
                        // field, which is cleared right after the viewer opens. imagePath is
                        // preferred, falling back to path.
                        LocationController.PhotoEntry location = (LocationController.PhotoEntry) photos.get(0);
                        String path = location.imagePath;
                        if (path == null) {
                            path = location.path;
                            if (path == null) {
                                path = null;
                            }
                        }
                        processImage(path, null, false);
                    }
                }, null);
                // Runs immediately after the viewer opens, before any send. That is why the send
                // callback must not depend on cameraFilePath.
                AndroidUtilities.addToGallery(cameraFilePath);
                cameraFilePath = null;
            } else if (requestCode == 14) {
                // A result with no data returns silently.
                if (data == null || data.getData() == null) {
                    return;
                }
                processImage(null, data.getData(), false);
            }
        }
    }

    public void openCamera() {
        // Without camera permission, this only asks for it with code 19 and returns. Nothing in
        // this class retries the capture afterwards.
        if (Build.VERSION.SDK_INT >= 23 && fragment.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 19);
            return;
        }
        try {
            Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = AndroidUtilities.createCameraFile();

            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fragment.getParentActivity(), "com.belvinix.avatar.chat.provider", photoFile));
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                cameraFilePath = photoFile.getAbsolutePath();
            }
            fragment.startActivityForResult(takePictureIntent, 13);
        } catch (Exception e) {
            FileLog.error(e);
        }
    }

    public void openGallery() {
        if (Build.VERSION.SDK_INT >= 23 && fragment != null && fragment.getParentActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.getParentActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
            return;
        }
        MediaPickerSheet photoPickerSheet = new MediaPickerSheet();
        photoPickerSheet.configure(false, false, false, null);
        photoPickerSheet.setDelegate(new MediaPickerSheet.PickerDelegate() {
            @Override
            public void didSelectPhotos(final ArrayList<CacheController.MediaInfo> items) {
                if (!items.isEmpty()) {
                    // Processes the selected items one after another on a single background
                    // thread, which is why sync is true here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int a = 0; a < items.size(); a++) {
                                CacheController.MediaInfo location = items.get(a);
                                processImage(location.path, null, true);
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void openExternalPicker() {
                try {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");
                    // The chosen image comes back through onActivityResult with code 14.
                    fragment.startActivityForResult(Intent.createChooser(photoPickerIntent,
                            "Select Image"), 14);
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }
        });
        fragment.presentFragment(photoPickerSheet);
    }

    // When sync is true this runs off the main thread, so callbacks are posted to the UI thread
    private void processImage(final String path, final Uri photoUri, final boolean sync) {
        final float density = AndroidUtilities.getPhotoSize();
        // The photo-size value bounds both dimensions of the decoded bitmap. A null bitmap drops
        // the image without any callback.
        final Bitmap bitmap = BitmapUtils.loadBitmap(path, photoUri, density, density, true);
        if (bitmap == null) {
            return;
        }

        // Saves two versions from the same bitmap, with quality 75 and 90, and the larger one is
        // what gets uploaded.
        final PhotoSize small = BitmapUtils.scaleAndSaveImage(bitmap, -1, -1, 75, false, 320, 320);
        final PhotoSize big = BitmapUtils.scaleAndSaveImage(bitmap, density, density, 90, false, 325, 325);
        // Recycled only after both versions are saved, since both calls read the bitmap.
        bitmap.recycle();

        // If either save fails, the image is dropped and neither onImagePrepared nor an upload
        // happens.
        if (big == null || small == null) {
            return;
        }

        Session.saveConfig(false);
        // The upload key is built from the large size's location, for example volumeId 5 and
        // localId 12 give ".../5_12.jpg". The same string identifies the image in every listener
        // callback.
        final String location_key = AssetFileManager.getDirectory(4) + "/" + big.location.volumeId + "_" + big.location.localId + ".jpg";
        if (listener != null) {
            if (sync) {
                // This is queued before the startUpload runnable below, so the prepared callback
                // runs first.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImagePrepared(location_key, small, big);
                    }
                });
            } else {
                listener.onImagePrepared(location_key, small, big);
            }
        }

        // The pending list is only touched on the UI thread, where notifications also arrive.
        if (sync) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    startUpload(location_key);
                }
            });
        } else {
            startUpload(location_key);
        }
    }

    private void startUpload(String location_key) {
        // Observers are added only when the first path becomes pending, so they are registered
        // once per batch.
        if (selectedPaths.size() == 0) {
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.fileDidUpload);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.fileDidFailUpload);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.fileUploadProgressChanged);
        }
        selectedPaths.add(location_key);
        AssetFileManager.getInstance().uploadFile(location_key, true);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // For upload events, args[0] is the key, and on success args[1] is the InputFile.
        if (id == NotificationCenter.fileDidUpload) {
            String location = (String) args[0];
            // The NotificationCenter instance is shared, so only keys this helper started are
            // handled and all others are ignored.
            for (int a = 0; a < selectedPaths.size(); a++) {
                if (selectedPaths.get(a).equals(location)) {
                    selectedPaths.remove(a);
                    // The last pending upload removes the observers before the listener is told.
                    if (selectedPaths.isEmpty()) {
                        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.fileDidUpload);
                        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.fileDidFailUpload);
                        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.fileUploadProgressChanged);
                    }
                    if (listener != null) {
                        listener.onImageUploaded(location, (InputFile) args[1]);
                    }
                    break;
                }
            }
        } else if (id == NotificationCenter.fileUploadProgressChanged) {
            String location = (String) args[0];
            // Progress leaves the key pending and only forwards the value.
            for (int a = 0; a < selectedPaths.size(); a++) {
                if (selectedPaths.get(a).equals(location)) {
                    Float progress = (Float) args[1];
                    if (listener != null) {
                        listener.onUploadProgress(location, progress);
                    }
                    break;
                }
            }
        } else if (id == NotificationCenter.fileDidFailUpload) {
            // A failure removes the key and may unregister the observers, but the listener
            // receives no callback.
            String location = (String) args[0];
            for (int a = 0; a < selectedPaths.size(); a++) {
                if (selectedPaths.get(a).equals(location)) {
                    selectedPaths.remove(a);
                    if (selectedPaths.isEmpty()) {
                        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.fileDidUpload);
                        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.fileDidFailUpload);
                        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.fileUploadProgressChanged);
                    }
                    break;
                }
            }
        }
    }
}
