/*
 * Lists every question of one test, with its options and answer, for the test key passed in as
 * feedkey. A child listener on P Test/<feedkey>/Questions adds one TestItems entry to
 * testItemsList for each question child, and InTestAnsStackAdapter displays that list in a
 * vertical RecyclerView.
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
import java.util.Map;

public class InTestViewAnswers extends AppCompatActivity {

    //FIRST INITIALISATION
    private DatabaseReference mDatabaseTest;

    RecyclerView ansView;
    private String institute;
    private String feedkey;
    InTestAnsStackAdapter inTestAnsStackAdapter;
    /**
     * Grows by one TestItems per question child as questions are reported.
     */
    private List<TestItems> testItemsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_view_answers);

        //SECOND INITIALISATION
        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);

        ansView = findViewById(R.id.ansView);
        ansView.setHasFixedSize(true);

        //BACK ARROW
        ImageButton backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            // feedkey names the test node read below, so the intent needs to include it.
            feedkey = (String) extras.get("feedkey");
        }

        //QUESTIONS OF THIS TEST
        mDatabaseTest.child(feedkey).child("Questions").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The cast assumes that the ques, op1 to op4 and ans fields all hold strings.
                Map<String, String> newQues = (Map) dataSnapshot.getValue();
                // The question's key and feedkey (the test's key) are both passed into each item.
                String questionKey = dataSnapshot.getKey();
                testItemsList.add(new TestItems(feedkey, questionKey, newQues.get("ques"), newQues.get("op1"), newQues.get("op2"), newQues.get("op3"), newQues.get("op4"), newQues.get("ans"), institute));
                inTestAnsStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Only redraws the list, because items already in testItemsList keep the values
                // read when they were added.
                inTestAnsStackAdapter.notifyDataSetChanged();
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
        //ADAPTER FOR RECYCLER VIEW
        ansView.setLayoutManager(new LinearLayoutManager(this));
        // The listener above calls inTestAnsStackAdapter, so it must be assigned before the first
        // question is reported.
        inTestAnsStackAdapter = new InTestAnsStackAdapter(this, testItemsList);
        ansView.setAdapter(inTestAnsStackAdapter);

    }
}
