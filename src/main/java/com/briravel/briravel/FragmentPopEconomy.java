/*
 * Shows popular Economy entries, those whose popCat field equals yes_Economy, in a list.
 * onCreateView builds the list, registers a child listener on that Feed query and attaches the
 * adapter. The listener's callbacks add, rebuild or remove items in feedItemsListEcopop and redraw
 * after each change. onDestroyView detaches the listener through listeners.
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

public class FragmentPopEconomy extends Fragment {
    private static final int WELCOME_TIME = 500;

    RecyclerView opViewEcopop;
    /**
     * Backing list shared with the adapter; the callbacks edit it in place, then notify the
     * adapter.
     */
    List<FeedItems> feedItemsListEcopop;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterEcopop;
    private View view;

    private FirebaseAuth mAuth;

    private DatabaseReference mDatabaseUsers;

    private DatabaseReference mDatabaseFeed;

    private DatabaseReference mDatabaseLimits;
    /**
     * The registration made below is kept here so that removeAll in onDestroyView can detach it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    public FragmentPopEconomy() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fragment_pop_economy, container, false);

        feedItemsListEcopop = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // keepSynced(true) keeps these paths cached on the device and current, even without an
        // attached listener.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        opViewEcopop = (RecyclerView) view.findViewById(R.id.opViewEco);
        opViewEcopop.setHasFixedSize(true);

        // Only entries with popCat equal to yes_Economy arrive, each once on attach and later ones
        // as they are added.
        listeners.add(mDatabaseFeed.orderByChild("popCat").equalTo("yes_Economy"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Map<String, Object> obj;

                obj = (Map) dataSnapshot.getValue();

                String key = dataSnapshot.getKey();

                // A non-empty poll field selects the media form, with image, video and extra, and
                // with the four option slots set to null.
                if(!obj.get("poll").equals("")) {

                    FeedItems feedItems = new FeedItems(getActivity(), key, obj.get("poll"), obj.get("image"), obj.get("video"), obj.get("opinion"),
                            null, null, null, null, obj.get("uid"),
                            obj.get("category"), obj.get("anon"), obj.get("date"), obj.get("level"), obj.get("extra"));
                    feedItemsListEcopop.add(feedItems);

                }
                else{

                    // An empty poll field selects the option form: op1 to op4 are passed, and
                    // image, video and extra are null.
                    FeedItems feedItems = new FeedItems(getActivity(), key, obj.get("poll"), null, null, obj.get("opinion"),
                            obj.get("op1"), obj.get("op2"), obj.get("op3"), obj.get("op4"), obj.get("uid"),
                            obj.get("category"), obj.get("anon"),obj.get("date"), obj.get("level"),null);
                    feedItemsListEcopop.add(feedItems);

                }

                // The adapter is redrawn in full after each added child.
                feedRecyclerViewAdapterEcopop.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListEcopop, dataSnapshot, this);
                feedRecyclerViewAdapterEcopop.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The list and the removed key go to FragmentAll.remove, and the list is then
                // redrawn.
                FragmentAll.remove(feedItemsListEcopop, dataSnapshot.getKey());
                feedRecyclerViewAdapterEcopop.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //setting layout manager to the recycler view
        opViewEcopop.setLayoutManager(new LinearLayoutManager(getActivity()));

        //adding adapter to the recycler view
        feedRecyclerViewAdapterEcopop = new FeedRecyclerViewAdapter(getActivity(), feedItemsListEcopop);
        // The callbacks notify this adapter, so it must be attached before any of them can run.
        opViewEcopop.setAdapter(feedRecyclerViewAdapterEcopop);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops Feed events from reaching the list of a destroyed view.
        listeners.removeAll();
    }
}
