/*
 * Shows the Feed entries marked with a equal to "yes" whose own radius covers the signed-in user,
 * keeping only the entries whose poll field is empty. onCreateView sets up a pull-to-refresh, the
 * list and adapter, and a value listener on all of Users. That listener stores the user's location
 * in location123 and, on its first call, attaches feedListener to feedQuery. Each arriving entry
 * is measured from that location and appended to feedItemsListAllpoll when it qualifies. Pulling
 * to refresh does not re-query; it restarts the Poll activity after a delay. onDestroyView
 * detaches the listeners and clears feedListening.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.widget.PullRefreshLayout;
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

public class FragmentPollAll extends Fragment {
    private static final int WELCOME_TIME = 500;
    private View view;
    RecyclerView opViewAllpoll;
    /**
     * Backing list for the adapter. It is rebuilt empty on each onCreateView and filled only by
     * feedListener.
     */
    List<FeedItems> feedItemsListAllpoll;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterAllpoll;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseLimits;
    /**
     * The centre for distance tests, with latitude at index 0 and longitude at index 1.
     */
    private Double[]location123;
    private PullRefreshLayout swipeRefreshLayout;
    /**
     * Holds every attached listener, so that onDestroyView can detach them in one call.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    /**
     * Assigned further down in onCreateView. The Users callback attaches it only when that
     * callback first runs.
     */
    private Query feedQuery;
    private ChildEventListener feedListener;
    /**
     * Set when feedListener is attached. It stops repeated Users updates from attaching it again
     * and listing every entry twice.
     */
    private boolean feedListening;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_poll_all, container, false);

        swipeRefreshLayout =(PullRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);



        feedItemsListAllpoll = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        // keepSynced keeps local copies of these nodes current, so the later listeners can read
        // from the cache.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        // The initial 30, 70 is replaced before any entry is measured, because feedListener is
        // attached only after the Users callback sets the location.
        location123 = new Double[2];
        location123[0] = 30.00;
        location123[1] = 70.00;

        opViewAllpoll = (RecyclerView)view.findViewById(R.id.opViewAll);
        opViewAllpoll.setHasFixedSize(true);

        // Only the look of the refresh indicator is chosen here. The work happens in the listener
        // below.
        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);

        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The restart waits 3000 ms and then a further WELCOME_TIME of 500 ms, so it
                // happens 3.5 s after the pull, unless the fragment has left its activity by then.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created on the main thread inside the view's runnable, so
                        // the restart also runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                // Reload the poll screen
                                Intent eintent = new Intent(getActivity(), Poll.class);
                                // If a Poll activity is already in the task, CLEAR_TOP closes the
                                // activities above it instead of stacking a second copy.
                                eintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(eintent);
                                // The fade animations replace the default transition for this
                                // restart.
                                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                            }
                        }, WELCOME_TIME);
                    }
                },3000);

            }
        });



        // Firebase runs this callback on the main thread after onCreateView returns, so feedQuery
        // and feedListener are already assigned when it reads them.
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



                // Nothing to read once the user has signed out while this screen stays behind.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);

                // Both values must exist. If either is missing, the location becomes 30, 76 as a
                // whole.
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
                    // On attach, the listener first gets onChildAdded for each matching entry
                    // already stored, and then gets new ones.
                    listeners.add(feedQuery, feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // Only Feed children whose a equals "yes" arrive here, once the Users listener has set the
        // location and added this listener.
        feedQuery = mDatabaseFeed.orderByChild("a").equalTo("yes");
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {




                // Each post is tested once, on arrival, against location123 as it is then.
                Location current = new Location("location2");
                current.setLatitude(location123[0]);
                current.setLongitude(location123[1]);

                // Fields come as a map. lat, lon and radvar pass through toString before parsing,
                // so numbers and numeric text are both read.
                Map<String, Object> temp = (Map<String, Object>) dataSnapshot.getValue();
                Location temploc = new Location("location");



                temploc.setLatitude(Double.valueOf(temp.get("lat").toString()));
                temploc.setLongitude(Double.valueOf(temp.get("lon").toString()));




                // distanceTo is in metres and radvar is scaled by 1000. With radvar 10, an entry
                // 9000 m away is kept, while one 10000 m or more away is not, because the
                // comparison is strict.
                if(current.distanceTo(temploc)<Double.valueOf(temp.get("radvar").toString())*1000) {

                    String postKey = dataSnapshot.getKey();

                    // Only entries whose poll is empty text are listed, built with op1 to op4 and
                    // no media or extra. An entry with text in poll is passed over even when it is
                    // in range.
                    if (temp.get("poll").equals("")) {





                        feedItemsListAllpoll.add(new FeedItems(getActivity(),postKey,temp.get("poll"),
                                null, null, temp.get("opinion"), temp.get("op1"), temp.get("op2"),
                                temp.get("op3"), temp.get("op4"),temp.get("uid"),temp.get("category"),
                                temp.get("anon"),temp.get("date"),temp.get("level"),null));





                    }
                }

                // This runs after every arrival, including entries that were skipped.
                feedRecyclerViewAdapterAllpoll.notifyDataSetChanged();




            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListAllpoll, dataSnapshot, this);
                feedRecyclerViewAdapterAllpoll.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The entry is found by key, which matches the postKey given to FeedItems when it
                // was added.
                FragmentAll.remove(feedItemsListAllpoll, dataSnapshot.getKey());
                feedRecyclerViewAdapterAllpoll.notifyDataSetChanged();
            }

            // Moves are ignored, so the list keeps arrival order.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };



        opViewAllpoll.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter is given the list that feedListener appends to.
        feedRecyclerViewAdapterAllpoll = new FeedRecyclerViewAdapter(getActivity(),feedItemsListAllpoll);

        opViewAllpoll.setAdapter(feedRecyclerViewAdapterAllpoll);



        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching ends callbacks into this view's list and adapter.
        listeners.removeAll();
        // Cleared so that the next view's Users callback attaches feedListener again.
        feedListening = false;
    }
}
