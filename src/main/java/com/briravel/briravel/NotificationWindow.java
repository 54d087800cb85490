/*
 * Reads the Feed post keyed by the feedid extra once and builds a single FeedItems from its
 * fields. That item is appended to feedItemsList, which FeedRecyclerViewAdapter renders, and the
 * adapter is notified. The list and adapter are set up before the read starts, so the callback
 * only appends and refreshes.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the one Feed post a notification points to (extra "feedid") with the shared feed adapter.
 */
public class NotificationWindow extends AppCompatActivity {

    RecyclerView notWindowView;
    FeedRecyclerViewAdapter feedRecyclerViewAdapter;
    List<FeedItems> feedItemsList = new ArrayList<>();
    private DatabaseReference mDatabaseFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_window);

        // The extra is cast directly, so the notification's intent must carry feedid as a String.
        final String feedid = (String) getIntent().getExtras().get("feedid");

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseFeed.keepSynced(true);

        notWindowView = (RecyclerView) findViewById(R.id.notWindowView);
        notWindowView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this same list, so rows appear only after the list is appended to and
        // notifyDataSetChanged is called.
        feedRecyclerViewAdapter = new FeedRecyclerViewAdapter(this, feedItemsList);
        notWindowView.setAdapter(feedRecyclerViewAdapter);

        // Read once: the adapter itself writes counts under the post, which must not add it again.
        mDatabaseFeed.child(feedid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot's key is the feedid itself, passed on as the item's key.
                final String key = dataSnapshot.getKey();
                // Both branches read poll, opinion, uid, category, anon and date. Only opinions
                // read image, video and extra; only polls read op1 to op4.
                Map map = (Map) dataSnapshot.getValue();
                // Built as Bookmarks builds its items: a non-empty poll is an opinion, an empty one
                // a poll with its four options.
                if (!map.get("poll").equals("")) {
                    // level is passed as the raw stored object, not turned into a string like the
                    // other fields.
                    FeedItems feedItems = new FeedItems(getApplicationContext(),key,map.get("poll").toString(), (String) map.get("image").toString(), (String) map.get("video").toString(), map.get("opinion").toString(), null, null, null, null, map.get("uid").toString(), map.get("category").toString(), map.get("anon").toString(), map.get("date").toString(), map.get("level"), map.get("extra").toString());
                    feedItemsList.add(feedItems);
                }
                else {
                    FeedItems feedItems = new FeedItems(getApplicationContext(),key,map.get("poll").toString(), null, null, map.get("opinion").toString(), (String) map.get("op1").toString(), (String) map.get("op2").toString(), (String) map.get("op3").toString(), (String) map.get("op4").toString(), map.get("uid").toString(), map.get("category").toString(), map.get("anon").toString(), map.get("date").toString(), map.get("level"), null);
                    feedItemsList.add(feedItems);
                }
                // Called once after the single append, since the list starts empty and holds at
                // most this one post.
                feedRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
