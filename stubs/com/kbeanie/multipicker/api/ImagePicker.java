/*
 * Stand-in for the multipicker library (1.6 API): picks an image through the system's
 * ACTION_GET_CONTENT; submit() copies the chosen content to a local file.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Starts ACTION_GET_CONTENT for any image type; submit() copies the returned content into the
 * picker folder and reports that copy's path.
 */
public class ImagePicker extends BaseImagePicker {

    public ImagePicker(Activity activity) {
        super(activity, null);
    }

    public ImagePicker(Fragment fragment) {
        super(null, fragment);
    }

    public void pickImage() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Picker.PICK_IMAGE_DEVICE);
    }

    public void submit(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            failed("No image was chosen");
            return;
        }
        File copy = new File(folder(), System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = context().getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath());
            chosen(copy.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            failed("Could not read the chosen image: " + e.getMessage());
        }
    }
}
