/*
 * Shows a student's score for one test and records any cashback tier they earned. onCreate reads
 * the test node once, counts the questions and the user's All, Right and Wrong answers, and fills
 * the score views. Inside that callback it reads the prize parameters, then the user's UsersPaid
 * node, so finalValue and maxmarks are set before the tier checks use them. For a paid test it
 * writes position, cashback and done and adds a WePaid record, then shows the claim-done or the
 * congrats panel. Buttons lead to the answers, the dashboard or the claim screen, which reopens
 * this one with page set to claim.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InTestResult extends AppCompatActivity {

/**
 * Counts of the current user's answers, taken as the child counts of All, Right and Wrong under
 * Answers/<uid> in the test read callback.
 */
Long attempted=0L,right=0L,wrong=0L;
/**
 * Number of questions in the test; stays 0 when intent is neither InTest nor PdfTest, which then
 * makes maxmarks 0.
 */
private Long mm=0L;
/**
 * maxmarks is marks per question times question count; finalIn keeps the intent extra so it can be
 * handed on to the claim screen.
 */
private int maxmarks=0;private String finalIn;
/**
 * Score after negative marking; set in the test callback and read later by the nested UsersPaid
 * callback to pick a tier.
 */
private Double finalValue =0.0 ;
private TextView resultName,resultTopic,resultDate,resultMarksQ,resultNeg,resultMax,resultTotal,resultAttempt,resultRight,resultWrong,resultMarksNo,resultMarks;
private RelativeLayout congratsLayout,claimGot;
/**
 * page starts as no but is overwritten by the extra, which is null when the extra is absent; only
 * the value claim changes behaviour.
 */
