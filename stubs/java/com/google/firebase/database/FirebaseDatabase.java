// Stand-in for Firebase Realtime Database: an in-memory tree shared by the process, seeded from firebase-seed.json.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import standin.OperatorSite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FirebaseDatabase {

    // Firebase's key order: keys that are 32-bit integers first, numerically, then the rest as strings.
    static final Comparator<String> KEYS = new Comparator<String>() {
        public int compare(String a, String b) {
            Long x = intKey(a), y = intKey(b);
            if (x != null && y != null) return x.equals(y) ? a.length() - b.length() : x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static final Pattern INT = Pattern.compile("-?[0-9]{1,10}");
    private static FirebaseDatabase instance;
    private Object root;
    private final List<Listen> listens = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            try {
                String json = new Scanner(FirebaseDatabase.class.getResourceAsStream("/firebase-seed.json"), "UTF-8").useDelimiter("\\A").next();
                instance.root = plain(fromJson(new JSONObject(json)));
            } catch (Exception e) {
                throw new RuntimeException("Cannot read /firebase-seed.json", e);
            }
            OperatorSite.serve((String) walk(instance.root, split("Limits/url")));
        }
        return instance;
    }

    /**
     * Ignored here. In Firebase this turns on disk caching and throws a DatabaseException if
     * called after the instance is first used.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * Only splits on "/" and drops empty segments. Firebase rejects paths containing ".", "#",
     * "$", "[" or "]", which pass unchecked here.
     */
    static List<String> split(String path) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        parts.removeAll(Arrays.asList(""));
        return parts;
    }

    private static Long intKey(String key) {
        if (!INT.matcher(key).matches()) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? n : null;
    }

    // Firebase's value order: null, false, true, numbers, strings, then nodes.
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra - rb;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static Object fromJson(Object v) throws Exception {
        if (v == JSONObject.NULL) return null;
        if (!(v instanceof JSONObject)) return v;
        JSONObject o = (JSONObject) v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            m.put(k, fromJson(o.get(k)));
        }
        return m;
    }

    // Stored form: nodes are key-ordered TreeMaps (never empty), whole numbers Long, other numbers Double.
    static Object plain(Object v) {
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEYS);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = plain(e.getValue());
                if (c != null) m.put(e.getKey().toString(), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float || v instanceof Double) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        return v;
    }

    static Object walk(Object node, List<String> path) {
        for (String k : path) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = node instanceof Map ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<String, Object>(KEYS);
        Object c = with(m.get(path.get(i)), path, i + 1, value);
        if (c == null) m.remove(path.get(i));
        else m.put(path.get(i), c);
        return m.isEmpty() ? null : m;
    }

    synchronized Object read(List<String> path) {
        return walk(root, path);
    }

    // Whether one path lies at or below the other, so that a write at one can change what is at the other.
    static boolean overlap(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /**
     * The returned task is already complete here, whereas Firebase completes it only after the
     * server confirms the write.
     */
    synchronized Task<Void> write(List<String> path, Object value) {
        root = with(root, path, 0, plain(value));
        for (Listen l : listens) {
            if (overlap(l.query.path, path)) l.refresh();
        }
        ServerRules.afterWrite(this, path, value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    synchronized void listen(Query query, Object listener, boolean keep) {
        Listen l = new Listen(query, listener);
        l.last = query.snapshot();
        if (listener instanceof ValueEventListener) {
            post(l, 0, l.last, null);
        } else {
            String prev = null;
            for (DataSnapshot child : l.last.getChildren()) {
                post(l, 1, child, prev);
                prev = child.getKey();
            }
        }
        if (keep) listens.add(l);
    }

    // Removes the listener from every query at the query's location; events already queued for it are dropped.
    synchronized void unlisten(Query query, Object listener) {
        for (Iterator<Listen> it = listens.iterator(); it.hasNext(); ) {
            Listen l = it.next();
            if (l.listener == listener && l.query.path.equals(query.path)) {
                l.removed = true;
                it.remove();
            }
        }
    }

    // Delivers one event on the main thread: 0 data changed, 1 child added, 2 child changed, 3 child removed.
    private static void post(final Listen l, final int kind, final DataSnapshot snapshot, final String prev) {
        final Object listener = l.listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (l.removed) return;
                if (kind == 0) ((ValueEventListener) listener).onDataChange(snapshot);
                else if (kind == 1) ((ChildEventListener) listener).onChildAdded(snapshot, prev);
                else if (kind == 2) ((ChildEventListener) listener).onChildChanged(snapshot, prev);
                else ((ChildEventListener) listener).onChildRemoved(snapshot);
            }
        });
    }

    private static class Listen {
        final Query query;
        final Object listener;
        DataSnapshot last;
        boolean removed;

        Listen(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * Firebase also raises onChildMoved when an ordered query's children change places; this
         * stub never calls it.
         */
        void refresh() {
            DataSnapshot old = last;
            last = query.snapshot();
            if (old.equalsData(last)) return;
            if (listener instanceof ValueEventListener) {
                post(this, 0, last, null);
                return;
            }
            for (DataSnapshot child : old.getChildren()) {
                if (!last.hasChild(child.getKey())) post(this, 3, child, null);
            }
            String prev = null;
            for (DataSnapshot child : last.getChildren()) {
                if (!old.hasChild(child.getKey())) post(this, 1, child, prev);
                else if (!old.child(child.getKey()).equalsData(child)) post(this, 2, child, prev);
                prev = child.getKey();
            }
        }
    }
}
