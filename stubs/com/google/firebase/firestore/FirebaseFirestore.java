/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore is not served here).
 * An in-memory document store for this process: collections, documents and sub-collections,
 * with the reads, writes and queries the app runs. Every result arrives later, on the main
 * thread, as a play-services Task; snapshot listeners fire once at once and again after each
 * write that changes their result.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Document path ("users/u1/myoffers/o1") to its stored fields. */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Query.Listener> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.check(collectionPath));
    }

    /** Drops every stored document, as clearing the local cache does. */
    public Task<Void> clearPersistence() {
        documents.clear();
        listeners.clear();
        return done(null);
    }

    void write(String path, Map<String, Object> data) {
        if (data == null) {
            documents.remove(path);
        } else {
            documents.put(path, data);
        }
        for (Query.Listener listener : new ArrayList<>(listeners)) {
            listener.refresh(false);
        }
    }

    void listen(Query.Listener listener) {
        listeners.add(listener);
        listener.refresh(true);
    }

    void unlisten(Query.Listener listener) {
        listeners.remove(listener);
    }

    void post(Runnable runnable) {
        mainThread.post(runnable);
    }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    static <T> Task<T> failed(Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(error);
        return source.getTask();
    }
}
