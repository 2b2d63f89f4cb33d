// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: a copy of a node's value at the time of an event. getValue(Class) fills a class with public fields
// and a no-argument constructor, as Firebase does.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return new DataSnapshot(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) FirebaseDatabase.fromTree(value, valueType);
    }
}
