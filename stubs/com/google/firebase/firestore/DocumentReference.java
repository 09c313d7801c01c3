/* Stand-in for Cloud Firestore: one document of the in-memory store. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One document of the in-memory store; each read or write happens at once and returns a Task
 * already complete.
 */
public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return Paths.lastSegment(path);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, Paths.child(path, collectionPath));
    }

    /** A missing document is no error: its snapshot answers exists() == false. */
    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.done(new DocumentSnapshot(getId(), firestore.documents.get(path)));
    }

    public Task<Void> set(Object data) {
        firestore.write(path, BeanMapper.toDocument(data));
        return FirebaseFirestore.done(null);
    }

    /** With merge, the given fields (nulls included) replace those stored; the others stay. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = BeanMapper.toDocument(data);
        Map<String, Object> stored = firestore.documents.get(path);
        if (options.merge && stored != null) {
            Map<String, Object> merged = new LinkedHashMap<>(stored);
            // Shallow: a nested map given here replaces the stored one whole, unlike Firestore's
            // merge, which merges into it.
            merged.putAll(fields);
            fields = merged;
        }
        firestore.write(path, fields);
        return FirebaseFirestore.done(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> stored = firestore.documents.get(path);
        if (stored == null) {
            return FirebaseFirestore.failed(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        Map<String, Object> updated = new LinkedHashMap<>(stored);
        // A dotted name stays one top-level key, unlike Firestore's update, which reads it as a
        // nested path.
        updated.put(Query.checkField(field), BeanMapper.toValue(value));
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            updated.put(Query.checkField((String) moreFieldsAndValues[i]), BeanMapper.toValue(moreFieldsAndValues[i + 1]));
        }
        firestore.write(path, updated);
        return FirebaseFirestore.done(null);
    }

    /** Deleting a missing document succeeds, as in Firestore. */
    public Task<Void> delete() {
        firestore.write(path, null);
        return FirebaseFirestore.done(null);
    }
}
