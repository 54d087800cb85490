/*
 * Shows the Feed posts approved as "Other" that lie within each post's own radius of the signed-in
 * user. onCreateView builds the list, its adapter and two Firebase listeners. A value listener on
 * all of Users stores the user's location in location123 and, on its first call only, attaches the
 * feed listener to the Feed query. The feed listener measures each arriving post against that
 * location and appends the posts in range to feedItemsListOth, which the adapter shows. Both
 * listeners are held in listeners, and onDestroyView detaches them and clears feedListening so
 * that a new view starts over.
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
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentOther extends Fragment {

    private static final int WELCOME_TIME = 500;
    RecyclerView opViewOth;
    /**
     * The list shared with the adapter. It is created again on every onCreateView, and the new
     * view refills it from the feed listener's first pass over existing posts.
     */
    List<FeedItems> feedItemsListOth;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterOth;
    private View view;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    /**
     * The centre for distance checks, with latitude at index 0 and longitude at index 1.
     */
    private Double[]location123;
    /**
     * Gathers every listener attached here so that onDestroyView can detach them in one call.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    private ChildEventListener feedListener;
    /**
     * Set once the feed listener is attached for the current view. The Users listener fires on
     * every change under Users, and this flag stops it from attaching the feed listener a second
     * time.
     */
    private boolean feedListening;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_other, container, false);





        feedItemsListOth = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        // keepSynced keeps a local copy of these nodes up to date, so listeners attached later can
        // be answered from the cache.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        // This starting value of 30, 70 is replaced by the Users callback before the feed listener
        // is attached, so no post is ever measured against it.
        location123 = new Double[2];
        location123[0] = 30.00;
        location123[1] = 70.00;

        opViewOth = (RecyclerView)view.findViewById(R.id.opViewOth);
        opViewOth.setHasFixedSize(true);



        // Firebase delivers this callback on the main thread after onCreateView has returned, and
        // feedListener has been assigned by then.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



                // Does nothing once the user has signed out, as this screen can stay open under the
                // sign-in screen. The whole node is watched.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);

                // Both coordinates must be present. If either one is missing, the pair falls back
                // to 30, 76 together and never mixes a stored value with a default.
                if(lat!=null && lon!=null) {
                    location123[0] = lat;
                    location123[1] = lon;
                }
                else
                {
                    location123[0] = 30.00;
                    location123[1] = 76.00;
                }

                // The feed is listened to once the location is set, so every entry is measured
                // from it.
                if (!feedListening) {
                    feedListening = true;
                    // A child listener first reports onChildAdded for every matching post already
                    // stored, and then reports later additions.
                    listeners.add(mDatabaseFeed.orderByChild("approve").equalTo("yes_Other"), feedListener);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // Only Feed children whose approve equals "yes_Other" arrive here.
        // The Users listener adds it once the user's location is set.
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {




                // Each post's distance is checked once, when it arrives, against location123 as it
                // is at that moment: the user's location, since this listener is added once that
                // is set.
                Location current = new Location("location2");
                current.setLatitude(location123[0]);
                current.setLongitude(location123[1]);

                // The post arrives as a map of field names to values. lat, lon and radvar are read
                // through toString and then parsed, so a number stored either as a number or as
                // text is accepted.
                Map<String, Object> temp = (Map<String, Object>) dataSnapshot.getValue();
                Location temploc = new Location("location");



                temploc.setLatitude(Double.valueOf(temp.get("lat").toString()));
                temploc.setLongitude(Double.valueOf(temp.get("lon").toString()));




                // distanceTo returns metres, and radvar is multiplied by 1000 to match. With
                // radvar 5, the limit is 5000 m: a post 3200 m away is listed, while one exactly
                // 5000 m away is not, because the test is strict.
                if(current.distanceTo(temploc)<Double.valueOf(temp.get("radvar").toString())*1000) {

                    String postKey = dataSnapshot.getKey();

                    // A non-empty poll field selects the media form, which carries image, video
                    // and extra and leaves the four option slots null. An empty poll selects the
                    // form with op1 to op4 and no media or extra.
                    if (!temp.get("poll").equals("")) {


                        feedItemsListOth.add(new FeedItems(getActivity(), postKey,temp.get("poll"),
                                temp.get("image"), temp.get("video"), temp.get("opinion"), null, null, null, null, temp.get("uid"),
                                temp.get("category"), temp.get("anon"), temp.get("date"), temp.get("level"), temp.get("extra")));


                    }
                    else{






                        feedItemsListOth.add(new FeedItems(getActivity(),postKey,temp.get("poll"),
                                null, null, temp.get("opinion"), temp.get("op1"), temp.get("op2"),
                                temp.get("op3"), temp.get("op4"),temp.get("uid"),temp.get("category"),
                                temp.get("anon"),temp.get("date"),temp.get("level"),null));




                    }
                }

                // This runs on every arrival, including posts outside the radius that were not
                // added.
                feedRecyclerViewAdapterOth.notifyDataSetChanged();




            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed post is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListOth, dataSnapshot, this);
                feedRecyclerViewAdapterOth.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removal goes by the post key, which is the same key each FeedItems received as
                // postKey when it was added.
                FragmentAll.remove(feedItemsListOth, dataSnapshot.getKey());
                feedRecyclerViewAdapterOth.notifyDataSetChanged();
            }

            // Moves are ignored, so the list stays in the order the posts arrived.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };



        opViewOth.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is given the same list that the feed listener appends to.
        feedRecyclerViewAdapterOth = new FeedRecyclerViewAdapter(getActivity(),feedItemsListOth);

        opViewOth.setAdapter(feedRecyclerViewAdapterOth);





        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops further callbacks into this view's list and adapter.
        listeners.removeAll();
        // Clearing the flag lets the next onCreateView attach the feed listener again once its own
        // Users callback has run.
        feedListening = false;
    }

}
