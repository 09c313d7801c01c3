/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage is not served
 * here). Objects are files in a local folder: the "firebase.storage.dir" property, by default
 * firebase-storage under java.io.tmpdir. A download URL is the file:// URI of the stored file.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File folder() {
        return new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    }
}
