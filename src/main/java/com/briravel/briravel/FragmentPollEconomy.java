/*
 * Lists the Feed entries approved as "Economy" whose poll field is empty and whose radius reaches
 * the signed-in user. onCreateView prepares the list and adapter and registers a value listener on
 * the entire Users node. The first time that listener runs, it stores the user's location in
 * location123 and attaches feedListener to feedQuery. Later runs only update the location.
 * Qualifying entries are appended to feedItemsListEcopoll, while changes and removals go through
 * FragmentAll helpers. onDestroyView detaches both listeners and clears feedListening.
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

public class FragmentPollEconomy extends Fragment {

    private static final int WELCOME_TIME = 500;
    RecyclerView opViewEcopoll;
    /**
     * The list the adapter shows. It is made empty on every onCreateView and filled from
     * feedListener.
     */
    List<FeedItems> feedItemsListEcopoll;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterEcopoll;
    private View view;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    /**
     * Latitude at index 0 and longitude at index 1, used as the centre for every distance check.
     */
    private Double[]location123;
    /**
     * Keeps each attached listener so that onDestroyView can remove them all at once.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    private Query feedQuery;
    private ChildEventListener feedListener;
    /**
     * Ensures feedListener is attached once per view, even though the Users listener runs on every
     * change under Users.
     */
    private boolean feedListening;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_poll_economy, container, false);





        feedItemsListEcopoll = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        // keepSynced keeps these nodes cached and current for the listeners attached afterwards.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        // Replaced by the Users callback before any entry is measured, so 30, 70 never takes part
        // in a distance test.
        location123 = new Double[2];
        location123[0] = 30.00;
        location123[1] = 70.00;

        opViewEcopoll = (RecyclerView)view.findViewById(R.id.opViewEco);
        opViewEcopoll.setHasFixedSize(true);



        // Callbacks arrive on the main thread after onCreateView returns, so feedQuery and
        // feedListener, assigned below, are ready when this runs.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



                // Nothing is read once the user has signed out while this screen stays behind. With
                // no stored pair, the fallback is 30, 76.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);

                if(lat!=null && lon!=null) {
                    location123[0] = lat;
                    location123[1] = lon;
                }
                else
                {
                    location123[0] = 30.00;
                    location123[1] = 76.00;
                }
                if (!feedListening) {
                    feedListening = true;
                    // A newly attached child listener first reports every matching stored entry as
                    // added.
                    listeners.add(feedQuery, feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // Only Feed children whose approve equals "yes_Economy" are delivered, once the Users
        // listener has set the location and added this listener.
        feedQuery = mDatabaseFeed.orderByChild("approve").equalTo("yes_Economy");
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {




                // Each post is measured once on arrival, from the current value of location123.
                // Later changes do not re-filter posts already seen.
                Location current = new Location("location2");
                current.setLatitude(location123[0]);
                current.setLongitude(location123[1]);

                // The entry's fields arrive as a map. lat, lon and radvar are parsed from their
                // text form, so numeric or string values both work.
                Map<String, Object> temp = (Map<String, Object>) dataSnapshot.getValue();
                Location temploc = new Location("location");



                temploc.setLatitude(Double.valueOf(temp.get("lat").toString()));
                temploc.setLongitude(Double.valueOf(temp.get("lon").toString()));




                // The distance is in metres and radvar is multiplied by 1000. For radvar 3, an
                // entry 2500 m away is kept and one 3000 m away is dropped.
                if(current.distanceTo(temploc)<Double.valueOf(temp.get("radvar").toString())*1000) {

                    String postKey = dataSnapshot.getKey();

                    // Only entries with an empty poll are listed, carrying op1 to op4 and no media
                    // or extra. Entries with text in poll are skipped.
                    if (temp.get("poll").equals("")) {





                            feedItemsListEcopoll.add(new FeedItems(getActivity(),postKey,temp.get("poll"),
                            null, null, temp.get("opinion"), temp.get("op1"), temp.get("op2"),
                            temp.get("op3"), temp.get("op4"),temp.get("uid"),temp.get("category"),
                            temp.get("anon"),temp.get("date"),temp.get("level"),null));





                    }
                }

                // The adapter is refreshed on every arrival, whether or not an entry was added.
                feedRecyclerViewAdapterEcopoll.notifyDataSetChanged();




            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListEcopoll, dataSnapshot, this);
                feedRecyclerViewAdapterEcopoll.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removal uses the entry key, which was stored as postKey in FeedItems.
                FragmentAll.remove(feedItemsListEcopoll, dataSnapshot.getKey());
                feedRecyclerViewAdapterEcopoll.notifyDataSetChanged();
            }

            // Moves are ignored, so items stay in arrival order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };



        opViewEcopoll.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets the same list that feedListener appends to.
        feedRecyclerViewAdapterEcopoll = new FeedRecyclerViewAdapter(getActivity(),feedItemsListEcopoll);

        opViewEcopoll.setAdapter(feedRecyclerViewAdapterEcopoll);





        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes both listeners, so no callback reaches this view's list or adapter afterwards.
        listeners.removeAll();
        // Reset so that the next onCreateView's Users callback attaches feedListener again.
        feedListening = false;
    }
}
