/*
 * Answer sheet for one uploaded test. It lists one row for each child under "Current Affairs"/"P
 * Test"/testKey/Questions/Answers and lets the user either submit or discard the test. A child
 * listener registered in onCreate appends a row for each answer key. It also refreshes the adapter
 * whenever an answer value changes, which happens each time the adapter writes a choice. The post
 * button runs a one-time query for answers still stored as the empty string and moves to
 * InTestAddFinal only when none remain. Back asks for confirmation and, if confirmed, deletes the
 * test node and its stored PDF before returning to PdfTestAdd.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer sheet for one test. It lists every entry under "P Test"/testKey/Questions/Answers and lets
 * the test be submitted only when no entry is empty.
 */
public class PdfTestSecond extends AppCompatActivity {

    PdfTestSecondAdapter pdfTestSecondAdapter;
    private List<PdfTestSecondItems> pdfTestSecondItemsList = new ArrayList<>();
    private ProgressDialog mProgress;
    private DatabaseReference mDatabaseCurrent;
    private StorageReference mStorage;

    private String testKey;
    private String institute;
    private String name;
    private int questionCount;

    RecyclerView pdfTestSecondLayout;
    /**
     * Keeps the Answers child listener added in onCreate so that onDestroy can detach it through
     * removeAll once the screen is gone.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_test_second);

        final Button postBt = (Button)findViewById(R.id.postButtonTestSecondPdf);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        // keepSynced keeps this subtree mirrored locally, and both the answer listener and the
        // submit query below read from it.
        mDatabaseCurrent.keepSynced(true);

        mStorage = FirebaseStorage.getInstance().getReference();

        pdfTestSecondLayout = (RecyclerView)findViewById(R.id.pdfTestSecondLayout);
        pdfTestSecondLayout.setHasFixedSize(true);

        mProgress = new ProgressDialog(this);

        // testKey names the test node under "P Test". name also names the uploaded file in storage.
        // questionCount is only passed on to the next screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            testKey = (String) extras.get("key");
            // The cast unboxes an Integer, so "m" must be present as an int extra whenever the
            // bundle exists.
            questionCount = (int) extras.get("m");
            name = (String) extras.get("name");
        }

        // Each answer key becomes one row, and the row carries institute and testKey so the
        // adapter can rebuild the same Answers path itself. The adapter field is assigned further
        // down, and both callbacks that use it depend on it existing before the first event
        // arrives.
        listeners.add(mDatabaseCurrent.child("P Test").child(testKey).child("Questions").child("Answers"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();
                // Rows are appended in the order children arrive. Removals and moves are ignored,
                // so the list only grows while the screen is open.
                pdfTestSecondItemsList.add(new PdfTestSecondItems(key, institute, testKey));
                pdfTestSecondAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Fires when the adapter writes or clears a choice. Refreshing makes the visible
                // rows rebind and re-read their stored letter, which repaints each question
                // number's badge.
                pdfTestSecondAdapter.notifyDataSetChanged();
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

        pdfTestSecondLayout.setLayoutManager(new LinearLayoutManager(PdfTestSecond.this));

        pdfTestSecondAdapter = new PdfTestSecondAdapter(this, pdfTestSecondItemsList);
        pdfTestSecondLayout.setAdapter(pdfTestSecondAdapter);

        postBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unanswered questions are stored with an empty value
                mDatabaseCurrent.child("P Test").child(testKey).child("Questions").child("Answers").orderByValue().equalTo("")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Example: with 10 answers of which 2 still hold "", count is 2 and the
                        // toast is shown. Only a count of 0 opens the next screen.
                        Long count = dataSnapshot.getChildrenCount();
                        if((count)==0) {

                            // All four extras received by this screen are forwarded unchanged.
                            Intent intent = new Intent(PdfTestSecond.this, InTestAddFinal.class);
                            intent.putExtra("institute", institute);
                            intent.putExtra("key", testKey);
                            intent.putExtra("m", questionCount);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            // finish removes this sheet from the back stack, so going back from
                            // InTestAddFinal does not return here.
                            finish();

                        }
                        else {

                            Toast.makeText(getApplicationContext(), "Some Questions are still unanswered!", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back only leaves this screen through the
        // dialog's positive button.
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Cancel")
                .setMessage("Are you sure you want to CANCEL this test?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Removing the test node drops its Questions and Answers with it. The
                        // storage file to delete is found by the name extra. Neither result is
                        // awaited before the screen changes.
                        mDatabaseCurrent.child("P Test").child(testKey).removeValue();

                        mStorage.child("Test PDF Uploads").child(name).delete();

                        // Only institute is passed back to the test list screen.
                        Intent intent = new Intent(PdfTestSecond.this, PdfTestAdd.class);
                        intent.putExtra("institute", institute);
                        startActivity(intent);
                        finish();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();

                    }
                }).create().show();


    }
}
