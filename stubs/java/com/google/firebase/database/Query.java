// Stand-in for Firebase Realtime Database: a location with optional ordering, equalTo filter and limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private String orderChild;
    private boolean byValue, filtered;
    private Object equal;
    private int limit;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderChild = orderChild;
        q.byValue = byValue;
        q.filtered = filtered;
        q.equal = equal;
        q.limit = limit;
        return q;
    }

    /**
     * Firebase throws when a query gets a second orderBy call; here each call just replaces the
     * earlier ordering.
     */
    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = child;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.byValue = true;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.filtered = true;
        q.equal = value;
        return q;
    }

    /**
     * Firebase throws for a limit of zero or less. Here zero means no limit, and a negative limit
     * orders the children but keeps them all.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    /**
     * Does nothing here, whereas Firebase keeps this location's data synced into its local cache.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    private Object orderValue(Object node) {
        return byValue ? node : orderChild == null ? null : FirebaseDatabase.walk(node, FirebaseDatabase.split(orderChild));
    }

    // The data this query sees now: its children ordered, filtered and limited as Firebase does.
    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = db.read(path);
        if (orderChild == null && !byValue && !filtered && limit == 0) return new DataSnapshot(key, node);
        if (!(node instanceof Map)) return new DataSnapshot(key, null);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            if (!filtered || FirebaseDatabase.compareValues(orderValue(e.getValue()), equal) == 0) children.add((Map.Entry<String, Object>) e);
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = FirebaseDatabase.compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
                return c != 0 ? c : FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
            }
        });
        if (limit > 0 && children.size() > limit) children = children.subList(children.size() - limit, children.size());
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) view.put(e.getKey(), e.getValue());
        return new DataSnapshot(key, view.isEmpty() ? null : view);
    }
}
