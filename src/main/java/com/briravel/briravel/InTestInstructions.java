/*
 * Shows test instructions fetched from the database, then opens either a PDF-based test screen or
 * a question-by-question test screen. The institute and feedkey extras from the launching intent
 * are forwarded unchanged to whichever screen opens. The feedkey also picks the "P Test" node that
 * is checked for a "pdf" child. Both database reads are single-value reads, and the activity
 * finishes after starting the next screen.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class InTestInstructions extends AppCompatActivity {

    private DatabaseReference mDatabaseInstructions;
    private DatabaseReference mDatabaseCurrent;
    /**
     * Both stay null if the launching intent carries no extras.
     */
    private String institute, feedkey;
    String pdfCheck = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_instructions);

        mDatabaseInstructions = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("Instructions");
        mDatabaseInstructions.keepSynced(true);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        Button button = (Button) findViewById(R.id.instructButton);
        // Final so the database callback below can set its text.
        final TextView instructBody = (TextView) findViewById(R.id.instructBody);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            feedkey = (String) extras.get("feedkey");
            //The key argument here must match that used in the other activity
        }

        // If the node is absent, the value read is null and the text view shows nothing.
        mDatabaseInstructions.child("instr").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String instr = dataSnapshot.getValue(String.class);
                instructBody.setText(instr);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The test node is read on each click rather than at startup, so the choice of
                // screen follows the data at click time.
                mDatabaseCurrent.child("P Test").child(feedkey).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Only the presence of a "pdf" child decides the branch; its value is not
                        // read here.
                        if(dataSnapshot.hasChild("pdf")) {
                            Intent intent = new Intent(InTestInstructions.this, PdfTestTest.class);
                            intent.putExtra("institute", institute);
                            intent.putExtra("feedkey", feedkey);
                            // Only the PDF screen gets the extra "m", set to 1.
                            intent.putExtra("m",1);
                            startActivity(intent);
                            // Finishing here means pressing back from the test does not return to
                            // the instructions.
                            finish();
                        }
                        else {
                            Intent intent = new Intent(InTestInstructions.this, InTestTest.class);
                            intent.putExtra("institute", institute);
                            intent.putExtra("feedkey", feedkey);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }
}
