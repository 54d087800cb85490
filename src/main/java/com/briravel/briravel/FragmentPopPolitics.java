/*
 * Shows a live list of Feed posts whose popCat is "yes_Politics". onCreateView builds an empty
 * list, registers a child listener on that query through listeners, and then binds an adapter to
 * the same list. Each callback edits the list and refreshes the whole adapter. A post with a
 * non-empty poll becomes a media item (image, video, extra); any other post becomes an option item
 * (op1 to op4). onDestroyView ends the registrations, and the next onCreateView starts again from
 * a fresh list.
 */
package com.briravel.briravel;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentPopPolitics extends Fragment{
    private View view;
    private static final int WELCOME_TIME=500;
    RecyclerView opViewPolpop;
    /**
     * The callbacks below and the adapter share this one list, so any change to it appears only
     * after notifyDataSetChanged.
     */
    List<FeedItems> feedItemsListPoliticspop;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterPolpop;

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed, mDatabaseUsers, mDatabaseLimits;
    /**
     * Holds each registration made in onCreateView so that onDestroyView can end them together.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fragment_pop_politics, container, false);

        feedItemsListPoliticspop = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // keepSynced keeps these nodes cached and synchronized by Firebase even while no listener
        // is attached.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);



        opViewPolpop = (RecyclerView) view.findViewById(R.id.opViewPol);
        opViewPolpop.setHasFixedSize(true);

        // Matches only children whose popCat equals exactly "yes_Politics"; a value such as
        // "yes_politics" does not match.
        Query filterPolitics = mDatabaseFeed.orderByChild("popCat").equalTo("yes_Politics");
        // Firebase posts these callbacks to the main thread after onCreateView has returned, so
        // the adapter assigned near its end is already set when they refer to it.
        listeners.add(filterPolitics, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s2) {
                // Each matching post must carry a poll field, because a missing poll makes the
                // equals call below throw.
                Map newPost = (Map) dataSnapshot.getValue();
                String key= dataSnapshot.getKey();
                // For example, poll "Q1" fills the image, video and extra slots and leaves the
                // four option slots null, while poll "" fills op1 to op4 and passes null for
                // image, video and extra.
                if(!newPost.get("poll").equals("")){
                    feedItemsListPoliticspop.add(new FeedItems(getActivity(),key, newPost.get("poll"),newPost.get("image"), newPost.get("video"), newPost.get("opinion"),null,null,null,null,newPost.get("uid"),newPost.get("category"),newPost.get("anon"), newPost.get("date"),newPost.get("level"),newPost.get("extra")));



                }else{
                    feedItemsListPoliticspop.add(new FeedItems(getActivity(),key, newPost.get("poll"),null,null,newPost.get("opinion"),newPost.get("op1"),newPost.get("op2"),newPost.get("op3"),newPost.get("op4"),newPost.get("uid"),newPost.get("category"),newPost.get("anon"), newPost.get("date"),newPost.get("level"),null));


                }
                // The whole list is redrawn after each added post.
                feedRecyclerViewAdapterPolpop.notifyDataSetChanged();

            }

            // A listed entry is rebuilt from the changed snapshot in its place.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                FragmentAll.replace(feedItemsListPoliticspop, dataSnapshot, this);
                feedRecyclerViewAdapterPolpop.notifyDataSetChanged();

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Finds the entry by the same snapshot key that onChildAdded stored.
                FragmentAll.remove(feedItemsListPoliticspop, dataSnapshot.getKey());
                feedRecyclerViewAdapterPolpop.notifyDataSetChanged();
            }

            // Reordering is ignored, so the list keeps arrival order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // A cancelled query shows no error, and the list keeps what it already holds.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });




        opViewPolpop.setLayoutManager(new LinearLayoutManager(getActivity()));
        feedRecyclerViewAdapterPolpop = new FeedRecyclerViewAdapter (getActivity(), feedItemsListPoliticspop);
        opViewPolpop.setAdapter(feedRecyclerViewAdapterPolpop);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ending the registrations here stops callbacks from adding to a list whose view is gone.
        listeners.removeAll();
    }
}
