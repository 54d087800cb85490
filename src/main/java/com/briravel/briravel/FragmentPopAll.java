/*
 * Shows every Feed entry whose pop field equals yes, from any category, in a pull-to-refresh list.
 * onCreateView wires the pull gesture to restart the PopularOpinions activity after a delay. It
 * also registers one child listener, whose callbacks add, rebuild or remove entries in
 * feedItemsListAllpop and then redraw the adapter. onDestroyView detaches that listener through
 * listeners.
 */
package com.briravel.briravel;

import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentPopAll extends Fragment {
    private static final int WELCOME_TIME = 500;

    RecyclerView opViewAllpop;
    /**
     * Backing list shared with the adapter; the child callbacks change it in place and then notify
     * the adapter.
     */
    List<FeedItems> feedItemsListAllpop;
    FeedRecyclerViewAdapter feedRecyclerViewAdapterAllpop;
    private View view;

    private FirebaseAuth mAuth;

    private DatabaseReference mDatabaseUsers;

    private DatabaseReference mDatabaseFeed;

    private DatabaseReference mDatabaseLimits;

    private PullRefreshLayout swipeRefreshLayout;
    /**
     * The query registration made through this object is dropped by removeAll in onDestroyView.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    public FragmentPopAll() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fragment_pop_all, container, false);

        swipeRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        feedItemsListAllpop = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");

        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // keepSynced(true) keeps these paths cached on the device and current, even without an
        // attached listener.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        opViewAllpop = (RecyclerView) view.findViewById(R.id.opViewAll);
        opViewAllpop.setHasFixedSize(true);

        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);

        // A refresh waits 3000 ms and then another WELCOME_TIME (500 ms), so the screen restarts
        // about 3.5 s after the pull, unless the fragment has left its activity by then.
        swipeRefreshLayout.setOnRefreshListener(
                new PullRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This Runnable is posted through the view, so it runs on the main
                                // thread, and the new Handler posts back to that thread.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) return;

                                        /* Reopen the popular opinions screen */
                                        Intent intent = new Intent(getActivity(), PopularOpinions.class);
                                        // With CLEAR_TOP, if PopularOpinions is already in the
                                        // task, every activity above it is closed instead of a new
                                        // copy being stacked on top.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        // Swaps the default transition for a fade between the old
                                        // screen and the restarted one.
                                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                    }
                                }, WELCOME_TIME);
                            }
                        }, 3000);
                    }
                }
        );

        // Only entries whose pop field equals yes are delivered: each matching entry once on
        // attach, and later ones as they appear.
        listeners.add(mDatabaseFeed.orderByChild("pop").equalTo("yes"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Map<String, Object> obj;

                obj = (Map) dataSnapshot.getValue();

                String key = dataSnapshot.getKey();

                // A non-empty poll field marks an entry that carries image, video and extra; its
                // four option fields are passed as null.
                if(!obj.get("poll").equals("")) {

                    FeedItems feedItems = new FeedItems(getActivity(), key, obj.get("poll"), obj.get("image"), obj.get("video"), obj.get("opinion"),
                            null, null, null, null, obj.get("uid"),
                            obj.get("category"), obj.get("anon"), obj.get("date"), obj.get("level"), obj.get("extra"));
                    // Items are appended in the order the query delivers them, with no sorting
                    // here.
                    feedItemsListAllpop.add(feedItems);

                }
                else{

                    // An empty poll field marks an option entry: op1 to op4 are passed, and image,
                    // video and extra are null.
                    FeedItems feedItems = new FeedItems(getActivity(), key, obj.get("poll"), null, null, obj.get("opinion"),
                            obj.get("op1"), obj.get("op2"), obj.get("op3"), obj.get("op4"), obj.get("uid"),
                            obj.get("category"), obj.get("anon"),obj.get("date"), obj.get("level"),null);
                    feedItemsListAllpop.add(feedItems);

                }

                // One full redraw follows every added child, whichever branch built it.
                feedRecyclerViewAdapterAllpop.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A listed entry is rebuilt from the changed snapshot in its place.
                FragmentAll.replace(feedItemsListAllpop, dataSnapshot, this);
                feedRecyclerViewAdapterAllpop.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The list and the removed key are handed to FragmentAll.remove, and the list is
                // then redrawn.
                FragmentAll.remove(feedItemsListAllpop, dataSnapshot.getKey());
                feedRecyclerViewAdapterAllpop.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //setting layout manager to the recycler view
        opViewAllpop.setLayoutManager(new LinearLayoutManager(getActivity()));

        //adding adapter to the recycler view
        feedRecyclerViewAdapterAllpop = new FeedRecyclerViewAdapter(getActivity(), feedItemsListAllpop);
        // The callbacks notify this adapter, so it must be attached before any of them can run.
        opViewAllpop.setAdapter(feedRecyclerViewAdapterAllpop);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops a destroyed view's list and adapter from receiving further Feed
        // events.
        listeners.removeAll();
    }
}
