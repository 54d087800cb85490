/*
 * Shows Feed posts whose approve field is "yes_Economy", keeping only those whose own radius
 * covers the user's search point. A Users value listener reads the signed-in user's Search serLat
 * and serLon into location123, and on its first run it registers the Feed child listener.
 * feedListening keeps that registration to one per view and is cleared in onDestroyView. Each
 * added post is listed when it lies closer than radvar kilometres to the search point and has a
 * non-empty uid, and then it is built as either a media item or an option item.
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

public class FragmentRegEconomy extends Fragment{
    private View view;
    private static final int WELCOME_TIME=500;
    RecyclerView opViewEcoreg;
    /**
     * The Feed listener and the adapter share this list, so edits appear after
     * notifyDataSetChanged.
     */
    List<FeedItems> feedItemsListEcoreg;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterEcoreg;
    /**
     * Holds [latitude, longitude], written by the Users listener and read for every added post, so
     * a change reaches only posts that arrive afterward.
     */
    private Double[] location123;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed, mDatabaseUsers, mDatabaseLimits;
    private final DatabaseListeners listeners = new DatabaseListeners();
    /**
     * Assigned later in onCreateView, before the Users listener's first callback can use it.
     */
    private Query filterEconomy;
    private ChildEventListener feedListener;
    /**
     * True once the Feed listener is registered for this view, so later Users updates do not
     * register it again.
     */
    private boolean feedListening;

    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fragment_reg_economy, container, false);

        feedItemsListEcoreg = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        // This search point is kept when the user has no stored one. The Feed listener starts only
        // after the Users listener has supplied it, so every post is measured from it.
        location123 = new Double[]{30.00, 70.00};



        opViewEcoreg = (RecyclerView) view.findViewById(R.id.opViewEco);
        opViewEcoreg.setHasFixedSize(true);
        // This listens on the whole Users node, so it runs on any user's change. It reads only the
        // current user's Search/serLat and serLon, and it needs a signed-in user. Its first run
        // starts the Feed listener below.
        listeners.add(mDatabaseUsers, new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Does nothing once the user has signed out, as this screen can stay open under the
                // sign-in screen.
                if (mAuth.getCurrentUser() == null) return;



                // A missing field yields null here, which keeps the default point.
                Double serLat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Search").child("serLat").getValue(double.class);
                Double serLon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Search").child("serLon").getValue(double.class);

                // Both values must exist; if only one does, neither is used.
                if (serLat != null && serLon != null) {
                    location123[0] = serLat;
                    location123[1] = serLon;
                }
                // Later Users changes only move the search point; posts already listed stay
                // without being checked again.
                if (!feedListening) {
                    feedListening = true;
                    listeners.add(filterEconomy, feedListener);
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Only children whose approve equals exactly "yes_Economy" pass to the distance check.
        filterEconomy = mDatabaseFeed.orderByChild("approve").equalTo("yes_Economy");
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s2) {

                // Built on each post so that it uses the current location123.
                Location locSearch = new Location("location2");

                locSearch.setLatitude(location123[0]);
                locSearch.setLongitude(location123[1]);


                Map newPost = (Map) dataSnapshot.getValue();

                Location locLim = new Location("location");
                // Values are parsed through toString, so a number or a numeric string both work; a
                // missing lat, lon or radvar throws.
                locLim.setLatitude(Double.valueOf(newPost.get("lat").toString()));
                locLim.setLongitude(Double.valueOf(newPost.get("lon").toString()));
                // distanceTo gives metres.
                float distance = locSearch.distanceTo(locLim);
                // radvar is in kilometres. For example, 2.5 becomes 2500 m, so a post 1800 m away
                // is listed and one 2600 m away is not.
                Double radM = Double.valueOf(newPost.get("radvar").toString())*1000;


                // The comparison is strict, so a post exactly on its radius is excluded, and an
                // empty uid is excluded at any distance.
                if(distance<radM && !(newPost.get("uid").equals(""))){
                    String key= dataSnapshot.getKey();
                    if(!newPost.get("poll").equals("")){
                        feedItemsListEcoreg.add(new FeedItems(getActivity(),key, newPost.get("poll"),newPost.get("image"), newPost.get("video"), newPost.get("opinion"),null,null,null,null,newPost.get("uid"),newPost.get("category"),newPost.get("anon"), newPost.get("date"),newPost.get("level"),newPost.get("extra")));

                    }else{
                        feedItemsListEcoreg.add(new FeedItems(getActivity(),key, newPost.get("poll"),null,null,newPost.get("opinion"),newPost.get("op1"),newPost.get("op2"),newPost.get("op3"),newPost.get("op4"),newPost.get("uid"),newPost.get("category"),newPost.get("anon"), newPost.get("date"),newPost.get("level"),null));


                    }


                }


                // This also runs for posts that were filtered out, which redraws an unchanged
                // list.
                feedRecyclerViewAdapterEcoreg.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListEcoreg, dataSnapshot, this);
                feedRecyclerViewAdapterEcoreg.notifyDataSetChanged();

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Removal uses the snapshot key that was stored when the post was added.
                FragmentAll.remove(feedItemsListEcoreg, dataSnapshot.getKey());
                feedRecyclerViewAdapterEcoreg.notifyDataSetChanged();
            }

            // Moves are ignored, so the list keeps arrival order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // Cancellation is ignored, and the list keeps its entries.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };


        opViewEcoreg.setLayoutManager(new LinearLayoutManager(getActivity()));
        feedRecyclerViewAdapterEcoreg = new FeedRecyclerViewAdapter (getActivity(), feedItemsListEcoreg);
        opViewEcoreg.setAdapter(feedRecyclerViewAdapterEcoreg);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listeners.removeAll();
        // Cleared after removeAll so that the next view registers the Feed listener again on its
        // first Users callback.
        feedListening = false;
    }
}
