/*
 * Lists the Feed posts approved as "Politics" whose radius reaches the signed-in user's location.
 * onCreateView creates the list and adapter, then registers a value listener on the whole Users
 * node. That listener copies the user's stored location into location123 and, the first time only,
 * attaches the child listener to the Feed query. Each post that arrives is measured from
 * location123 and, if it is close enough, appended to feedItemsListPolitics. Changes and removals
 * go through FragmentAll helpers on the same list. onDestroyView detaches everything and resets
 * feedListening for the next view.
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

public class FragmentPolitics extends Fragment {
    private static final int WELCOME_TIME = 500;
    private View view;
    RecyclerView opViewPol;
    /**
     * The adapter's backing list. A fresh one is made on each onCreateView and is filled only by
     * the feed listener.
     */
    List<FeedItems> feedItemsListPolitics;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterPol;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    /**
     * Index 0 holds latitude and index 1 holds longitude. Every distance test uses this pair.
     */
    private Double[]location123;
    /**
     * Records each attached listener so that onDestroyView can remove them all together.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    private ChildEventListener feedListener;
    /**
     * Guards the single attachment of the feed listener per view. Without it, every later update
     * under Users would attach another copy and list each post again.
     */
    private boolean feedListening;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_politics, container, false);






        feedItemsListPolitics = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        // keepSynced keeps these nodes cached and current, so the listeners attached below can be
        // served locally.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        // The initial 30, 70 is overwritten before the feed listener exists, so posts are never
        // measured from it.
        location123 = new Double[2];
        location123[0] = 30.00;
        location123[1] = 70.00;

        opViewPol = (RecyclerView)view.findViewById(R.id.opViewPol);
        opViewPol.setHasFixedSize(true);



        // The callback runs on the main thread after onCreateView returns. By then feedListener,
        // assigned further down, is set.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



                // Does nothing once the user has signed out, as this screen can stay open under the
                // sign-in screen. The listener watches all of Users, so any user's update re-reads
                // this user's location.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);

                // The stored pair is used only when both values exist. Otherwise both fall back to
                // 30, 76.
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
                    // Attaching a child listener first delivers every matching post already stored
                    // as an addition, and then delivers new ones.
                    listeners.add(mDatabaseFeed.orderByChild("approve").equalTo("yes_Politics"), feedListener);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // Only Feed children whose approve is "yes_Politics" are delivered.
        // The Users listener adds it once the user's location is set.
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {




                // Each post is tested once, when it arrives, against location123 at that moment:
                // the user's location, since this listener is added once that is set.
                Location current = new Location("location2");
                current.setLatitude(location123[0]);
                current.setLongitude(location123[1]);

                // Fields come back as a map. lat, lon and radvar are turned into text and parsed,
                // so both numeric and string values work.
                Map<String, Object> temp = (Map<String, Object>) dataSnapshot.getValue();
                Location temploc = new Location("location");



                temploc.setLatitude(Double.valueOf(temp.get("lat").toString()));
                temploc.setLongitude(Double.valueOf(temp.get("lon").toString()));




                // The radius is in units that become metres when multiplied by 1000. With radvar
                // 2, a post 1500 m away passes, while one 2000 m or farther away does not.
                if(current.distanceTo(temploc)<Double.valueOf(temp.get("radvar").toString())*1000) {

                    String postKey = dataSnapshot.getKey();

                    // When poll holds text, the item gets image, video and extra with null
                    // options. When poll is empty, it gets op1 to op4 with null media and extra.
                    if (!temp.get("poll").equals("")) {


                        feedItemsListPolitics.add(new FeedItems(getActivity(), postKey,temp.get("poll"),
                                temp.get("image"), temp.get("video"), temp.get("opinion"), null, null, null, null, temp.get("uid"),
                                temp.get("category"), temp.get("anon"), temp.get("date"), temp.get("level"), temp.get("extra")));


                    }
                    else{






                        feedItemsListPolitics.add(new FeedItems(getActivity(),postKey,temp.get("poll"),
                                null, null, temp.get("opinion"), temp.get("op1"), temp.get("op2"),
                                temp.get("op3"), temp.get("op4"),temp.get("uid"),temp.get("category"),
                                temp.get("anon"),temp.get("date"),temp.get("level"),null));




                    }
                }

                // The adapter is refreshed after every arrival, even when the post fell outside
                // the radius and nothing was added.
                feedRecyclerViewAdapterPol.notifyDataSetChanged();




            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed post is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListPolitics, dataSnapshot, this);
                feedRecyclerViewAdapterPol.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The post is looked up by its key, which is the same postKey stored when the post
                // was added.
                FragmentAll.remove(feedItemsListPolitics, dataSnapshot.getKey());
                feedRecyclerViewAdapterPol.notifyDataSetChanged();
            }

            // Reordering is ignored, so items stay in arrival order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };



        opViewPol.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the list that the feed listener appends to.
        feedRecyclerViewAdapterPol = new FeedRecyclerViewAdapter(getActivity(),feedItemsListPolitics);

        opViewPol.setAdapter(feedRecyclerViewAdapterPol);



        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After detaching, no more callbacks reach this view's list or adapter.
        listeners.removeAll();
        // Reset so that the next view's Users callback attaches the feed listener again.
        feedListening = false;
    }

}
