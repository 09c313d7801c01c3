/* Stand-in for FirebaseUI Firestore (not served here): turns a document into the model a row binds. */
package com.firebase.ui.firestore;

import com.google.firebase.firestore.DocumentSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DocumentSnapshot snapshot);
}
