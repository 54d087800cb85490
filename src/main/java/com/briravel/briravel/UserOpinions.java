/*
 * Shows a scrolling list of opinion posts from the Feed node written by one user: the user whose
 * id arrives in the intent extras, or the signed-in user when none is given. onCreate picks that
 * uid and attaches a child listener to a Feed query filtered on it. Each matching child becomes a
 * FeedItems appended to feedItemsListFeed, which the adapter built at the end of onCreate renders.
 * The listener callbacks and the RecyclerView share that list and adapter.
 */
package com.briravel.briravel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserOpinions extends AppCompatActivity {

    /**
     * Id of the profile being viewed; null means the screen shows the signed-in user's own
     * opinions instead.
     */
    private String userIdOpinions;

    RecyclerView userView;
    private DatabaseReference mDatabaseUsers;
    private DatabaseReference mDatabaseFeed;
    private StorageReference mStorage;
    private FirebaseAuth mAuth;

    FeedRecyclerViewAdapter feedRecyclerViewAdapterUser;
    /**
     * This activity owns the list and hands it to the adapter; the listener callbacks append to it
     * and then notify the adapter.
     */
    List<FeedItems> feedItemsListFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_opinions);

        TextView plusButtonGoTo = (TextView) findViewById(R.id.plusOp);

        feedItemsListFeed = new ArrayList<>();

        mStorage = FirebaseStorage.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        // keepSynced keeps a local copy of these nodes current, so the queries below can be
        // answered from the cache.
        mDatabaseUsers.keepSynced(true);

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseFeed.keepSynced(true);

        userView = (RecyclerView) findViewById(R.id.userView);
        userView.setHasFixedSize(true);

        ImageButton back = (ImageButton) findViewById(R.id.backArrow);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The caller passes another user's id under the key userIdUser; without it userIdOpinions
        // stays null and the own-profile branch runs.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            userIdOpinions = (String) extras.get("userIdUser");
        }

        if (userIdOpinions != null){
            // Viewing someone else's profile, so the plus control for adding a post is hidden.
            plusButtonGoTo.setVisibility(View.INVISIBLE);

            // Matches each Feed child whose uid field equals the viewed id; onChildAdded runs once
            // per existing match and again for each match added later.
            mDatabaseFeed.orderByChild("uid").equalTo(userIdOpinions).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String key = dataSnapshot.getKey();

                    Map newPost = (Map) dataSnapshot.getValue();

                    // Keeps posts with a non-empty poll value and an empty anon value, so
                    // anonymous posts stay off other people's profiles. Example: poll "a" with
                    // anon "" is listed, while poll "a" with anon "b" is skipped here but still
                    // listed in the own-profile branch.
                    if (!newPost.get("poll").equals("") && newPost.get("anon").equals("")){
                        // Opinion entries carry image, video and extra, and the four option slots
                        // are passed as null.
                        FeedItems posting = new FeedItems(UserOpinions.this.getApplicationContext(), key, newPost.get("poll"), newPost.get("image"),
                                newPost.get("video"), newPost.get("opinion"), null, null, null, null,
                                newPost.get("uid"), newPost.get("category"), newPost.get("anon"), newPost.get("date"), newPost.get("level"), newPost.get("extra"));
                        feedItemsListFeed.add(posting);
                    }

                    // The adapter is notified after every added child, whether or not that child
                    // passed the filter.
                    feedRecyclerViewAdapterUser.notifyDataSetChanged();
                }
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // Only the views are refreshed; the stored FeedItems are not rebuilt from the
                    // changed snapshot.
                    feedRecyclerViewAdapterUser.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        } else {
            plusButtonGoTo.setVisibility(View.VISIBLE);

            // Expects a signed-in user when no id is passed, since the uid comes from
            // getCurrentUser.
            mDatabaseFeed.orderByChild("uid").equalTo(mAuth.getCurrentUser().getUid()).addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String key = dataSnapshot.getKey();

                    Map newPost = (Map) dataSnapshot.getValue();

                    // On the own profile anonymity is not filtered, so every post with a non-empty
                    // poll value is listed.
                    if (!newPost.get("poll").equals("")){
                        FeedItems posting = new FeedItems(UserOpinions.this.getApplicationContext(), key, newPost.get("poll"), newPost.get("image"),
                                newPost.get("video"), newPost.get("opinion"), null, null, null, null,
                                newPost.get("uid"), newPost.get("category"), newPost.get("anon"), newPost.get("date"), newPost.get("level"), newPost.get("extra"));
                        feedItemsListFeed.add(posting);
                    }

                    feedRecyclerViewAdapterUser.notifyDataSetChanged();
                }
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    feedRecyclerViewAdapterUser.notifyDataSetChanged();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }
        // The adapter is created after the listener is attached; Firebase delivers events on the
        // main thread after onCreate returns, so the field is set before any callback uses it.
        userView.setLayoutManager(new LinearLayoutManager(this));
        feedRecyclerViewAdapterUser = new FeedRecyclerViewAdapter(UserOpinions.this, feedItemsListFeed);
        userView.setAdapter(feedRecyclerViewAdapterUser);
    }

    /**
     * Signs out of both Firebase and the Facebook login, then opens LogIn and finishes so Back
     * does not return to this screen.
     */
    private void logout(){
        mAuth.signOut();
        LoginManager.getInstance().logOut();
        Intent goTologIn = new Intent(UserOpinions.this, LogIn.class);
        startActivity(goTologIn);
        finish();
    }

    /**
     * Shows the message as a short toast tied to the application context rather than this
     * activity.
     */
    private void displayToast(String message){
        Context context = getApplicationContext();
        CharSequence text = message;
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