private String institute,feedkey,intent,page="no";
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_in_test_result);

        // Test data lives under Current Affairs/P Test/<feedkey>; keepSynced keeps these nodes
        // cached on the device.
        DatabaseReference mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);
        final DatabaseReference mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseUsers.keepSynced(true);
        mAuth=FirebaseAuth.getInstance();
        final Typeface briravelFont2=Typeface.createFromAsset(getAssets(),"fonts/comicsans.ttf");
        resultName=(TextView) findViewById(R.id.resultName);
        resultTopic=(TextView) findViewById(R.id.resultTopic);
        resultDate=(TextView) findViewById(R.id.resultDate);
        resultMarksQ=(TextView) findViewById(R.id.resultMarksQ);
        resultNeg=(TextView) findViewById(R.id.resultNeg);
        resultMax=(TextView) findViewById(R.id.resultMax);
        resultTotal=(TextView) findViewById(R.id.resultTotal);
        resultAttempt=(TextView) findViewById(R.id.resultAttempt);
        resultRight=(TextView) findViewById(R.id.resultRight);
        resultWrong=(TextView) findViewById(R.id.resultWrong);
        resultMarksNo=(TextView) findViewById(R.id.resultMarksNo);
        resultMarks=(TextView)findViewById(R.id.resultMarks);
        Button resultGoToAns = (Button)findViewById(R.id.resultViewAns);
        final Button resultGoBack = (Button)findViewById(R.id.resultGoBack);
        congratsLayout = (RelativeLayout)findViewById(R.id.congratsLayout);
        claimGot = (RelativeLayout)findViewById(R.id.claimGot);
        Button congratsButton = (Button)findViewById(R.id.congratsButton);
        // Callers must pass feedkey and intent, because the database read and the answer button
        // below use both.
        if(extras != null) {
            institute = (String)extras.get("institute");
            feedkey = (String)extras.get("feedkey");
            intent = (String)extras.get("intent");
            page = (String) extras.get("page");
            finalIn = intent;
        }

        resultMarks.setTypeface(briravelFont2, Typeface.BOLD);

                // Read once: the result is worked out and any cashback claimed once per screen, not
                // again at each later change of the test (another student's answers).
                mDatabaseTest.child(feedkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String name = dataSnapshot.child("name").getValue(String.class);
                String topic = dataSnapshot.child("category").getValue(String.class);
                String date = dataSnapshot.child("date").getValue(String.class);
                String marks = dataSnapshot.child("marks").getValue(String.class);
                Double negative = dataSnapshot.child("negative").getValue(Double.class);
                final String amount = dataSnapshot.child("basic").getValue(String.class);

                // InTest counts one child per question under Questions, while PdfTest counts the
                // children of Questions/Answers instead.
                if(intent.equals("InTest"))
                    {
                        mm = dataSnapshot.child("Questions").getChildrenCount();
                    }

                    else if (intent.equals("PdfTest"))
                    {
                        mm = dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                    }

                 // Each answer the user gave is stored as a child under their uid, so plain child
                 // counts give attempted, right and wrong; this needs a signed-in user.
                 attempted = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("All").getChildrenCount();
                 right = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Right").getChildrenCount();
                 wrong = dataSnapshot.child("Answers").child(mAuth.getCurrentUser().getUid()).child("Wrong").getChildrenCount();

                resultName.setText(name);
                resultTopic.setText(topic);
                resultDate.setText(date);
                resultMarksQ.setText("Marks/Ques: "+marks);

                // Only these four negative values get a label; any other value leaves resultNeg
                // with its layout text.
                if(negative.equals(0.0))
                    resultNeg.setText("Negative Marking: 0");
                else if(negative.equals(0.5))
                    resultNeg.setText("Negative Marking: 1/2");
                else if(negative.equals(0.25))
                    resultNeg.setText("Negative Marking: 1/4");
                else if(negative.equals(0.33))
                    resultNeg.setText("Negative Marking: 1/3");

                // marks is stored as a string and must parse as a whole number, since
                // Integer.valueOf throws otherwise. Example: marks 2 and 10 questions give
                // maxmarks 20.
                int marksInt = Integer.valueOf(marks);
                int mmInt = mm.intValue();
                maxmarks = marksInt * mmInt;
                resultMax.setText("MM: "+Integer.toString(maxmarks));
                resultTotal.setText("Total Questions :      "+Long.toString(mm));
                resultAttempt.setText("Questions Attempted :      "+Long.toString(attempted));
                resultRight.setText("Right Answers :      "+Long.toString(right));
                resultWrong.setText("Wrong Answers :      "+Long.toString(wrong));
                // Each right answer earns marksInt and each wrong one loses marksInt times
                // negative. Example: 6 right, 2 wrong, marks 2, negative 0.25 gives 12 - 1.0 =
                // 11.0, shown as 11.00 / 20.
                finalValue = (double)(right*marksInt - wrong*marksInt*negative);
                String formattedValue = String.format("%.2f", finalValue);
                resultMarksNo.setText(formattedValue+" / "+Integer.toString(maxmarks));
                resultMarksNo.setTypeface(briravelFont2, Typeface.BOLD);

                // PayParams/prize holds the tier thresholds as fractions of maxmarks, and the
                // cashback rates as fractions of the test's basic amount.
                mDatabaseUsers.child("PayParams").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Double third = dataSnapshot.child("prize").child("third").getValue(Double.class);
                        Double second = dataSnapshot.child("prize").child("second").getValue(Double.class);
                        Double first = dataSnapshot.child("prize").child("first").getValue(Double.class);
                        Double thirdcash = dataSnapshot.child("prize").child("cashThird").getValue(Double.class);
                        Double secondcash = dataSnapshot.child("prize").child("cashSecond").getValue(Double.class);
                        Double firstcash = dataSnapshot.child("prize").child("cashFirst").getValue(Double.class);

                        // Read nested inside the prize callback so the thresholds and cash rates
                        // above are in scope when the tier is chosen.
                        mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // Only a test listed under the user's UsersPaid/Test can earn
                                // cashback; otherwise the result is stored as none with no
                                // cashback.
                                if(dataSnapshot.child("Test").hasChild(feedkey)){
                                    // basic must parse as a number, since Double.valueOf throws on
                                    // other text.
                                    Double amountInt = Double.valueOf(amount);
                                    // The third threshold is the lowest qualifying score. Example:
                                    // third 0.5 of 20 marks needs a score of at least 10.
                                    if(finalValue>=third*maxmarks)
                                    {
                                        // The claim screen reopens this activity with page claim
                                        // after saving the account, so the tier is not written a
                                        // second time and only a toast confirms the save.
                                        if("claim".equals(page)) {
                                            Toast.makeText(getApplicationContext(), "Account Info saved!", Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            // The 17-digit timestamp has the same length as the
                                            // 17-nines constant below, so the subtraction never
                                            // goes negative.
                                            String format = "yyyyMMddHHmmssSSS";
                                            String s = new SimpleDateFormat(format).format(new Date());
                                            BigInteger currentTime = new BigInteger(s);
                                            BigInteger i = new BigInteger("99999999999999999");
                                            // Key decreases with time, so newer entries sort first
                                            String keyEnd = "" + i.subtract(currentTime);

                                            // Third covers third*maxmarks up to and including
                                            // second*maxmarks, second covers above that up to
                                            // first*maxmarks, first is anything above; a score on
                                            // a boundary takes the lower tier. Example: 11 of 20
                                            // with second 0.7 (14) is third.
                                            if (finalValue >= (third * maxmarks) && finalValue <= (second * maxmarks)) {
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("position").setValue("third");
                                                // Cashback is the tier rate times the test's basic
                                                // amount, e.g. 0.1 times 100 gives 10.00; Locale.US
                                                // keeps a dot as the decimal separator in the stored
                                                // string.
                                                Double cashbackValue = thirdcash * amountInt;
                                                String cashback = String.format(Locale.US, "%.2f", cashbackValue);
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("cashback").setValue(cashback);
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("done").setValue("pending");
                                                // Each earned cashback also adds a pending WePaid
                                                // entry that points back to the user and the test.
                                                DatabaseReference mweRef = mDatabaseUsers.child("WePaid").child(keyEnd);
                                                mweRef.child("uid").setValue(mAuth.getCurrentUser().getUid());
                                                mweRef.child("feedkey").setValue(feedkey);
                                                mweRef.child("status").setValue("pending");

                                            } else if (finalValue > (second * maxmarks) && finalValue <= (first * maxmarks)) {
                                                // Same writes as the third tier, with the second
                                                // rate and label.
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("position").setValue("second");
                                                Double cashbackValue = secondcash * amountInt;
                                                String cashback = String.format(Locale.US, "%.2f", cashbackValue);
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("cashback").setValue(cashback);
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("done").setValue("pending");
                                                DatabaseReference mweRef = mDatabaseUsers.child("WePaid").child(keyEnd);
                                                mweRef.child("uid").setValue(mAuth.getCurrentUser().getUid());
                                                mweRef.child("feedkey").setValue(feedkey);
                                                mweRef.child("status").setValue("pending");

                                            } else if (finalValue >(first * maxmarks)) {
                                                // Same writes again, with the first rate and label.
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("position").setValue("first");
                                                Double cashbackValue = firstcash * amountInt;
                                                String cashback = String.format(Locale.US, "%.2f", cashbackValue);
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("cashback").setValue(cashback);
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("done").setValue("pending");
                                                DatabaseReference mweRef = mDatabaseUsers.child("WePaid").child(keyEnd);
                                                mweRef.child("uid").setValue(mAuth.getCurrentUser().getUid());
                                                mweRef.child("feedkey").setValue(feedkey);
                                                mweRef.child("status").setValue("pending");

                                            }
                                            else
                                            {
                                                // Reached only when the score matches none of the
                                                // three ranges above; nothing is added to WePaid.
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("position").setValue("none");
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("cashback").setValue("0.0");
                                                mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("done").setValue("no");
                                            }
                                        }

                                        // dataSnapshot here is the user's UsersPaid node, so an
                                        // account child means payout details were already saved
                                        // and the claim-done panel replaces the congrats button.
                                        if(dataSnapshot.hasChild("account"))
                                        {
                                            claimGot.setVisibility(View.VISIBLE);
                                            congratsLayout.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            congratsLayout.setVisibility(View.VISIBLE);
                                            claimGot.setVisibility(View.GONE);
                                        }


                                    }
                                    else{
                                        // Paid test scored below the third threshold: both panels
                                        // are hidden and the result is stored with no cashback.
                                        congratsLayout.setVisibility(View.GONE);
                                        claimGot.setVisibility(View.GONE);

                                        mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("position").setValue("none");
                                        mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("cashback").setValue("0.0");
                                        mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("done").setValue("no");
                                    }
                                }
                                else
                                {
                                    // Unpaid test: the same none, 0.0 and no values are written,
                                    // and neither panel's visibility is changed here.
                                    mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("position").setValue("none");
                                    mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("cashback").setValue("0.0");
                                    mDatabaseUsers.child("UsersPaid").child(mAuth.getCurrentUser().getUid()).child("Test").child(feedkey).child("done").setValue("no");
                                }


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }

            // A cancelled read leaves the views with their layout text and writes nothing to the
            // database.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        resultGoToAns.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // The answers screen is chosen by intent; for any other value the button does
                    // nothing.
                    if(intent.equals("InTest")){
                        Intent goAnswers = new Intent(InTestResult.this, InTestViewAnswers.class);
                        goAnswers.putExtra("feedkey", feedkey);
                        goAnswers.putExtra("institute", institute);
                        startActivity(goAnswers);
                        }
                    else if(intent.equals("PdfTest")) {
                        Intent goPdfAnswers = new Intent(InTestResult.this, PdfTestViewAnswers.class);
                        goPdfAnswers.putExtra("feedkey", feedkey);
                        goPdfAnswers.putExtra("institute", institute);
                        startActivity(goPdfAnswers);
                    }



                }
                });


        resultGoBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
               // Opens the dashboard in the Student role and finishes this screen, the only way
               // out since the back key is blocked.
               Intent goDashboard = new Intent(InTestResult.this, PublicDashboardUser.class);
                goDashboard.putExtra("select", "Student");
                goDashboard.putExtra("institute", institute);
                startActivity(goDashboard);
                finish();
            }

        });

        congratsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Passes finalIn as intent so the claim screen can send it back when it reopens
                // this result.
                Intent goClaim = new Intent(InTestResult.this, InTestResultClaim.class);
                goClaim.putExtra("feedkey", feedkey);
                goClaim.putExtra("institute", institute);
                goClaim.putExtra("intent", finalIn);
                startActivity(goClaim);
            }

        });
    }

    /**
     * Does not call super, so the back key only shows a toast and the activity stays open.
     */
    @Override
        public void onBackPressed() {
            Toast.makeText(getApplicationContext(), "Tap GO BACK Button!", Toast.LENGTH_LONG).show();
        }

    }
