/*
 * Shows and posts the comments of one feed entry, named by the "currentFeedKey" extra. onCreate
 * loads the signed-in user's avatar from Users, writes each new comment into Feed/<key>/Comments
 * under an inverted-timestamp key, and listens on that node to append every comment to
 * commentsListFinal, which RecyclerViewAdapter renders. After a send, the screen restarts itself
 * through its own intent, so the list is rebuilt from the database. A signed-in Firebase user is
 * required, because getCurrentUser() is dereferenced without a check.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Comments extends AppCompatActivity {

    private DatabaseReference mDatabaseFeed, mDatabaseUsers;
    private FirebaseAuth mAuth;

    /**
     * Delay in milliseconds between sending a comment and restarting this screen.
     */
    private static final int WELCOME_TIME = 10;

    RecyclerViewAdapter recyclerViewAdapter;
    android.support.v7.widget.RecyclerView recyclerView;

    /**
     * The child listener appends to this list and the adapter reads from it, so both must keep
     * sharing this one instance.
     */
    List<CommentsList> commentsListFinal;

    /**
     * Set just before the feed listener is attached and cleared after the write. A
     * ValueEventListener fires again on every later change under the feed entry, including the
     * comment write itself, and this flag stops those later calls from writing again.
     */
    private boolean mComment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        commentsListFinal = new ArrayList<>();

        mAuth = FirebaseAuth.getInstance();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        // keepSynced keeps these nodes cached and synchronized locally even while no listener is
        // attached.
        mDatabaseFeed.keepSynced(true);

        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseUsers.keepSynced(true);

        final EditText opComment = (EditText) findViewById(R.id.opComment);
        final ImageButton opSend = (ImageButton) findViewById(R.id.opSend);
        final CircleImageView writeProfile = (CircleImageView) findViewById(R.id.writeProfile);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // back button
        ImageButton comBack = (ImageButton) findViewById(R.id.backArrow);
        comBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //retrieve user details
        mDatabaseUsers.child(mAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Tries Picasso's disk cache alone first (OFFLINE policy), and onError retries the
                // same URL with the network allowed. Both attempts show R.drawable.unknown if the
                // image cannot load. The listener stays attached, so the avatar reloads whenever
                // the user record changes.
                final String profilePic = dataSnapshot.child("profilePic").getValue(String.class);
                Picasso.with(Comments.this).load(profilePic).centerInside().error(R.drawable.unknown).fit().networkPolicy(NetworkPolicy.OFFLINE).into(writeProfile, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(Comments.this).load(profilePic).centerInside().error(R.drawable.unknown).fit().into(writeProfile);
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Bundle extras = getIntent().getExtras();
        final String currentFeedKey;

        // Without extras, neither the send handler nor the comment listener is installed, and the
        // list stays empty.
        if (extras != null) {
            currentFeedKey = (String) extras.get("currentFeedKey");

            opSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Trimmed so that whitespace-only input counts as empty and shows the toast
                    // instead of writing.
                    final String comment = opComment.getText().toString().trim();

                    if (!TextUtils.isEmpty(comment)) {

                        if (currentFeedKey != null) {
                            // This pattern always yields 17 digits, which the subtraction below
                            // relies on.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            Date date = new Date();
                            String dateString = df.format(date);

                            // inverted timestamp so newer comments sort first
                            BigInteger time = new BigInteger(dateString);
                            // Seventeen nines is the largest 17-digit number, so the difference is
                            // never negative. A comment sent 1 ms after another gets a key exactly
                            // 1 lower, so ascending key order lists it first.
                            BigInteger max = new BigInteger("99999999999999999");
                            BigInteger diff = max.subtract(time);
                            final String timeStamp = "" + diff;

                            final String displayDate;
                            SimpleDateFormat month_date = new SimpleDateFormat("MMM dd, yyyy");
                            // Human-readable date stored with the comment; it plays no part in
                            // ordering.
                            displayDate = month_date.format(new Date());

                            mComment = true;
                            // The write runs inside this listener's first callback, gated by
                            // mComment, rather than being issued directly.
                            mDatabaseFeed.child(currentFeedKey).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (mComment) {
                                        // Each comment node holds the author uid, the text, the
                                        // display date, and a Tossops entry keyed by the author's
                                        // uid with the value "Tossed".
                                        DatabaseReference newPost = mDatabaseFeed.child(currentFeedKey).child("Comments").child(timeStamp);
                                        newPost.child("uid").setValue(mAuth.getCurrentUser().getUid());
                                        newPost.child("comment").setValue(comment);
                                        newPost.child("date").setValue(displayDate);
                                        newPost.child("Tossops").child(mAuth.getCurrentUser().getUid()).setValue("Tossed");
                                        mComment = false;
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // The input is cleared at once, without waiting for the asynchronous
                            // write.
                            opComment.setText("");

                            //restart
                            Handler handTemp = new Handler();
                            handTemp.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Reuses the intent that opened this screen, so the
                                    // currentFeedKey extra carries over into the restarted
                                    // instance.
                                    Intent intent = getIntent();
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                }
                            }, WELCOME_TIME);


                        }
                    } else {
                        displayToast("Please write a comment");
                    }
                }
            });

            if (currentFeedKey != null) {
                // No explicit ordering is set, so children arrive in key order, newest first given
                // the inverted keys. onChildAdded runs once for each existing comment when
                // attached, then once for each new one.
                mDatabaseFeed.child(currentFeedKey).child("Comments").addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        String commentKey = dataSnapshot.getKey();
                        // Each child value must be a map. A missing uid, comment or date field
                        // becomes null in the CommentsList.
                        Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                        commentsListFinal.add(new CommentsList(Comments.this, currentFeedKey, commentKey, map.get("uid"), map.get("comment"), map.get("date")));

                        // The whole list is refreshed after each single append.
                        recyclerViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                        // Only redraws; the stored CommentsList entries are not updated from the
                        // changed snapshot, and removals are ignored.
                        recyclerViewAdapter.notifyDataSetChanged();
                    }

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
            }

        }

        // Firebase callbacks reach the main thread only after onCreate returns, so
        // recyclerViewAdapter is assigned before the listeners above first call
        // notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAdapter = new RecyclerViewAdapter(this, commentsListFinal);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Short toast, used when send is tapped with an empty comment.
     */
    private void displayToast(String text) {

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

}
