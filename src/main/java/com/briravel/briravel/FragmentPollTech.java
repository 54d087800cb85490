/*
 * Shows a list of approved Tech polls, keeping only those that lie within each poll's own radius
 * of the signed-in user. onCreateView builds the list and adapter and sets up two listeners. A
 * value listener on Users copies the user's stored position into location123 and, on its first
 * call with a signed-in user, registers the child listener on the Feed query. That child listener
 * filters each added entry by distance and keeps only entries with an empty poll field.
 * onDestroyView detaches both listeners and clears feedListening, so a new view goes through the
 * same sequence.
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

public class FragmentPollTech extends Fragment {
    private static final int WELCOME_TIME = 500;

    RecyclerView opViewTechpoll;
    /**
     * Backing list shared with the adapter; the child callbacks change it in place and then notify
     * the adapter. It is created anew in each onCreateView before the adapter wraps it.
     */
    List<FeedItems> feedItemsListTechpoll;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterTechpoll;
    private View view;

    private FirebaseAuth mAuth;

    private DatabaseReference mDatabaseUsers;

    private DatabaseReference mDatabaseFeed;

    private DatabaseReference mDatabaseLimits;
    /**
     * User position as [latitude, longitude] in degrees; the feed listener reads both slots for
     * every added entry.
     */
    private Double[] location123;
    /**
     * Every registration made through this object is dropped by the single removeAll call in
     * onDestroyView.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    /**
     * The query and its listener are built in onCreateView but registered only from the Users
     * callback, so both must be assigned in onCreateView before that callback can fire.
     */
    private Query feedQuery;
    private ChildEventListener feedListener;
    /**
     * Set when the feed listener is registered and reset in onDestroyView, so repeated Users
     * updates cannot register it a second time for the same view.
     */
    private boolean feedListening;

    public FragmentPollTech() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fragment_poll_tech, container, false);

        feedItemsListTechpoll = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // keepSynced(true) keeps each of these three paths cached on the device and up to date,
        // even while no listener is attached to it.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        // Starting point for the distance check, which the Users listener replaces before it adds
        // the Feed listener.
        location123 = new Double[2];
        location123[0]=30.0;
        location123[1]=70.0;

        opViewTechpoll = (RecyclerView) view.findViewById(R.id.opViewTech);
        opViewTechpoll.setHasFixedSize(true);

        // Reads nothing once the user has signed out while this screen stays behind. If lat or lon
        // is absent, a fixed fallback point is used.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (mAuth.getCurrentUser() == null) return;
                // Both values are read from the whole Users snapshot under Users/<uid>/Location;
                // getValue returns null when a child is missing, which sends control to the
                // fallback branch.
                Double lat=dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon=dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);
                if(lat!=null && lon!=null) {
                    location123[0] = lat;
                    location123[1] = lon;
                }
                else{
                    location123[0] = 30.0;
                    location123[1] = 76.0;
                }
                // The Users listener fires again on every change anywhere under Users, so this
                // check limits the feed registration to one per view.
                if (!feedListening) {
                    feedListening = true;
                    listeners.add(feedQuery, feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each entry is checked against location123 as it stands when that entry arrives; the Users
        // listener sets it before it adds this listener. A later location change does not re-check
        // items already listed.
        feedQuery = mDatabaseFeed.orderByChild("approve").equalTo("yes_Tech");
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // location2 holds the user's position and location holds the entry's position;
                // distanceTo compares the two.
                Location location2= new Location("location2");
                location2.setLatitude(location123[0]);
                location2.setLongitude(location123[1]);

                Map<String, Object> obj;

                obj = (Map) dataSnapshot.getValue();

                Location location = new Location("location");
                // lat and lon are parsed from their string form, so either numbers or numeric
                // strings in the database give the same result.
                location.setLatitude(Double.valueOf(obj.get("lat").toString()));
                location.setLongitude(Double.valueOf(obj.get("lon").toString()));

                // distanceTo returns metres, while radvar is scaled by 1000: with radvar 5, an
                // entry is kept only if it lies less than 5000 m from the user.
                if (location2.distanceTo(location) < Double.valueOf(obj.get("radvar").toString())*1000){

                    String key = dataSnapshot.getKey();

                    // Only entries with an empty poll field are listed here; they are built with
                    // the four option fields and with no image, video or extra.
                    if(obj.get("poll").equals("")){

                        FeedItems feedItems = new FeedItems(getActivity(), key, obj.get("poll"), null, null, obj.get("opinion"),
                                obj.get("op1"), obj.get("op2"), obj.get("op3"), obj.get("op4"), obj.get("uid"),
                                obj.get("category"), obj.get("anon"),obj.get("date"), obj.get("level"),null);
                        feedItemsListTechpoll.add(feedItems);
                    }
                }
                // The adapter is notified for every added child, whether or not an item was
                // appended.
                feedRecyclerViewAdapterTechpoll.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListTechpoll, dataSnapshot, this);
                feedRecyclerViewAdapterTechpoll.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The removal is matched by key alone, so the removed key is passed to
                // FragmentAll.remove with the list, and then the list is redrawn.
                FragmentAll.remove(feedItemsListTechpoll, dataSnapshot.getKey());
                feedRecyclerViewAdapterTechpoll.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        //setting layout manager to the recycler view
        opViewTechpoll.setLayoutManager(new LinearLayoutManager(getActivity()));

        //adding adapter to the recycler view
        feedRecyclerViewAdapterTechpoll = new FeedRecyclerViewAdapter(getActivity(), feedItemsListTechpoll);
        // The listener callbacks call notifyDataSetChanged on this adapter, so it must be set here
        // before any of them can run.
        opViewTechpoll.setAdapter(feedRecyclerViewAdapterTechpoll);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
        // Clearing the flag after removeAll lets the Users callback of the next onCreateView
        // register the feed listener again.
        feedListening = false;
    }
}
