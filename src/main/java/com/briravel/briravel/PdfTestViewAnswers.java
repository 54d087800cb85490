/*
 * Attaches a child listener to the Answers node of the test keyed by the feedkey extra. Each
 * answer child becomes a PdfTestSecondItems built from the test key, the institute extra and the
 * child's key. It is appended to the list that PdfTestAnsStackAdapter renders. The adapter is
 * created after the listener is attached. Firebase delivers callbacks on the main thread after
 * onCreate returns, so the adapter exists by the time onChildAdded uses it.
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

/**
 * Lists every question of one PDF test with its answer, read from "P
 * Test/<feedkey>/Questions/Answers".
 */
public class PdfTestViewAnswers extends AppCompatActivity {

    //FIRST INITIALISATION
    private DatabaseReference mDatabaseCurrentUsers;

    RecyclerView ansView;
    private String institute;
    private String feedkey;
    PdfTestAnsStackAdapter pdfTestAnsStackAdapter;
    /**
     * Shared with the adapter. Items are only appended, one per answer child, in the order the
     * database reports them.
     */
    private List<PdfTestSecondItems> testItemsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_test_view_answers);

        //SECOND INITIALISATION
        mDatabaseCurrentUsers = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseCurrentUsers.keepSynced(true);

        ansView = findViewById(R.id.ansView);
        // Declares that the RecyclerView's own size does not depend on its contents, so adapter
        // changes don't force a relayout of the whole view.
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
            // Both extras are read as Strings; feedkey names the test node and is used directly as
            // a child path below.
            institute = (String) extras.get("institute");
            feedkey = (String) extras.get("feedkey");
        }

        //ANSWER KEY OF THIS TEST
        mDatabaseCurrentUsers.child(feedkey).child("Questions").child("Answers").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The adapter reads getFeedKey as the test key and getPrevKey as the question key.
                testItemsList.add(new PdfTestSecondItems(feedkey, institute, dataSnapshot.getKey()));
                pdfTestAnsStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A changed answer adds no item; it only triggers a redraw of the existing rows.
                pdfTestAnsStackAdapter.notifyDataSetChanged();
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
        pdfTestAnsStackAdapter = new PdfTestAnsStackAdapter(this, testItemsList);
        ansView.setAdapter(pdfTestAnsStackAdapter);

    }
}
