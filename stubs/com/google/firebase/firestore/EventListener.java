/* Stand-in for Cloud Firestore: receives a query's results as they change. */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
