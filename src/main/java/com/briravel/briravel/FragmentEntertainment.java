/*
 * Lists nearby Entertainment entries for the signed-in user. A value listener on "Users" puts the
 * user's saved coordinates into location123. On its first call it adds a child listener on "Feed"
 * entries whose approve value is "yes_Entertainment". Each entry closer than its own "radvar"
 * kilometres is appended to feedItemsListEntertainment, and the adapter redraws. Changed and
 * removed children are matched by key through FragmentAll.replace and FragmentAll.remove, and
 * onDestroyView resets the listener state so a new view starts over.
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

public class FragmentEntertainment extends Fragment {

    //Variables//
    private static final int WELCOME_TIME = 500;
    private View view;
    private DatabaseReference mDatabaseFeed, mDatabaseUsers, mDatabaseLimits;
    private FirebaseAuth mAuth;
    private final DatabaseListeners listeners = new DatabaseListeners();
    private ChildEventListener feedListener;
    /**
     * True once feedListener has been added, so repeated Users updates add it only once per view.
     */
    private boolean feedListening;

    /**
     * Holds latitude then longitude in degrees. The Users listener fills it before feedListener is
     * added, so every measured entry sees a set point.
     */
    private Double location123[];

    //RecyclerView//
    RecyclerView opViewEnt;
    List<FeedItems> feedItemsListEntertainment;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterEnt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment_entertainment, container, false);

        // Starts empty for each created view; the feed listener fills it as matching children are
        // delivered once it is added.
        feedItemsListEntertainment = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        location123 = new Double[] {30.0, 70.0};

        opViewEnt = (RecyclerView) view.findViewById(R.id.opViewEnt);
        opViewEnt.setHasFixedSize(true);

        //GEO-LOCATION//
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Does nothing once the user has signed out, as this screen can stay open under the
                // sign-in screen. The whole "Users" node is fetched to read one child.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);

                // With either coordinate missing, both are replaced by the fallback 30.0, 76.0.
                if(lat != null && lon != null) {
                    location123[0] = lat;
                    location123[1] = lon;
                } else {
                    location123[0] = 30.0;
                    location123[1] = 76.0;
                }

                // The feed is listened to once the location is set, so every entry is measured
                // from it.
                if (!feedListening) {
                    feedListening = true;
                    // Only "yes_Entertainment" entries reach the listener; the listener itself
                    // checks distance alone.
                    listeners.add(mDatabaseFeed.orderByChild("approve").equalTo("yes_Entertainment"), feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Added by the Users listener once the user's location is set, and checked once, when
        // each entry is added.
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Rebuilt from location123 for every entry, so children delivered after a location
                // change use the newer point.
                Location userLocation = new Location("location2");
                userLocation.setLatitude(location123[0]);
                userLocation.setLongitude(location123[1]);

                Map map = (Map) dataSnapshot.getValue();
                Location opinionLocation = new Location("location");
                // Values go through toString before parsing, so numbers and numeric strings both
                // work. A missing lat, lon or radvar makes toString throw NullPointerException.
                opinionLocation.setLatitude(Double.valueOf(map.get("lat").toString()));
                opinionLocation.setLongitude(Double.valueOf(map.get("lon").toString()));

                // The radius is radvar kilometres turned into metres to match distanceTo. With
                // radvar 10 the limit is 10000 m, so an entry 9000 m away is listed and one 12000
                // m away is not.
                if (userLocation.distanceTo(opinionLocation) < (Double.valueOf(map.get("radvar").toString()) * 1000)) {
                    String feedKey = dataSnapshot.getKey();

                    // A non-empty poll keeps the media and extra fields with null options. An
                    // empty poll keeps op1 to op4 with null media and extra.
                    if (!map.get("poll").equals("")){
                        //Opinion//
                        feedItemsListEntertainment.add(new FeedItems(getActivity(), feedKey, map.get("poll"), map.get("image"), map.get("video"),
                                map.get("opinion"),null,null, null, null, map.get("uid"), map.get("category"), map.get("anon"),
                                map.get("date"), map.get("level"), map.get("extra")));
                    } else {
                        //Poll//
                        feedItemsListEntertainment.add(new FeedItems(getActivity(), feedKey, map.get("poll"), null, null, map.get("opinion"),
                                map.get("op1"), map.get("op2"), map.get("op3"), map.get("op4"), map.get("uid"),
                                map.get("category"), map.get("anon"), map.get("date"),map.get("level"), null));
                    }
                }

                // Runs for every delivered child, even one that was not listed.
                feedRecyclerViewAdapterEnt.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListEntertainment, dataSnapshot, this);
                feedRecyclerViewAdapterEnt.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // A key that is not listed leaves the list as it was.
                FragmentAll.remove(feedItemsListEntertainment, dataSnapshot.getKey());
                feedRecyclerViewAdapterEnt.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // Query errors are ignored, so the list keeps its current entries.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        //GEO-LOCATION//

        opViewEnt.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Assigned before any callback uses it, since those run on the main thread after
        // onCreateView returns.
        feedRecyclerViewAdapterEnt = new FeedRecyclerViewAdapter(getActivity(), feedItemsListEntertainment);
        opViewEnt.setAdapter(feedRecyclerViewAdapterEnt);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
        // Resetting the flag lets the next view add feedListener again for its fresh list.
        feedListening = false;
    }
}
