/*
 * Lists Feed posts whose approve value is yes_Tech and that lie within each post's own radius of
 * the signed-in user's Search point. The Users value listener registers first. Its first callback
 * stores that point in location123 and only then registers the Feed child listener, so distances
 * are measured from a loaded point. Added posts are appended to feedItemsListTechreg, and changed
 * or removed ones are handed to FragmentAll helpers. onDestroyView calls removeAll on the holder
 * that registered both listeners.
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

public class FragmentRegTech extends Fragment {
    RecyclerView opViewTechreg;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterTechreg;
    List<FeedItems> feedItemsListTechreg;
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
    private Query feedQuery;
    private ChildEventListener feedListener;
    /**
     * Set on the first Users callback and cleared in onDestroyView, so later Users snapshots do
     * not register the Feed listener again.
     */
    private boolean feedListening;
    private static final int WELCOME_TIME = 500;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_reg_tech, container, false);
        feedItemsListTechreg = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);
        // This pair is kept when the user has no Search coordinates. The Feed listener starts only
        // after the Users snapshot, so onChildAdded never measures against it before that.
        location123 = new Double[]{30.0, 70.0};

        opViewTechreg = view.findViewById(R.id.opViewTech);
        opViewTechreg.setHasFixedSize(true);

        // Does nothing once the user has signed out, as this screen can stay open under the
        // sign-in screen. This reads Search/serLat and serLon, not Location, and a later change
        // does not re-filter posts already listed. Its first run starts the Feed listener below.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Returning here also means the Feed listener is never started while no user is
                // signed in.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Search").child("serLat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Search").child("serLon").getValue(double.class);
                // Both coordinates must exist to replace the pair; with only one present the
                // previous pair stays.
                if (lat != null && lon != null) {
                    location123[0] = lat;
                    location123[1] = lon;
                }
                // feedQuery and feedListener are read when this callback runs, not when it is
                // registered, which is why they can be assigned further down.
                if (!feedListening) {
                    feedListening = true;
                    listeners.add(feedQuery, feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Only an exact yes_Tech match on approve reaches the listener; the radius and uid tests
        // then run on the client.
        feedQuery = mDatabaseFeed.orderByChild("approve").equalTo("yes_Tech");
        feedListener = new ChildEventListener() {
            //Equal to search is done on the approve key which is made searching on approve as yes            //bcz only then the post is visible
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Location locSearch = new Location("location2");
                locSearch.setLatitude(location123[0]);
                locSearch.setLongitude(location123[1]);
                // Each post needs lat, lon and radvar whose string form parses as a double, and
                // needs uid and poll values, or these lines throw.
                Map map = (Map) dataSnapshot.getValue();
                Location location = new Location("location");
                location.setLatitude(Double.valueOf(map.get("lat").toString()));
                location.setLongitude(Double.valueOf(map.get("lon").toString()));
                // distanceTo gives metres and radvar is scaled by 1000. With radvar 5 the limit is
                // 5000 m, so a post 4200 m away is listed, while one at 5200 m or exactly 5000 m
                // is not.
                if (locSearch.distanceTo(location) < Double.valueOf(map.get("radvar").toString()) * 1000) {
                        if (!map.get("uid").equals(""))
                            if (!(map.get("poll").equals(""))) {
                                // A non-empty poll builds an item with image, video and extra and
                                // no option fields. An empty poll uses op1 to op4 with no media or
                                // extra.
                                feedItemsListTechreg.add(new FeedItems(getActivity(), dataSnapshot.getKey(), map.get("poll"), map.get("image"), map.get("video"), map.get("opinion"), null, null, null, null, map.get("uid"), map.get("category"), map.get("anon"), map.get("date"), map.get("level"), map.get("extra")));
                            } else {
                                feedItemsListTechreg.add(new FeedItems(getActivity(), dataSnapshot.getKey(), map.get("poll"), null, null, map.get("opinion"), map.get("op1"), map.get("op2"), map.get("op3"), map.get("op4"), map.get("uid"), map.get("category"), map.get("anon"), map.get("date"), map.get("level"), null));
                            }
                }
                // Runs for every added child, even one filtered out, and redraws the whole list.
                feedRecyclerViewAdapterTechreg.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListTechreg, dataSnapshot, this);
                feedRecyclerViewAdapterTechreg.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                FragmentAll.remove(feedItemsListTechreg, dataSnapshot.getKey());
                feedRecyclerViewAdapterTechreg.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        };
        opViewTechreg.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is handed the same list the listeners above append to.
        feedRecyclerViewAdapterTechreg = new FeedRecyclerViewAdapter(getActivity(), feedItemsListTechreg);
        opViewTechreg.setAdapter(feedRecyclerViewAdapterTechreg);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
        // Cleared so that a recreated view's Users callback starts the Feed listener again on its
        // new, empty list.
        feedListening = false;
    }
}
