/*
 * Builds a live list of approved Politics posts lying inside each post's own radius around the
 * user's search point. In onCreateView a Users listener reads the saved search coordinates into
 * location123 and, on its first call, starts the Feed query listener. The Feed callbacks add,
 * rebuild or remove FeedItems in a list shared with the adapter, then refresh it. onDestroyView
 * detaches both listeners and resets feedListening, so a recreated view goes through the same
 * steps.
 */
package com.briravel.briravel;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class FragmentRegPolitics extends Fragment {

    private View view;
    private static final int WELCOME_TIME = 500;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    private FirebaseAuth mAuth;
    List<FeedItems> feedItemsListPoliticsreg;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterPolreg;
    private Double[] location123;
    /**
     * Keeps the Users and Feed listeners added through it, so onDestroyView can detach them all
     * with removeAll.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    private Query feedQuery;
    private ChildEventListener feedListener;
    /**
     * Marks that the Feed listener has been added, so later Users updates skip adding it. It is
     * reset in onDestroyView.
     */
    private boolean feedListening;

    RecyclerView opViewPolreg;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_reg_politics, container, false);

        // A new list per view. The adapter holds this same list, and the Feed callbacks modify it
        // in place and then notify the adapter.
        feedItemsListPoliticsreg = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed =  FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // keepSynced tells Firebase to keep these three paths fresh in the local cache even with
        // no listener attached.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        // Default search point, kept when the user has saved no serLat and serLon. The Feed listener
        // starts only after the Users listener has run, so no post is measured from it before that.
        location123 = new Double[2];
        location123[0] = 30.0000000;
        location123[1] = 70.0000000;

        opViewPolreg = (RecyclerView) view.findViewById(R.id.opViewPol);
        opViewPolreg.setHasFixedSize(true);

        // Its first run starts the Feed listener below.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Does nothing once the user has signed out, as this screen can stay open under the
                // sign-in screen.
                if (mAuth.getCurrentUser() == null) return;

                // Read from Users/<uid>/Search. When a node is absent getValue returns null, and
                // the default point is kept.
                Double serLat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Search").child("serLat").getValue(double.class);
                Double serLon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Search").child("serLon").getValue(double.class);

                // keep the default search location until the user has set one
                if (serLat != null && serLon != null) {
                    location123[0] = serLat;
                    location123[1] = serLon;
                }
                // Any later Users update only changes the search point. The flag prevents a second
                // copy of the Feed listener.
                if (!feedListening) {
                    feedListening = true;
                    listeners.add(feedQuery, feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The Feed listener receives only children whose approve value is "yes_Politics". Both
        // fields are assigned after the Users listener is registered, but only its callback uses
        // them, and Firebase delivers that callback later on the main thread.
        feedQuery = mDatabaseFeed
                .orderByChild("approve")
                .equalTo("yes_Politics");
        feedListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {



                        // the user's search location
                        Location locSearch = new Location("location2");
                        locSearch.setLatitude(location123[0]);
                        locSearch.setLongitude(location123[1]);

                        // The post needs lat, lon, radvar, uid and poll, since each is
                        // dereferenced below with no null check.
                        Map<String, Object> feeds = (Map<String, Object>) dataSnapshot.getValue();
                        // create the FEED location obj
                        Location location = new Location("location");

                        // Going through toString and Double.valueOf handles coordinates saved as
                        // numbers as well as numeric strings.
                        location.setLatitude(Double.valueOf(feeds.get("lat").toString()));
                        location.setLongitude(Double.valueOf(feeds.get("lon").toString()));

                        // distanceTo returns metres and radvar is scaled by 1000. With radvar 10
                        // the limit is 10000 m, so a post 8 km away shows and one 12 km away does
                        // not. Entries with an empty uid are left out. location123 is read each
                        // time, so a new search point only affects posts added after it.
                        if ((locSearch.distanceTo(location) < (Double.valueOf(feeds.get("radvar").toString()) * 1000)) && (!feeds.get("uid").equals(""))) {

                            String commentkey = dataSnapshot.getKey();
                            FeedItems feedItems;

                            // An empty poll gives an entry with op1 to op4 and null image, video
                            // and extra. A non-empty poll gives image, video and extra and null
                            // options.
                            if(feeds.get("poll").equals("")){
                                feedItems = new FeedItems(getActivity(), commentkey, feeds.get("poll"), null, null, feeds.get("opinion"), feeds.get("op1"), feeds.get("op2"), feeds.get("op3"), feeds.get("op4"), feeds.get("uid"), feeds.get("category"), feeds.get("anon"), feeds.get("date"),feeds.get("level"),null );
                                feedItemsListPoliticsreg.add(feedItems);
                            }
                            else{
                                feedItems = new FeedItems(getActivity(), commentkey, feeds.get("poll"), feeds.get("image"), feeds.get("video"), feeds.get("opinion"), null, null, null, null, feeds.get("uid"), feeds.get("category"), feeds.get("anon"), feeds.get("date"),feeds.get("level"), feeds.get("extra"));
                                feedItemsListPoliticsreg.add(feedItems);
                            }

                        }



                        // Runs for every added child, including those the distance check excluded.
                        feedRecyclerViewAdapterPolreg.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        // A listed entry is rebuilt from the changed snapshot in its place.
                        FragmentAll.replace(feedItemsListPoliticsreg, dataSnapshot, this);
                        feedRecyclerViewAdapterPolreg.notifyDataSetChanged();

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        // The key passed here matches the commentkey stored when the entry was
                        // added.
                        FragmentAll.remove(feedItemsListPoliticsreg, dataSnapshot.getKey());
                        feedRecyclerViewAdapterPolreg.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                };

        opViewPolreg.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Since the adapter shares feedItemsListPoliticsreg, each notifyDataSetChanged shows the
        // edits made by the Feed callbacks.
        feedRecyclerViewAdapterPolreg = new FeedRecyclerViewAdapter(getActivity(), feedItemsListPoliticsreg);
        opViewPolreg.setAdapter(feedRecyclerViewAdapterPolreg);



        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the flag lets the next view's first Users update add the Feed listener again.
        listeners.removeAll();
        feedListening = false;
    }
}
