/*
 * Lists Feed posts whose approve value is yes_Sports and that lie within each post's own radius of
 * the signed-in user's Location point. The Users value listener registers first. Each of its
 * callbacks sets location123, and the first one also registers the Feed child listener. The child
 * events then append, rebuild or remove items in feedItemsListSports and redraw the adapter.
 * onDestroyView calls removeAll on the holder and clears feedListening, so a new view repeats this
 * order.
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

public class FragmentSports extends Fragment {
    RecyclerView opViewSpo;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterSpo;
    List<FeedItems> feedItemsListSports;
    private View view;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    private Double[] location123;
    /**
     * Every listener this fragment adds goes through this holder, so onDestroyView undoes them
     * with one removeAll call.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    private ChildEventListener feedListener;
    /**
     * Keeps repeated Users snapshots from registering the Feed listener more than once per view.
     */
    private boolean feedListening;
    private static final int WELCOME_TIME = 500;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_sports, container, false);
        feedItemsListSports = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);
        // onChildAdded reads this array when it runs; its listener is added once the Users
        // snapshot has set the user's location.
        location123 = new Double[]{30.0, 70.0};

        opViewSpo = view.findViewById(R.id.opViewSpo);
        opViewSpo.setHasFixedSize(true);

        // Does nothing once the user has signed out, as this screen can stay open under the
        // sign-in screen. A later location change does not re-filter posts already in the list.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null user returns before the Feed listener is added, so no posts load while
                // signed out.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);
                if (lat != null && lon != null) {
                    location123[0] = lat;
                    location123[1] = lon;
                } else {
                    // Without both coordinates the point becomes this pair, not the one set at
                    // creation. As the Feed listener only starts after this branch, the creation
                    // pair is never measured against.
                    location123[0] = 30.0;
                    location123[1] = 76.0;
                }
                if (!feedListening) {
                    feedListening = true;
                    // feedListener is read when this callback runs, so being assigned further down
                    // in onCreateView is enough.
                    listeners.add(mDatabaseFeed.orderByChild("approve").equalTo("yes_Sports"), feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        feedListener = new ChildEventListener() {
            //Equal to search is done on the approve key which is made searching on approve as yes            //bcz only then the post is visible
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Location userLocation = new Location("location2");
                userLocation.setLatitude(location123[0]);
                userLocation.setLongitude(location123[1]);
                // Each post needs lat, lon and radvar whose string form parses as a double, and a
                // poll value, or these lines throw.
                Map map = (Map) dataSnapshot.getValue();
                Location opinionLocation = new Location("location");
                opinionLocation.setLatitude(Double.valueOf(map.get("lat").toString()));
                opinionLocation.setLongitude(Double.valueOf(map.get("lon").toString()));
                // distanceTo gives metres and radvar is scaled by 1000. With radvar 2 the limit is
                // 2000 m, so a post 1500 m away is added, while one at 2500 m or exactly 2000 m is
                // not.
                if (userLocation.distanceTo(opinionLocation) < Double.valueOf(map.get("radvar").toString()) * 1000) {
                    // A non-empty poll builds an item with image, video and extra and no options.
                    // An empty poll uses op1 to op4 and passes no media or extra.
                    if (!(map.get("poll").equals(""))) {
                        feedItemsListSports.add(new FeedItems(getActivity(), dataSnapshot.getKey(), map.get("poll"), map.get("image"), map.get("video"), map.get("opinion"), null, null, null, null, map.get("uid"), map.get("category"), map.get("anon"), map.get("date"), map.get("level"), map.get("extra")));
                    } else {
                        feedItemsListSports.add(new FeedItems(getActivity(), dataSnapshot.getKey(), map.get("poll"), null, null, map.get("opinion"), map.get("op1"), map.get("op2"), map.get("op3"), map.get("op4"), map.get("uid"), map.get("category"), map.get("anon"), map.get("date"), map.get("level"), null));
                    }
                }
                // Called for every added child, including ones the radius test skipped.
                feedRecyclerViewAdapterSpo.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed post is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListSports, dataSnapshot, this);
                feedRecyclerViewAdapterSpo.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Matches by the snapshot key, the same key given to FeedItems when the item was
                // built.
                FragmentAll.remove(feedItemsListSports, dataSnapshot.getKey());
                feedRecyclerViewAdapterSpo.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        };
        opViewSpo.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is handed the list that the child listener appends to and edits.
        feedRecyclerViewAdapterSpo = new FeedRecyclerViewAdapter(getActivity(), feedItemsListSports);
        opViewSpo.setAdapter(feedRecyclerViewAdapterSpo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
        // Cleared so that a recreated view's first Users callback registers the Feed listener
        // again on its new, empty list.
        feedListening = false;
    }
}
