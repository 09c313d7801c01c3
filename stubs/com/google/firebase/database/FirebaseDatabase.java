/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database is not
 * served here): the database of this process's default app, a JSON tree kept in memory (Gson's
 * tree; objects map through Gson). References name a path in it. A value listener is told, on the
 * main thread, of the data its query sees when it is added and again each time that data changes,
 * until it is removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {

    static final Gson GSON = new Gson();

    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private final List<Listening> listening = new ArrayList<>();
    private JsonElement tree;

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    /** A new process (a new default app) starts with an empty database. */
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The value at the path, or null where there is none. */
    synchronized JsonElement read(String path) {
        JsonElement node = tree;
        for (String key : keys(path)) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        return node;
    }

    /** Puts the value (null removes) at the path; emptied objects go too, as the database keeps none. */
    void write(String path, JsonElement value) {
        synchronized (this) {
            tree = put(tree, keys(path), 0, value);
        }
        for (Listening each : new ArrayList<>(listening)) {
            each.tell();
        }
    }

    void listen(Query query, ValueEventListener listener) {
        Listening added = new Listening(query, listener);
        listening.add(added);
        added.tell();
    }

    /** The listener hears of nothing more, not even of data already on its way. */
    void unlisten(ValueEventListener listener) {
        for (Listening each : new ArrayList<>(listening)) {
            if (each.listener == listener) {
                each.removed = true;
                listening.remove(each);
            }
        }
    }

    private static JsonElement put(JsonElement node, String[] keys, int at, JsonElement value) {
        if (at == keys.length) {
            return value == null || value.isJsonNull() ? null : value.deepCopy();
        }
        JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        JsonElement child = put(object.get(keys[at]), keys, at + 1, value);
        if (child == null) {
            object.remove(keys[at]);
        } else {
            object.add(keys[at], child);
        }
        return object.size() == 0 ? null : object;
    }

    private static String[] keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    /** A value listener and the data it was last told of. */
    private static final class Listening {

        private final Query query;
        private final ValueEventListener listener;
        private boolean told;
        private boolean removed;
        private JsonElement last;

        Listening(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void tell() {
            JsonElement now = query.value();
            if (told && (now == null ? last == null : now.equals(last))) {
                return;
            }
            told = true;
            last = now == null ? null : now.deepCopy();
            DataSnapshot snapshot = new DataSnapshot(last);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }
}
