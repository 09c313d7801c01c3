/*
 * Stand-in for the multipicker library (1.6 API), which no registry serves for AndroidX: what
 * both image pickers share. A picker starts the system's intent from its activity or fragment,
 * so the result comes back to that one's onActivityResult, which hands it to submit(). Chosen
 * images are local files under the app's files dir, in "multipicker"; no metadata or thumbnails
 * are made and the files keep their bytes, so the flags and the quality change nothing here.
 */
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.util.Collections;

abstract class BaseImagePicker {

    private final Activity activity;
    private final Fragment fragment;
    private ImagePickerCallback callback;

    BaseImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    public void shouldGenerateMetadata(boolean generateMetadata) {
    }

    public void shouldGenerateThumbnails(boolean generateThumbnails) {
    }

    public void setQuality(int quality) {
    }

    Context context() {
        return activity != null ? activity : fragment.requireContext();
    }

    void start(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    File folder() {
        File folder = new File(context().getFilesDir(), "multipicker");
        folder.mkdirs();
        return folder;
    }

    void chosen(String path) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onImagesChosen(Collections.singletonList(new ChosenImage(path))));
    }

    void failed(String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(message));
    }
}
