/*
 * Forwards camera, gallery and activity results to one ImagePickerHelper and acts as its listener.
 * onImagePrepared records the newest photo's key and sizes. onImageUploaded reports only the
 * upload whose key matches that record, then clears it, so an older upload that finishes late is
 * dropped. The fragment must pass its activity results on through onActivityResult for a pick to
 * arrive.
 */
package com.belvinix.ui.components;

import android.content.Intent;

import com.belvinix.schema.InputFile;
import com.belvinix.schema.PhotoSize;
import com.belvinix.ui.frame.BaseFragment;

/**
 * The room photo picker: ImagePickerHelper gets, scales and uploads the photo, and the delegate is
 * told the uploaded file together with the two sizes once the upload is done.
 */
public class ImagePicker implements ImagePickerHelper.ImagePickerListener {

    public interface ImagePickerDelegate {
        void onRoomInfoChanged(InputFile photo, PhotoSize small, PhotoSize big);
    }

    private final ImagePickerHelper helper;
    private ImagePickerDelegate delegate;
    /** The photo being uploaded (its upload key and sizes); the key is null when none is. */
    private String uploadingPath;
    private PhotoSize uploadingSmall;
    private PhotoSize uploadingBig;

    public ImagePicker(BaseFragment fragment) {
        helper = new ImagePickerHelper(fragment);
        // The helper reports prepared, uploaded and progress events back to this object.
        helper.setListener(this);
    }

    public void setDelegate(ImagePickerDelegate delegate) {
        this.delegate = delegate;
    }

    public void openCamera() {
        helper.openCamera();
    }

    public void openGallery() {
        helper.openGallery();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The upload goes on while the screen is away, so there is nothing to stop.
     */
    public void onPause() {
    }

    /**
     * True while a picked photo is still uploading.
     */
    public boolean isValid() {
        return uploadingPath != null;
    }

    @Override
    public void onImagePrepared(String filePath, PhotoSize smallSize, PhotoSize largeSize) {
        // A newer pick replaces all three fields, so an earlier upload's result no longer matches.
        uploadingPath = filePath;
        uploadingSmall = smallSize;
        uploadingBig = largeSize;
    }

    @Override
    public void onImageUploaded(String filePath, InputFile inputFile) {
        // filePath must be non-null, since equals is called on it. A mismatch means the pick was
        // replaced or none is pending.
        if (!filePath.equals(uploadingPath)) {
            return;
        }
        uploadingPath = null;
        // With no delegate the result is lost, because the record is already cleared.
        if (delegate != null) {
            delegate.onRoomInfoChanged(inputFile, uploadingSmall, uploadingBig);
        }
    }

    /**
     * Upload progress is not passed on.
     */
    @Override
    public void onUploadProgress(String filePath, Float progress) {
    }
}
