/*
 * Shows the screen that follows a completed payment for a public test. onCreate reads the
 * institute, feedkey and amount extras and prints the paid amount at once. It then reads the test
 * record under Current Affairs/P Test/<feedkey> a single time to fill in its name, category, date
 * and question count. The continue button opens InTestInstructions with the same feedkey and
 * institute, the second button opens PublicDashboardUser, and Back returns to
 * PublicCurrentAffairsFeed and closes this screen.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class PublicPayUMoneyNext extends AppCompatActivity {

    private TextView finalQuestions, finalName, mainsTopic, mainsDate;
    private String feedkey, name, institute,rs;
    /**
     * Starts at zero and is overwritten by the record read; held as Long because getChildrenCount
     * returns a long.
     */
    Long questionCount = 0L;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_pay_umoney_next);
        DatabaseReference mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        // Keeps this node synced locally, so the single read below can be answered from the local
        // copy.
        mDatabaseTest.keepSynced(true);



        Typeface.createFromAsset(getAssets(), "fonts/comicsans.ttf");


        finalName = findViewById(R.id.finalName);
        finalQuestions = findViewById(R.id.finalQuestions);
        TextView finalPayMessage = findViewById(R.id.finalPayText2);


        mainsTopic = findViewById(R.id.mainsTopic);
        mainsDate = findViewById(R.id.mainsDate);




        Button finalButtonCont = findViewById(R.id.finalButtonAmount1);
        Button finalButtonShare = findViewById(R.id.finalButtonAmount2);






        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            feedkey = (String) extras.get("feedkey");
            rs = (String) extras.get("amount");
            //yu have received some messgae from Intent
        }

        finalPayMessage.setText("Your payment of \u20b9 " + rs + " was successfully completed");



        // The record is read once and not watched, so later edits to it do not refresh these
        // labels.
        mDatabaseTest.child(feedkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                name = dataSnapshot.child("name").getValue(String.class);
                String category = dataSnapshot.child("category").getValue(String.class);
                String date = dataSnapshot.child("date").getValue(String.class);
                // With a pdf child the count is of the children of Questions/Answers, otherwise of
                // Questions itself; e.g. three children under the chosen node show "3 Questions".
                if (dataSnapshot.hasChild("pdf")) {
                    questionCount = dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                } else {
                    questionCount = dataSnapshot.child("Questions").getChildrenCount();
                }



                finalName.setText(name);
                mainsTopic.setText(category);
                mainsDate.setText(date);
                finalQuestions.setText(questionCount + " Questions");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        finalButtonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only feedkey and institute go forward; the amount is not passed on.
                Intent in = new Intent(PublicPayUMoneyNext.this, InTestInstructions.class);
                in.putExtra("feedkey", feedkey);
                in.putExtra("institute", institute);
                startActivity(in);



            }
        });



        finalButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PublicPayUMoneyNext.this, "Test is saved in your Dashboard!", Toast.LENGTH_SHORT).show();
                // This button shows a notice and opens PublicDashboardUser; nothing is shared.
                Intent dash = new Intent(PublicPayUMoneyNext.this, PublicDashboardUser.class);
                startActivity(dash);
            }
        });
    }





    @Override

    public void onBackPressed() {
        // Replaces the default Back: it opens the feed and finishes this screen, so the
        // confirmation is dropped from the back stack.
        Toast.makeText(PublicPayUMoneyNext.this, "Test will be saved in your Dashboard!", Toast.LENGTH_SHORT).show();
        Intent intent=new Intent(PublicPayUMoneyNext.this,PublicCurrentAffairsFeed.class);
        startActivity(intent);
        finish();
    }






}
