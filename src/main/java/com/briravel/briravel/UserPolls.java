/*
 * Shows a scrolling list of polls from the Feed node created by one user: the user whose id
 * arrives in the intent extras, or the signed-in user otherwise. onCreate attaches a child
 * listener to a Feed query filtered on that uid, and it registers the listener through the
 * listeners helper. Each matching child becomes a poll FeedItems appended to feedItemsListFeed,
 * which the adapter created at the end of onCreate renders. onDestroy asks the helper to remove
 * what was registered, so the queries are tied to this activity's lifetime.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserPolls extends AppCompatActivity {

    /**
     * Id of the profile being viewed; null means the signed-in user's own polls are shown.
     */
    private String userIdPoll;

    RecyclerView userViewPoll;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseFeed;
    private FirebaseAuth mAuth;
    /**
     * Collects each query and listener pair added in onCreate, so onDestroy can remove them
     * together with one call.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    FeedRecyclerViewAdapter feedRecyclerViewAdapterpoll;
    /**
     * This activity owns the list and shares it with the adapter, and the callbacks append to it.
     */
    List<FeedItems> feedItemsListFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_polls);

        TextView plusButtonGoToPoll = (TextView) findViewById(R.id.pluspoll);

        feedItemsListFeed = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseFeed.keepSynced(true);

        userViewPoll = (RecyclerView) findViewById(R.id.userViewPoll);
        userViewPoll.setHasFixedSize(true);

        ImageButton back = (ImageButton) findViewById(R.id.backArrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Another user's id arrives under the key userIdUser; when it is absent, userIdPoll stays
        // null and the own-profile branch runs.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            userIdPoll = (String) extras.get("userIdUser");
        }

        if (userIdPoll != null){
            plusButtonGoToPoll.setVisibility(View.INVISIBLE);

            // Matches each Feed child whose uid equals the viewed id; onChildAdded fires once per
            // existing match and again for later additions.
            listeners.add(mDatabaseFeed.orderByChild("uid").equalTo(userIdPoll), new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String pollkey = dataSnapshot.getKey();

                    Map newPoll = (Map) dataSnapshot.getValue();

                    // Polls are the posts whose poll value is empty, the reverse of the opinions
                    // screen, and anonymous ones are hidden from other viewers. Example: poll ""
                    // with anon "" is listed, while poll "" with anon "x" is skipped here.
                    if (newPoll.get("poll").equals("") && newPoll.get("anon").equals("")){
                        // Poll entries carry the four option values op1 to op4, while image, video
                        // and extra are passed as null.
                        FeedItems polling = new FeedItems(UserPolls.this.getApplicationContext(), pollkey, newPoll.get("poll"), null, null,
                                newPoll.get("opinion"), newPoll.get("op1"), newPoll.get("op2"), newPoll.get("op3"), newPoll.get("op4"),
                                newPoll.get("uid"), newPoll.get("category"), newPoll.get("anon"), newPoll.get("date"), newPoll.get("level"), null);
                        feedItemsListFeed.add(polling);
                    }

                    // The notify runs for every added child, including those the filter skipped.
                    feedRecyclerViewAdapterpoll.notifyDataSetChanged();
                }
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // This only redraws the rows; the stored FeedItems keep the values from when
                    // they were added.
                    feedRecyclerViewAdapterpoll.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        } else {
            plusButtonGoToPoll.setVisibility(View.VISIBLE);

            // Expects a signed-in user when no id is passed, since the uid comes from
            // getCurrentUser.
            listeners.add(mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()), new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String pollkey = dataSnapshot.getKey();

                    Map newPoll = (Map) dataSnapshot.getValue();

                    // On the own profile anonymous polls are kept too, so only the empty-poll
                    // check applies.
                    if (newPoll.get("poll").equals("")){
                        FeedItems polling = new FeedItems(UserPolls.this.getApplicationContext(), pollkey, newPoll.get("poll"), null, null,
                                newPoll.get("opinion"), newPoll.get("op1"), newPoll.get("op2"), newPoll.get("op3"), newPoll.get("op4"),
                                newPoll.get("uid"), newPoll.get("category"), newPoll.get("anon"), newPoll.get("date"), newPoll.get("level"), null);
                        feedItemsListFeed.add(polling);
                    }

                    feedRecyclerViewAdapterpoll.notifyDataSetChanged();
                }
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    feedRecyclerViewAdapterpoll.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
        userViewPoll.setLayoutManager(new LinearLayoutManager(this));
        // Firebase callbacks run on the main thread after onCreate returns, so this field is
        // assigned before the listener first uses it.
        feedRecyclerViewAdapterpoll = new FeedRecyclerViewAdapter(UserPolls.this, feedItemsListFeed);
        userViewPoll.setAdapter(feedRecyclerViewAdapterpoll);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners registered in onCreate, so updates stop reaching this activity
        // after it is destroyed.
        listeners.removeAll();
    }

    /**
     * Signs out of Firebase and the Facebook login, opens LogIn, and finishes so this screen
     * leaves the back stack.
     */
    private void logout(){
        mAuth.signOut();
        LoginManager.getInstance().logOut();
        Intent goTologIn = new Intent(UserPolls.this, LogIn.class);
        startActivity(goTologIn);
        finish();
    }
}
