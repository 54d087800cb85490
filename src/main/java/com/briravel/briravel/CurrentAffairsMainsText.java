/*
 * Lets a user write and send a text answer to one mains question, identified by the "feedkey"
 * extra. The question, category and date are read live from "P Mains"/feedkey. On send, four
 * fields are written under that question's "Answers"/uid, and the user is taken to
 * CurrentAffairsMainsBodyUser for that answer.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class CurrentAffairsMainsText extends AppCompatActivity {

    private DatabaseReference mDatabaseCurrent;
    private FirebaseAuth mAuth;
    private String institute;
    private String feedkey;
    private ProgressDialog mProgress;
    private final DatabaseListeners listeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_mains_text);

        mDatabaseCurrent= FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        mAuth=FirebaseAuth.getInstance();

        mProgress =new ProgressDialog(this);

        final TextView textmainsHeading=findViewById(R.id.textmainsHeading);
        final TextView textmainsTopic=findViewById(R.id.textmainsTopic);
        final TextView textmainsDate=findViewById(R.id.textmainsDate);
        Button send=findViewById(R.id.textmainsSend);
        final EditText textmainsAnswer=findViewById(R.id.textmainsAnswer);
        ImageButton backArrow=findViewById(R.id.backArrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Loaded once from assets and captured by the listener, which applies it in bold each time
        // the question data arrives.
        final Typeface briravelFont=Typeface.createFromAsset(getAssets(),"fonts/baskvl.ttf");


        Bundle extras=getIntent().getExtras();
        if(extras!=null)
        {
            institute= (String) extras.get("institute");
            feedkey=(String)extras.get("feedkey");
        }

        // "feedkey" must be present, because child() rejects null. The listener stays attached
        // until the screen is destroyed, so edits to the question show live.
        listeners.add(mDatabaseCurrent.child("P Mains").child(feedkey), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing child gives null, and setText shows null as empty text.
                final String question=dataSnapshot.child("ques").getValue(String.class);
                final String category=dataSnapshot.child("category").getValue(String.class);
                final String date=dataSnapshot.child("date").getValue(String.class);


                textmainsHeading.setText(question);
                textmainsHeading.setTypeface(briravelFont, Typeface.BOLD);

                textmainsTopic.setText(category);
                textmainsDate.setText(date);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is trimmed before the check, so an answer of only spaces counts as
                // empty and gets the toast instead.
                final String answer=textmainsAnswer.getText().toString().trim();
                if(!TextUtils.isEmpty(answer))
                {
                    mProgress.setMessage("Sending...");
                    mProgress.show();
                    // Not cancelable by back or by touching outside while it shows.
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);

                    // Keyed by the user's uid, so each user has at most one answer per question.
                    // Sending again overwrites the same fields.
                    final DatabaseReference answerDatabase=mDatabaseCurrent.child("P Mains").child(feedkey)
                            .child("Answers").child(mAuth.getCurrentUser().getUid());

                    // Four separate writes, none awaited. "text" is "yes", "body" is the trimmed
                    // answer, "score" starts as the string "/12.5", and "remarks" is empty.
                    answerDatabase.child("text").setValue("yes");
                    answerDatabase.child("body").setValue(answer);
                    answerDatabase.child("score").setValue("/12.5");
                    answerDatabase.child("remarks").setValue("");

                    mProgress.dismiss();

                    // The next screen gets the question key as "currentkey" and the uid as
                    // "userid". CLEAR_TOP with finish() drops this editor from the stack.
                    Intent intent=new Intent(CurrentAffairsMainsText.this,CurrentAffairsMainsBodyUser.class);
                    intent.putExtra("currentkey",feedkey);
                    intent.putExtra("institute",institute);
                    intent.putExtra("userid",mAuth.getCurrentUser().getUid());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }

                else {
                    displayToast("Write an answer!!");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the question listener so it stops updating this screen's views.
        listeners.removeAll();
    }

    /**
     * Shows a short toast using the application context.
     */
    private void displayToast(String toast){
        Toast.makeText(getApplicationContext(),toast,Toast.LENGTH_SHORT).show();
    }
}
