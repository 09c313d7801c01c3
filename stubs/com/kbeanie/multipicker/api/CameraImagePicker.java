/*
 * Stand-in for the multipicker library (1.6 API): takes a photo through the system's
 * ACTION_IMAGE_CAPTURE into a local file; submit() hands that file on once the camera wrote it.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;

public class CameraImagePicker extends BaseImagePicker {

    private String path;

    public CameraImagePicker(Activity activity) {
        super(activity, null);
    }

    public CameraImagePicker(Fragment fragment) {
        super(null, fragment);
    }

    /** Returns the path the photo is written to; reinitialize() takes it after a re-creation. */
    public String pickImage() {
        path = new File(folder(), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path))),
                Picker.PICK_IMAGE_CAMERA);
        return path;
    }

    public void reinitialize(String path) {
        this.path = path;
    }

    public void submit(Intent data) {
        if (path != null && new File(path).length() > 0) {
            chosen(path);
        } else {
            failed("The camera gave no photo");
        }
    }
}
