/* Stand-in for Cloud Storage for Firebase: the path of one object, a file in the local folder. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Slashes in the given path make nested folders; empty segments are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                child.append(child.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(child.toString());
    }

    /** Stores a copy of the local file that the file:// URI names, replacing the object. */
    public UploadTask putFile(Uri uri) {
        UploadTask upload = new UploadTask();
        try {
            File stored = file();
            stored.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            upload.source.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException | RuntimeException e) {
            upload.source.setException(e);
        }
        return upload;
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File stored = file();
        if (stored.isFile()) {
            source.setResult(Uri.fromFile(stored));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return source.getTask();
    }

    private File file() {
        return new File(FirebaseStorage.folder(), path);
    }
}
