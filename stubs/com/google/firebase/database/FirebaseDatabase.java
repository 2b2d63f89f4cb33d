// Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which no registry
// serves: one in-memory tree per app process (maps of String keys; String, Long, Double and Boolean leaves).
// Value listeners get the node's value when added and again, on the main thread, after every write that
// changes it. With persistence enabled the tree is also kept in the app's files and read back on the next
// start, in place of the copy a real client keeps of the server's data.
package com.google.firebase.database;

import android.app.Application;
import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Map<String, Object> root = new LinkedHashMap<>();
    private boolean persistenceEnabled;

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        // One database per app process: a new Application instance is a new process.
        if (instance == null || instance.app != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    /**
     * Firebase throws a DatabaseException if this is called after the instance has been used; this
     * stub accepts it at any time. Turning it on with a saved file replaces the in-memory tree, so
     * writes made before the call are lost and listeners are not told.
     */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
        File file = file();
        if (isEnabled && file.exists()) {
            try {
                root = fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new DatabaseException("Could not read " + file, e);
            }
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    synchronized void write(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(copy(read(registration.path)));
        }

        if (path.isEmpty()) {
            root = new LinkedHashMap<>();
            if (value instanceof Map) {
                root.putAll(asMap(value));
            }
        } else {
            Map<String, Object> node = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object next = node.get(key);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(key, next);
                }
                node = asMap(next);
            }
            if (value == null) {
                node.remove(path.get(path.size() - 1));
            } else {
                node.put(path.get(path.size() - 1), value);
            }
            prune(root);
        }

        for (int i = 0; i < registrations.size(); i++) {
            Object after = read(registrations.get(i).path);
            if (!Objects.equals(before.get(i), after)) {
                post(registrations.get(i), after);
            }
        }

        if (persistenceEnabled) {
            try {
                Files.write(file().toPath(), new JSONObject(root).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new DatabaseException("Could not write " + file(), e);
            }
        }
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        post(registration, read(path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                it.remove();
                return;
            }
        }
    }

    private void post(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(copy(value));
        mainHandler.post(() -> {
            // A listener removed in the meantime hears nothing more.
            synchronized (FirebaseDatabase.this) {
                if (!registrations.contains(registration)) {
                    return;
                }
            }
            registration.listener.onDataChange(snapshot);
        });
    }

    private Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? asMap(node).get(key) : null;
        }
        return node;
    }

    private File file() {
        return new File(app.getFilesDir(), "standin_firebase_database.json");
    }

    private static final class Registration {

        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = new ArrayList<>(path);
            this.listener = listener;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** Removes the maps left empty: the database holds no empty nodes. */
    private static void prune(Map<String, Object> node) {
        for (Iterator<Object> it = node.values().iterator(); it.hasNext(); ) {
            Object child = it.next();
            if (child instanceof Map) {
                prune(asMap(child));
                if (asMap(child).isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : asMap(node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static Map<String, Object> fromJson(JSONObject json) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            map.put(key, value instanceof JSONObject ? fromJson((JSONObject) value) : toTree(value));
        }
        return map;
    }

    /** Turns a value given to setValue into a node: numbers become Long or Double, objects their public fields. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(map, Integer.toString(i), list.get(i));
            }
        } else {
            // Only public instance fields are read here, while Firebase also reads public getters.
            // A class that keeps its data behind getters therefore gives an empty map, which
            // becomes null, and its node is removed.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        putChild(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("Could not read " + field, e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Turns a node into the class asked for: a boxed or primitive leaf, a Map, or an object with public fields. */
    static Object fromTree(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) node).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) node).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) node).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) node).floatValue();
        }
        // A leaf of another type asked for as String or Boolean is returned unchanged here, where
        // Firebase throws a DatabaseException. The mismatch then shows up as a ClassCastException
        // in the caller.
        if (type == boolean.class || type == Boolean.class || type == String.class || type == Object.class || type == Map.class) {
            return node;
        }
        try {
            Object object = type.getDeclaredConstructor().newInstance();
            // Only public fields are set, while Firebase also calls setters. If a class is asked
            // for but the node is a leaf, asMap throws a ClassCastException, where Firebase would
            // throw a DatabaseException.
            for (Field field : type.getFields()) {
                Object child = asMap(node).get(field.getName());
                if (!Modifier.isStatic(field.getModifiers()) && child != null) {
                    field.set(object, fromTree(child, field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not make " + type.getName() + " from the database", e);
        }
    }
}
