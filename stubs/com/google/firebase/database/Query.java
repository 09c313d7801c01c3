/*
 * Stand-in for a Realtime Database query: the data under a path, in key order; equalTo keeps the
 * one child of that key (key order is the only order this stand-in keeps).
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String equalTo;

    Query(FirebaseDatabase database, String path, String equalTo) {
        this.database = database;
        this.path = path;
        this.equalTo = equalTo;
    }

    public Query orderByKey() {
        return new Query(database, path, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    /** What the query sees now, or null. */
    JsonElement value() {
        JsonElement value = database.read(path);
        if (equalTo == null) {
            return value;
        }
        JsonElement child = value != null && value.isJsonObject() ? value.getAsJsonObject().get(equalTo) : null;
        if (child == null) {
            return null;
        }
        JsonObject only = new JsonObject();
        only.add(equalTo, child);
        return only;
    }
}
