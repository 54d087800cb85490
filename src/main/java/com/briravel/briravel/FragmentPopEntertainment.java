/*
 * Shows popular Entertainment entries, those whose popCat field equals yes_Entertainment, in a
 * list. onCreateView builds the list, registers one child listener on that Feed query and attaches
 * the adapter. The listener's callbacks add, rebuild or remove items in
 * feedItemsListEntertainmentpop and then redraw. onDestroyView detaches the listener through
 * listeners.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentPopEntertainment extends Fragment {
    private static final int WELCOME_TIME = 500;

    RecyclerView opViewEntpop;
    /**
     * Backing list shared with the adapter; the callbacks edit it in place, then notify the
     * adapter.
     */
    List<FeedItems> feedItemsListEntertainmentpop;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterEntpop;
    private View view;

    private FirebaseAuth mAuth;

    private DatabaseReference mDatabaseUsers;

    private DatabaseReference mDatabaseFeed;

    private DatabaseReference mDatabaseLimits;
    /**
     * Holds the query registration made below so that removeAll in onDestroyView can detach it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    public FragmentPopEntertainment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fragment_pop_entertainment, container, false);

        feedItemsListEntertainmentpop = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // keepSynced(true) keeps these paths cached on the device and up to date, even while
        // nothing listens to them.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        opViewEntpop = (RecyclerView) view.findViewById(R.id.opViewEnt);
        opViewEntpop.setHasFixedSize(true);

        // Only entries with popCat equal to yes_Entertainment are delivered, first the existing
        // ones and then new ones as they are added.
        listeners.add(mDatabaseFeed.orderByChild("popCat").equalTo("yes_Entertainment"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Map<String, Object> obj;

                obj = (Map) dataSnapshot.getValue();

                String key = dataSnapshot.getKey();

                // A non-empty poll field means the entry carries image, video and extra, so the
                // option slots are passed as null.
                if(!obj.get("poll").equals("")) {

                    FeedItems feedItems = new FeedItems(getActivity(), key, obj.get("poll"), obj.get("image"), obj.get("video"), obj.get("opinion"),
                            null, null, null, null, obj.get("uid"),
                            obj.get("category"), obj.get("anon"), obj.get("date"), obj.get("level"), obj.get("extra"));
                    feedItemsListEntertainmentpop.add(feedItems);

                }
                else{

                    // An empty poll field means an option entry: op1 to op4 are filled, and image,
                    // video and extra are left null.
                    FeedItems feedItems = new FeedItems(getActivity(), key, obj.get("poll"), null, null, obj.get("opinion"),
                            obj.get("op1"), obj.get("op2"), obj.get("op3"), obj.get("op4"), obj.get("uid"),
                            obj.get("category"), obj.get("anon"),obj.get("date"), obj.get("level"),null);
                    feedItemsListEntertainmentpop.add(feedItems);

                }

                // A full redraw follows every added child, whichever branch built the item.
                feedRecyclerViewAdapterEntpop.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListEntertainmentpop, dataSnapshot, this);
                feedRecyclerViewAdapterEntpop.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The list and the removed key are passed to FragmentAll.remove, and the list is
                // then redrawn.
                FragmentAll.remove(feedItemsListEntertainmentpop, dataSnapshot.getKey());
                feedRecyclerViewAdapterEntpop.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //setting layout manager to the recycler view
        opViewEntpop.setLayoutManager(new LinearLayoutManager(getActivity()));

        //adding adapter to the recycler view
        feedRecyclerViewAdapterEntpop = new FeedRecyclerViewAdapter(getActivity(), feedItemsListEntertainmentpop);
        // The callbacks notify this adapter, so it must be attached before any of them can run.
        opViewEntpop.setAdapter(feedRecyclerViewAdapterEntpop);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the Feed listener so that the list of a destroyed view receives no further
        // events.
        listeners.removeAll();
    }
}
