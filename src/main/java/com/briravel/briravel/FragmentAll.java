/*
 * Lists feed entries near the signed-in user. A value listener on "Users" reads the user's saved
 * latitude and longitude into location123. On its first call it adds a child listener on the
 * "Feed" entries whose "a" child is "yes". Each delivered entry that lies within its own "radvar"
 * kilometres, or that is flagged "hot_Economy", is appended to feedItemsListAll, and the adapter
 * redraws. Changed and removed children are matched back to the list by key through the static
 * replace and remove helpers, which the category tabs share. Pulling to refresh opens TestActivity
 * after a delay.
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
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentAll extends Fragment {

    //Variables//
    private static final int WELCOME_TIME = 500;
    private View view;
    private DatabaseReference mDatabaseFeed, mDatabaseUsers, mDatabaseLimits;
    private FirebaseAuth mAuth;

    private PullRefreshLayout swipeRefreshLayout;
    private final DatabaseListeners listeners = new DatabaseListeners();
    private ChildEventListener feedListener;
    /**
     * Set when feedListener is handed to listeners, so later Users updates do not add it again.
     * Cleared in onDestroyView.
     */
    private boolean feedListening;

    /**
     * The point entries are measured from: index 0 is latitude and index 1 is longitude, in
     * degrees. The Users listener overwrites it before feedListener is added, so onChildAdded
     * reads either the user's location or the 30.0, 76.0 fallback.
     */
    private Double location123[];

    //RecyclerView//
    RecyclerView opViewAll;
    List<FeedItems> feedItemsListAll;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment_all, container, false);

        // Created fresh for each view, so a recreated view starts empty and is refilled as the
        // feed listener is delivered each matching child.
        feedItemsListAll = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        location123 = new Double[] {30.0, 70.0};

        opViewAll = (RecyclerView) view.findViewById(R.id.opViewAll);
        opViewAll.setHasFixedSize(true);


        //Pull to Refresh//
        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Opens TestActivity about 3500 ms after the pull: 3000 ms here, then WELCOME_TIME
                // (500 ms), if this tab is still attached then. CLEAR_TOP closes anything above an
                // existing TestActivity in the task.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                Intent intent = new Intent(getActivity(), TestActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }, WELCOME_TIME);
                    }
                }, 3000);
            }
        });
        //Pull to Refresh//


        //GEO-LOCATION//
        listeners.add(mDatabaseUsers, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Does nothing once the user has signed out, as this screen can stay open under the
                // sign-in screen. The whole "Users" node is read to pick this one child.
                if (mAuth.getCurrentUser() == null) return;
                Double lat = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lat").getValue(double.class);
                Double lon = dataSnapshot.child(mAuth.getCurrentUser().getUid()).child("Location").child("lon").getValue(double.class);

                // Both values must be present; if either is missing, both fall back to 30.0, 76.0.
                if(lat != null && lon != null) {
                    location123[0] = lat;
                    location123[1] = lon;
                } else {
                    location123[0] = 30.0;
                    location123[1] = 76.0;
                }

                // The feed is listened to once the location is set, so every entry is measured
                // from it.
                if (!feedListening) {
                    feedListening = true;
                    listeners.add(mDatabaseFeed.orderByChild("a").equalTo("yes"), feedListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Added by the Users listener once the user's location is set. Entries are not re-filtered
        // when the location later changes.
        feedListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Rebuilt from location123 for every entry, so entries delivered after a location
                // change are measured from the new point.
                Location userLocation = new Location("location2");
                userLocation.setLatitude(location123[0]);
                userLocation.setLongitude(location123[1]);

                // lat, lon and radvar are parsed through toString and Double.valueOf, so numbers
                // and numeric strings both work. If any of them is missing, the toString call
                // throws NullPointerException.
                Map map = (Map) dataSnapshot.getValue();
                Location opinionLocation = new Location("location");
                opinionLocation.setLatitude(Double.valueOf(map.get("lat").toString()));
                opinionLocation.setLongitude(Double.valueOf(map.get("lon").toString()));

                String feedKey = dataSnapshot.getKey();


                // Entries whose approve value is "hot_Economy" are listed whatever their distance,
                // with an empty key plus the media and extra fields. Since remove and replace
                // match on key, a later change or removal of such an entry leaves its listed copy
                // as it was.
                if(map.get("approve").equals("hot_Economy")){
                    feedItemsListAll.add(new FeedItems(getActivity(), "", map.get("poll"), map.get("image"), map.get("video"),
                            map.get("opinion"),null,null, null, null, map.get("uid"), map.get("category"), map.get("anon"),
                            map.get("date"), map.get("level"), map.get("extra")));
                } else {
                    // distanceTo returns metres and radvar is in kilometres. With radvar 5 the
                    // limit is 5000 m, so an entry 4200 m away is listed and one 6000 m away is
                    // skipped. Skipped entries are not kept for later.
                    if (userLocation.distanceTo(opinionLocation) < (Double.valueOf(map.get("radvar").toString()) * 1000)) {
                        // A non-empty poll value keeps image, video and extra and leaves op1 to
                        // op4 null. An empty poll value keeps the four options and leaves the
                        // media and extra null.
                        if (!map.get("poll").equals("")) {
                            //Opinion//
                            feedItemsListAll.add(new FeedItems(getActivity(), feedKey, map.get("poll"), map.get("image"),
                                    map.get("video"), map.get("opinion"), null, null, null, null,
                                    map.get("uid"), map.get("category"), map.get("anon"), map.get("date"),
                                    map.get("level"), map.get("extra")));
                        } else {
                            //Poll//
                            feedItemsListAll.add(new FeedItems(getActivity(), feedKey, map.get("poll"), null, null, map.get("opinion"),
                                    map.get("op1"), map.get("op2"), map.get("op3"), map.get("op4"), map.get("uid"),
                                    map.get("category"), map.get("anon"), map.get("date"), map.get("level"), null));
                        }
                    }
                }

                // Runs even when nothing was added, so a skipped child still causes a full redraw.
                feedRecyclerViewAdapterAll.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed entry is rebuilt from the changed snapshot in its place.
                replace(feedItemsListAll, dataSnapshot, this);
                feedRecyclerViewAdapterAll.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                remove(feedItemsListAll, dataSnapshot.getKey());
                feedRecyclerViewAdapterAll.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // Query errors are ignored; the list keeps what it already holds.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        //GEO-LOCATION//

        opViewAll.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The callbacks above use this adapter. They are delivered on the main thread after
        // onCreateView returns, so this assignment has already run by then.
        feedRecyclerViewAdapterAll = new FeedRecyclerViewAdapter(getActivity(), feedItemsListAll);
        opViewAll.setAdapter(feedRecyclerViewAdapterAll);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing feedListening lets the next view's Users callback add feedListener again for
        // its new list.
        listeners.removeAll();
        feedListening = false;
    }

    /**
     * Rebuilds the listed entry of a changed Feed child through the feed listener's onChildAdded and
     * puts it back in the old entry's place. The category tabs use it too.
     */
    static void replace(List<FeedItems> items, DataSnapshot dataSnapshot, ChildEventListener feedListener) {
        // Example: with keys [A, B, C] and B changed, remove returns 1 and leaves [A, C]. Size is
        // then 2, onChildAdded appends B' to give [A, C, B'], and B' is moved back to index 1,
        // giving [A, B', C].
        int i = remove(items, dataSnapshot.getKey());
        // A changed child that was not listed, for instance because it was out of range, stays
        // unlisted even if it now qualifies.
        if (i < 0) return;
        int size = items.size();
        feedListener.onChildAdded(dataSnapshot, null);
        // If the rebuilt entry fails the listener's checks, nothing is appended and the old entry
        // is simply dropped.
        if (items.size() > size) items.add(i, items.remove(size));
    }

    /** Removes the listed entry with this Feed key and returns where it stood, or -1 if none is listed. */
    static int remove(List<FeedItems> items, String feedKey) {
        for (int i = 0; i < items.size(); i++) {
            // Only the first entry with this key is removed.
            if (feedKey.equals(items.get(i).getFeedKey())) {
                items.remove(i);
                return i;
            }
        }
        return -1;
    }
}
