/* Stand-in for Cloud Firestore: a failed read or write of the document store. */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
