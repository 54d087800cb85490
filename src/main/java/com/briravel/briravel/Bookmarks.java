/*
 * Lists the Feed posts that the signed-in user has marked with "Bookmark". The screen queries Feed
 * for entries whose child, named by the current user's uid, equals "Bookmark". Each match is
 * turned into a FeedItems and appended to a list shared with a FeedRecyclerViewAdapter. The
 * adapter is created after the listener is registered in the same onCreate, and the callbacks rely
 * on that field being set by the time they run.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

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

public class Bookmarks extends AppCompatActivity {

    RecyclerView bookmarkView;
    FeedRecyclerViewAdapter feedRecyclerViewAdapter;
    List<FeedItems> feedItemsListBookmarks;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseFeed, mDatabaseUsers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        feedItemsListBookmarks = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        // keepSynced keeps a local copy of both nodes current, so the query can also be answered
        // from the cache.
        mDatabaseFeed.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        bookmarkView = (RecyclerView) findViewById(R.id.bookmarkView);
        bookmarkView.setHasFixedSize(true);
        ImageButton backArrow = (ImageButton) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Requires a signed-in user, because getCurrentUser() returns null otherwise and this line
        // would throw.
        Query bookmarked = mDatabaseFeed.orderByChild(mAuth.getCurrentUser().getUid()).equalTo("Bookmark");
        bookmarked.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                final String key = dataSnapshot.getKey();
                // The raw map is read by key, so a post missing "poll" or any other key read in
                // its branch throws here.
                Map map = (Map) dataSnapshot.getValue();
                // A non-empty "poll" value takes the image, video and extra fields and leaves the
                // four options null. An empty one takes op1 to op4 and leaves image, video and
                // extra null.
                if (!map.get("poll").equals("")) {

                    // "level" is passed as the raw object from the map, without toString.
                    FeedItems feedItems = new FeedItems(getApplicationContext(),key,map.get("poll").toString(), map.get("image").toString(), map.get("video").toString(), map.get("opinion").toString(), null, null, null, null, map.get("uid").toString(), map.get("category").toString(), map.get("anon").toString(), map.get("date").toString(), map.get("level"), map.get("extra").toString());
                    feedItemsListBookmarks.add(feedItems);
                }
                else {
                    FeedItems feedItems = new FeedItems(getApplicationContext(),key,map.get("poll").toString(), null, null, map.get("opinion").toString(), map.get("op1").toString(), map.get("op2").toString(), map.get("op3").toString(), map.get("op4").toString(), map.get("uid").toString(), map.get("category").toString(), map.get("anon").toString(), map.get("date").toString(), map.get("level"), null);
                    feedItemsListBookmarks.add(feedItems);
                }
                // Each added child triggers a full redraw rather than an insert notification at
                // its position.
                feedRecyclerViewAdapter.notifyDataSetChanged();
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                // Redraws with the FeedItems already in the list and does not read the changed
                // snapshot.
                feedRecyclerViewAdapter.notifyDataSetChanged();
            }

            // Removed or moved entries are not taken out of the list.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        bookmarkView.setLayoutManager(new LinearLayoutManager(this));
        feedRecyclerViewAdapter = new FeedRecyclerViewAdapter(this,feedItemsListBookmarks);
        bookmarkView.setAdapter(feedRecyclerViewAdapter);
    }
}
