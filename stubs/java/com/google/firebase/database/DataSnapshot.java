// Stand-in for Firebase Realtime Database: an immutable view of the data at a location or query.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    boolean equalsData(DataSnapshot other) {
        return value == null ? other.value == null : value.equals(other.value);
    }

    public DataSnapshot child(String path) {
        List<String> parts = FirebaseDatabase.split(path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1), FirebaseDatabase.walk(value, parts));
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    // A node comes back as a HashMap of plain values, a leaf as String, Long, Double or Boolean.
    public Object getValue() {
        return copy(value);
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    // Converts as the real client does: numbers to Long/Double/Integer (a fraction is cut for Long); no other conversion.
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        Object v = value;
        if (v == null) return null;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Long.class || type == long.class) return (T) Long.valueOf(n.longValue());
            if (type == Double.class || type == double.class) return (T) Double.valueOf(n.doubleValue());
            if (type == Integer.class || type == int.class) return (T) Integer.valueOf(n.intValue());
        }
        if (type.isInstance(v) || (type == boolean.class && v instanceof Boolean)) return (T) v;
        throw new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getName());
    }
}
