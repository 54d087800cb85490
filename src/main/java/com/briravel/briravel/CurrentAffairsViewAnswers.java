/*
 * Lists the users who answered one question, for either the mains or the test section. onCreate
 * reads the feed key, institute and section from the intent and attaches a child listener to that
 * question's Answers node in P Mains or P Test. Each child key becomes a ViewTossopsItems row.
 * Rows collect in one list shared with ViewTossopsAdapter, which the listener notifies after each
 * addition. The listener is removed in onDestroy.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class CurrentAffairsViewAnswers extends AppCompatActivity {

    private DatabaseReference mDatabaseMains,mDatabaseTest;
    RecyclerView recyclerView;
    ViewTossopsAdapter viewTossopsAdapter;
    List<ViewTossopsItems> viewTossopsItemsA;
    /**
     * Tags handed to each row to mark whether it came from mains or test answers.
     */
    private String intent="viewAnswers",intentT="viewAnswersT";

    private String currentFeedKey,institute,intentCame;
    /**
     * Holds the child listener so that onDestroy can detach it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_view_answers);

        viewTossopsItemsA = new ArrayList<>();

        mDatabaseMains = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Mains");
        // Both answer trees are kept synced on the device so the list can fill without a
        // connection.
        mDatabaseMains.keepSynced(true);
        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        ImageButton backArrow = (ImageButton)findViewById(R.id.backArrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentFeedKey = (String) extras.get("feedkey");
            institute = (String) extras.get("institute");
            intentCame = (String) extras.get("intent");

            // Without a feed key and institute no listener is attached and the list stays empty.
            if (currentFeedKey != null && institute != null) {

                // Only "mains" and "test" attach a listener; any other section value leaves the
                // list empty.
                if(intentCame.equals("mains")) {
                    // Firebase calls onChildAdded once for each existing answer and again for each
                    // new one, on the main thread. These calls therefore come after onCreate has
                    // set up the adapter below.
                    listeners.add(mDatabaseMains.child(currentFeedKey).child("Answers"), new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            // Only the child key is used; the row gets it with the tag, feed key
                            // and institute, and no answer content is read here.
                            String userid = dataSnapshot.getKey();
                            viewTossopsItemsA.add(new ViewTossopsItems(getApplicationContext(),userid, intent,currentFeedKey,institute));
                            viewTossopsAdapter.notifyDataSetChanged();

                        }

                        // Only additions update the list; changed, removed or moved answers leave
                        // it as it is.
                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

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

                }else if(intentCame.equals("test")) {
                    // Same handling as the mains branch, but on P Test and with the test tag.
                    listeners.add(mDatabaseTest.child(currentFeedKey).child("Answers"), new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                            String userid = dataSnapshot.getKey();
                            viewTossopsItemsA.add(new ViewTossopsItems(getApplicationContext(), userid, intentT, currentFeedKey, institute));
                            viewTossopsAdapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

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


        }

        // The adapter is built on the same list the listeners fill, so each notifyDataSetChanged
        // shows the rows added so far.
        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        viewTossopsAdapter = new ViewTossopsAdapter(CurrentAffairsViewAnswers.this, viewTossopsItemsA);
        recyclerView.setAdapter(viewTossopsAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }
}
