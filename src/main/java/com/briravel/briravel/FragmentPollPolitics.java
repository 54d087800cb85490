/*
 * Fills a RecyclerView with Feed entries whose approve value is yes_Politics and which lie within
 * their own radius of the signed-in user. onCreateView sets up the list and adapter and registers
 * a Users listener that writes the user's lat and lon into location123. On its first call, that
 * listener attaches the child listener to the Feed query, so no distance is measured before a
 * location is read. Added children are filtered and appended, changed and removed ones pass to
 * FragmentAll helpers, and onDestroyView releases the listeners and clears feedListening.
 */
package com.briravel.briravel;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentPollPolitics extends Fragment {
    private static final int WELCOME_TIME = 500;
    RecyclerView opViewPolpoll;
    List<FeedItems> feedItemsListPoliticspoll;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterPolpoll;
    private View view;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    /**
     * Latitude at index 0 and longitude at index 1, shared by the two listeners. It is read per
     * arriving child, so rows already listed are not re-checked when the user moves.
     */
    private Double[] location123;
    private final DatabaseListeners listeners = new DatabaseListeners();
    private Query feedQuery;
    private ChildEventListener feedListener;
    /**
     * Marks the feed listener as attached for this view so that further Users updates do not add
     * it again.
     */
    private boolean feedListening;

    public FragmentPollPolitics() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment_poll_politics, container, false);
        feedItemsListPoliticspoll = new ArrayList<>();

        // Instance for Firebase Authentication
        mAuth = FirebaseAuth.getInstance();
        // Firebase Database
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        //*** set default loction
        location123 = new Double[2];
        // The Users listener replaces it before it adds the Feed listener, so no entry is measured
        // from here.
        location123[0] = 30.0;
        location123[1] = 70.0;

        opViewPolpoll = (RecyclerView) view.findViewById(R.id.opViewPol);
        opViewPolpoll.setHasFixedSize(true);

        // currentuser location
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Nothing to read once the user has signed out while this screen stays behind.
                if (mAuth.getCurrentUser() == null) return;
                // getValue(double.class) yields null if the node is absent, which the next check
                // depends on. The listener sits on all of Users, so any user's update fires it.
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);
                // Either coordinate missing means both take the fixed pair, never a mix of old and
                // new values.
                if (lat == null || lon == null) {
                    location123[0] = 30.0;
                    location123[1] = 76.0;
                } else {
                    location123[0] = lat;
                    location123[1] = lon;
                }
                // Firebase delivers this on the main thread after onCreateView has returned, so
                // feedQuery and feedListener already hold their values.
                if (!feedListening) {
                    feedListening = true;
                    listeners.add(feedQuery, feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Only entries whose approve value is exactly yes_Politics reach the listener below,
        // which the Users listener adds once it has set the location.
        feedQuery = mDatabaseFeed.orderByChild("approve").equalTo("yes_Politics");
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                Location userLocation = new Location("location2");
                userLocation.setLatitude(location123[0]);
                userLocation.setLongitude(location123[1]);

                // lat, lon, radvar and poll must all be present in each entry, or the calls below
                // throw. toString parsing handles values stored either as numbers or as strings.
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                Location opinionLocation = new Location("location");
                opinionLocation.setLatitude(Double.valueOf(map.get("lat").toString()));
                opinionLocation.setLongitude(Double.valueOf(map.get("lon").toString()));

                // radvar is multiplied by 1000 to match the metres returned by distanceTo, so it
                // counts kilometres. Example: radvar 10 gives 10000 m; 9800 m is listed, while
                // 10000 m is not, because the test is strict.
                if (userLocation.distanceTo(opinionLocation) < (Double.valueOf(map.get("radvar").toString()) * 1000)) {
                    String keyfeed = dataSnapshot.getKey();
                    // Of the in-range entries, only those whose poll value equals the empty string
                    // join the list.
                    if (map.get("poll").equals("")) {
                        feedItemsListPoliticspoll.add(new FeedItems(getActivity(), keyfeed, map.get("poll"), null, null, map.get("opinion"), map.get("op1"), map.get("op2"), map.get("op3"), map.get("op4"), map.get("uid"), map.get("category"), map.get("anon"), map.get("date"), map.get("level"), null));
                    }
                }
                // Runs for every child that arrives, so the full list is rebound per entry even
                // when nothing was added.
                feedRecyclerViewAdapterPolpoll.notifyDataSetChanged();
            }

            // A listed entry is rebuilt from the changed snapshot in its place.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                FragmentAll.replace(feedItemsListPoliticspoll, dataSnapshot, this);
                feedRecyclerViewAdapterPolpoll.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                FragmentAll.remove(feedItemsListPoliticspoll, dataSnapshot.getKey());
                feedRecyclerViewAdapterPolpoll.notifyDataSetChanged();
            }

            // Moves are ignored; the list keeps its append order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        opViewPolpoll.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created before onCreateView returns, so every later callback finds it assigned.
        feedRecyclerViewAdapterPolpoll = new FeedRecyclerViewAdapter(getActivity(), feedItemsListPoliticspoll);
        opViewPolpoll.setAdapter(feedRecyclerViewAdapterPolpoll);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
        // Cleared so that a recreated view's Users listener attaches the feed listener again; left
        // true, the new list would never fill.
        feedListening = false;
    }
}
