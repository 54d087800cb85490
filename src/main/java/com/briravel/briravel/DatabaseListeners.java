package com.briravel.briravel;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The database listeners that a screen or a list row has added, so that they are removed together when
 * the screen goes away or the row is bound to another entry.
 */
class DatabaseListeners {

    private final List<Query> queries = new ArrayList<>();
    private final List<Object> listeners = new ArrayList<>();

    DatabaseListeners() {
    }

    /** A list row's listeners, removed also when the screen that shows the row (its context) is destroyed. */
    DatabaseListeners(Context context) {
        if (context instanceof LifecycleOwner) ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void destroyed() {
                removeAll();
            }
        });
    }

    ValueEventListener add(Query query, ValueEventListener listener) {
        queries.add(query);
        listeners.add(listener);
        return query.addValueEventListener(listener);
    }

    ChildEventListener add(Query query, ChildEventListener listener) {
        queries.add(query);
        listeners.add(listener);
        return query.addChildEventListener(listener);
    }

    void removeAll() {
        for (int i = 0; i < queries.size(); i++) {
            if (listeners.get(i) instanceof ValueEventListener) queries.get(i).removeEventListener((ValueEventListener) listeners.get(i));
            else queries.get(i).removeEventListener((ChildEventListener) listeners.get(i));
        }
        queries.clear();
        listeners.clear();
    }
}
