/* Stand-in for a Realtime Database snapshot: a copy of the data a query saw. */
package com.google.firebase.database;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** The children, in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            // Keys sort as plain strings, so "10" comes before "9"; the library orders integer
            // keys first, numerically.
            Map<String, JsonElement> byKey = new TreeMap<>();
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                byKey.put(child.getKey(), child.getValue());
            }
            for (JsonElement child : byKey.values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.GSON.fromJson(value, valueType);
    }
}
