/*
 * Runs one timed multiple-choice test whose question paper is a PDF downloaded from a URL stored
 * in the Firebase Realtime Database, with four option rows, a numbered question grid and
 * previous/next navigation. onCreate reads the test node under Current Affairs/P Test/<feedkey>
 * once to fill the header, count the questions and start a countdown, while doEverything switches
 * the shown question by loading its answer key into finalAns and re-registering a listener that
 * ticks the chosen option. Each option tap reads the user's answer node and writes the choice
 * under All plus a y under Right or Wrong, or clears all three when the same option is tapped
 * again. questionNo, mStr and finalAns are shared state: navigation updates the first two before
 * calling doEverything, and grading waits for finalAns. The screen finishes itself through SUBMIT
 * or when the timer runs out, both opening InTestResult; Back only shows a toast.
 */
package com.briravel.briravel;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class PdfTestTest extends AppCompatActivity {

    private TextView seriesName, seriesTopic, seriesTimer, seriesDate, seriesMarks, seriesNeg,
            seriesMax, pdfTestQuestionNo;
    /**
     * institute and feedkey come from the launching intent; mStr is the current question number as
     * a database key, and finalAns is that question's correct option letter, null while it is
     * still loading.
     */
    private String institute, feedkey, mStr, finalAns;
    /**
     * questionNo runs from 1 up to totalNumber; totalNumber stays 0 until the test node has been
     * read, so Next does nothing before then.
     */
    private int totalNumber, questionNo;
    private DatabaseReference mDatabaseCurrent, mDatabaseFeed;
    private FirebaseAuth mAuth;
    /**
     * Each flag is set by a tap on its option and cleared once that tap has been graded, so a
     * database callback acts only for a tap that is still pending.
     */
    private boolean mOp1 = false, mOp2 = false, mOp3 = false, mOp4 = false;
    /**
     * Question keys in the order the child listener reports them, given to pdfGridAdapter, which
     * is told to redraw after each change.
     */
    private ArrayList<String> keyVal = new ArrayList<>();
    private ImageButton testItemoption1pollPdf, testItemoption2pollPdf, testItemoption3pollPdf, testItemoption4pollPdf;

    private CountDownTimer countDownTimer; //for timer
    /**
     * Milliseconds still to run; updated on every tick and saved across recreation of the screen.
     */
    private Long timeLeft; //for timer
    private Boolean mTimer; //for timer

    PDFView pdfView;

    PdfGridAdapter pdfGridAdapter;

    /**
     * Holds the child listener for the question key list; its removeAll is called in onDestroy.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();
    /**
     * Holds the tick listener for the question on screen; doEverything calls removeAll on it
     * before each new add, and onDestroy calls it again.
     */
    private final DatabaseListeners questionListeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_test_test);

        // keepSynced keeps a local copy of this subtree current, so the single-value reads below
        // can be answered from it.
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();


        seriesName = findViewById(R.id.seriesNamePdf);
        seriesTopic = findViewById(R.id.seriesTopicPdf);
        seriesDate = findViewById(R.id.seriesDatePdf);
        seriesTimer = findViewById(R.id.seriesTimerPdf);
        seriesMarks = findViewById(R.id.seriesMarksPdf);
        seriesNeg = findViewById(R.id.seriesNegPdf);
        seriesMax = findViewById(R.id.seriesMaxPdf);
        final TextView checkFakeText = findViewById(R.id.checkFakeText);


        pdfTestQuestionNo = findViewById(R.id.pdfTestQuestionNo);


        Button submitButton = findViewById(R.id.seriesButtonSubmit);
        Button seriesButtonNext = findViewById(R.id.seriesButtonNext);
        Button seriesButtonPrev = findViewById(R.id.seriesButtonPrev);

        RelativeLayout testItemevery1pollPdf = findViewById(R.id.testItemevery1Pdf);
        testItemoption1pollPdf = findViewById(R.id.testItemoption1pollPdf);

        RelativeLayout testItemevery2pollPdf = findViewById(R.id.testItemevery2Pdf);
        testItemoption2pollPdf = findViewById(R.id.testItemoption2pollPdf);

        RelativeLayout testItemevery3pollPdf = findViewById(R.id.testItemevery3Pdf);
        testItemoption3pollPdf = findViewById(R.id.testItemoption3pollPdf);

        RelativeLayout testItemevery4pollPdf = findViewById(R.id.testItemevery4Pdf);
        testItemoption4pollPdf = findViewById(R.id.testItemoption4pollPdf);

        pdfView = findViewById(R.id.pdfTestTest);

        ImageButton pdfTestSpinnerPdf = findViewById(R.id.pdfTestSpinnerPdf);
        GridView pdfGrid = findViewById(R.id.pdfGrid);
        final RelativeLayout gridViewLayout = findViewById(R.id.gridViewLayout);
        ImageButton backQuestionsButton = findViewById(R.id.backQuestions);

        ImageButton prevQues = findViewById(R.id.prevQues);
        ImageButton nextQues = findViewById(R.id.nextQues);




        // Extras carry the institute, the test key and the question number to open first; feedkey
        // is used in every database path below.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            institute = (String) extras.get("institute");
            feedkey = (String) extras.get("feedkey");
            // m must be an Integer extra; the cast unboxes it into questionNo.
            questionNo = (int) extras.get("m");

//update submit
            mDatabaseCurrent.child("P Test").child(feedkey).child("Answers").child(mAuth.getCurrentUser().getUid()).child("submit").setValue("yes");
        }




        // Root of all users' answers for this test; each user's choices sit under their uid with
        // All, Right and Wrong children keyed by question number.
        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test").child(feedkey).child("Answers");
        mDatabaseFeed.keepSynced(true);

        // The first question is shown before the test node is read, so its answer key and tick
        // state start loading at once.
        mStr = Integer.toString(questionNo);
        doEverything(mStr);

        // A screen recreated (e.g. on rotation) goes on with the time that was left.
        final Long timeSaved = savedInstanceState == null ? null : (Long) savedInstanceState.get("timeLeft");


        // Data that arrives after SUBMIT has closed the screen, or after the screen was destroyed
        // to be turned, starts no timer.
        mDatabaseCurrent.child("P Test").child(feedkey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (isFinishing() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                String name =  dataSnapshot.child("name").getValue(String.class);
                String category =  dataSnapshot.child("category").getValue(String.class);
                String date =  dataSnapshot.child("date").getValue(String.class);
                String marks =  dataSnapshot.child("marks").getValue(String.class);
                Double negative =  dataSnapshot.child("negative").getValue(Double.class);
                String time =  dataSnapshot.child("time").getValue(String.class);
                String pdfUrl =  dataSnapshot.child("Questions").child("pdf").getValue(String.class);


                    // The number of keys under Questions/Answers is taken as the number of
                    // questions and bounds the Next buttons.
                    Long questionCount = dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                    totalNumber = questionCount.intValue();

                    // The PDF is fetched off the main thread; the PDFView receives the stream in
                    // onPostExecute.
                    new retrievePdf().execute(pdfUrl);

                //Time Start
                Long minutes = Long.valueOf(time);
                // time holds whole minutes as text, e.g. "30" gives 30 * 60000 = 1,800,000 ms,
                // unless a value saved before recreation takes its place.
                timeLeft = timeSaved != null ? timeSaved : minutes * 60000;
                startTimer();
                //Time Ends

                Long answerCount = dataSnapshot.child("Questions").child("Answers").getChildrenCount();


                    seriesName.setText(name);
                    seriesTopic.setText(category);
                    seriesDate.setText(date);
                    seriesMarks.setText("Marks/Ques: " + marks);
                    // negative is compared as an exact Double against 0.0, 0.5, 0.25 and 0.33; any
                    // other value leaves the label text unchanged.
                    if(negative.equals(0.0))
                        seriesNeg.setText("Negative Marking: 0");
                    else if(negative.equals(0.5))
                        seriesNeg.setText("Negative Marking: 1/2");
                    else if(negative.equals(0.25))
                        seriesNeg.setText("Negative Marking: 1/4");
                    else if(negative.equals(0.33))
                        seriesNeg.setText("Negative Marking: 1/3");

                    //Max Marks
                    Integer marksPerQuestion = Integer.valueOf(marks);
                    // Maximum marks are marks per question times the question count, e.g. "2" with
                    // 25 answer keys gives MM: 50; marks must parse as an integer.
                    int max = marksPerQuestion * answerCount.intValue();
                    String maxMarks = Integer.toString(max);
                    seriesMax.setText("MM: " + maxMarks);



            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // The signed-in user must be present here, since getUid is called on getCurrentUser
        // directly.
        String uid =  mAuth.getCurrentUser().getUid();
        // split("") breaks the uid into single-character strings for makeString.
        String[] uidChars = uid.split("");
        String checkFake = makeString(uidChars);

        // The reversed tail of the uid is what checkFakeText shows.
        checkFakeText.setText(checkFake);



        //adding the keys of datasnapshot to feed grid
        listeners.add(mDatabaseCurrent.child("P Test").child(feedkey).child("Questions").child("Answers"), new ChildEventListener() {
            // Each question key under Questions/Answers arrives here once when the listener
            // attaches and again for any later addition, growing the grid.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String key =  dataSnapshot.getKey();

                // Keys are appended, so the grid follows the order in which they arrive.
                keyVal.add(key);
                // Firebase delivers these events on the main thread after onCreate has returned,
                // so pdfGridAdapter below is set by then.
                pdfGridAdapter.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                pdfGridAdapter.notifyDataSetChanged();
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

        pdfGridAdapter = new PdfGridAdapter(this, keyVal, institute, feedkey);
        pdfGrid.setAdapter(pdfGridAdapter);


        pdfGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Keys must be numeric strings, since questionNo is parsed from them; e.g. key "7"
                // sets questionNo to 7 and mStr to "7" before the question loads and the grid
                // hides.
                String questionKey =  keyVal.get(position);

                questionNo = Integer.valueOf(questionKey);
                mStr = questionKey;
                doEverything(questionKey);
                gridViewLayout.setVisibility(View.GONE);



            }
        });

        //adding selection to option1
        testItemevery1pollPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // Marks this tap as pending; the callback below grades it once the user's answer
                // node has been read.
                mOp1 = true;

                //if in all contains question number
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                    // If the answer key for the current question has not arrived, nothing is
                    // written and mOp1 stays set.
                    if(mOp1 && finalAns != null) {
                        // A stored choice for this question decides between toggling off and
                        // switching options.
                        if (dataSnapshot.child("All").hasChild(mStr)) {
                            String answerInAll = dataSnapshot.child("All").child(mStr).getValue(String.class);

                            // Tapping the option already chosen clears the choice: the All, Right
                            // and Wrong entries for the question are all removed.
                            if (answerInAll.equals("a")) {

                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).removeValue();
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();

                            } else {

                                // Switching, e.g. from b to a, stores a and sets one of Right or
                                // Wrong to y while removing the other, so after a switch the
                                // question sits in only one of them.
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("a");

                                //check right or wrong

                                if(finalAns.equals("a")) {
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();
                                } else {
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();

                                }

                            }

                            // Clearing the flag ends this tap; the next tap on this option sets it
                            // again.
                            mOp1 = false;

                        } else {

                            // First choice for this question: nothing is stored under Right or
                            // Wrong yet, so only the matching one is set.
                            mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("a");

                            // e.g. with finalAns "c", tapping this option records a Wrong entry
                            // for the question.
                            if(finalAns.equals("a"))
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                            else
                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");


                            mOp1 = false;

                        }
                    }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        //adding selection to option2
        testItemevery2pollPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Same flow as option 1 with letter b: toggle off when b is stored, otherwise
                // store b and mark Right or Wrong against finalAns.
                mOp2 = true;

                //if in all contains question number
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(mOp2 && finalAns != null){
                            if (dataSnapshot.child("All").hasChild(mStr)) {
                                String answerInAll = dataSnapshot.child("All").child(mStr).getValue(String.class);

                                // Tapping b again when b is stored clears all three entries, the
                                // same as option 1 does for a.
                                if (answerInAll.equals("b")) {
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();

                                } else {

                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("b");

                                    if(finalAns.equals("b")) {
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();
                                    } else {
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();

                                    }



                                }

                                mOp2=false;



                            } else {

                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("b");

                                if(finalAns.equals("b"))
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                                else
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");



                                mOp2=false;

                            }
                        }



                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        //adding selection to option3
        testItemevery3pollPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Same flow as option 1 with letter c; a tap made before finalAns has loaded
                // leaves mOp3 set and writes nothing.
                mOp3 = true;

                //if in all contains question number
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if(mOp3 && finalAns != null){
                            if (dataSnapshot.child("All").hasChild(mStr)) {
                                String answerInAll = dataSnapshot.child("All").child(mStr).getValue(String.class);

                                if (answerInAll.equals("c")) {
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();
                                } else {

                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("c");

                                    if(finalAns.equals("c")) {
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();
                                    } else {
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();

                                    }


                                }

                                mOp3=false;

                            } else {

                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("c");

                                if(finalAns.equals("c"))
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                                else
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");


                                mOp3=false;

                            }
                        }



                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        //adding selection to option4
        testItemevery4pollPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Same flow as option 1 with letter d, grading against finalAns "d".
                mOp4 = true;

                //if in all contains question number
                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(mOp4 && finalAns != null){
                            if (dataSnapshot.child("All").hasChild(mStr)) {
                                String answerInAll = dataSnapshot.child("All").child(mStr).getValue(String.class);

                                if (answerInAll.equals("d")) {
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();
                                } else {

                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("d");

                                    if(finalAns.equals("d")) {
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).removeValue();
                                    } else {
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");
                                        mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).removeValue();

                                    }


                                }

                                mOp4=false;

                            } else {

                                mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("All").child(mStr).setValue("d");

                                if(finalAns.equals("d"))
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Right").child(mStr).setValue("y");
                                else
                                    mDatabaseFeed.child(mAuth.getCurrentUser().getUid()).child("Wrong").child(mStr).setValue("y");

                                mOp4=false;

                            }
                        }



                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        //SetOnclickListener for Next
        seriesButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Next stops at the last question; while totalNumber is still 0 it does nothing.
                if(questionNo<totalNumber) {
                    // questionNo and mStr are updated before doEverything, so later option taps
                    // are graded against the new question.
                    questionNo++;

                    String str = Integer.toString(questionNo);

                    //set to string
                    mStr = str;

                    //doEverything
                    doEverything(str);
                }





            }
        });

        //SetOnclickListener for Next
        nextQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same step as the Next button, bound to the arrow icon.
                if(questionNo<totalNumber) {
                    questionNo++;

                    String str = Integer.toString(questionNo);

                    //set to string
                    mStr = str;
                    //doEverything
                    doEverything(str);
                }

            }
        });

        //SetOnclickListener for Prev
        prevQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Question 1 is the lower bound, so Prev does not go below it.
                if (questionNo != 1) {

                    questionNo--;


                    String str = Integer.toString(questionNo);

                    //set to string
                    mStr = str;
                    //doEverything
                    doEverything(str);
                }

            }
        });

        //SetOnclickListener for Prev
        seriesButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same step as the arrow icon for previous, bound to the Prev button.
                if (questionNo != 1) {


                    questionNo--;

                    String str = Integer.toString(questionNo);

                    //set to string
                    mStr = str;
                    //doEverything
                    doEverything(str);
                }

            }
        });

        //SetOnClickListener for submit
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling first keeps onFinish from opening a second result screen after this
                // one has closed.
                if (countDownTimer != null) countDownTimer.cancel();

                // The extras match those sent from the timer's onFinish, so the result screen is
                // opened the same way for both endings.
                Intent intent = new Intent(PdfTestTest.this, InTestResult.class);
                intent.putExtra("feedkey", feedkey);
                intent.putExtra("institute", institute);
                intent.putExtra("intent", "PdfTest");
                intent.putExtra("page", "no");
                startActivity(intent);
                // finish destroys this screen, which also runs onDestroy and detaches the database
                // listeners.
                finish();
            }
        });

        pdfTestSpinnerPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the question grid over the test; the back button or a grid pick hides it
                // again.
                gridViewLayout.setVisibility(View.VISIBLE);
            }
        });

        backQuestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridViewLayout.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Downloads the PDF on a background thread and hands the stream to pdfView on the main thread.
     */
    class retrievePdf extends AsyncTask<String, Void, InputStream>{

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;

            try {
                // strings[0] is the pdf URL read from Questions/pdf in the test node.
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Only an HTTP 200 response yields a stream; any other response code or an
                // IOException gives null.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException e) {
                return null;
            }

            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // Runs on the main thread, where the view can be updated with the downloaded stream.
            pdfView.fromStream(inputStream).load();
        }
    }

    /**
     * Shows the given question number, reloads its correct option into finalAns and swaps the tick
     * listener to this question's stored choice.
     */
    private void doEverything(final String questionKey) {

        pdfTestQuestionNo.setText(questionKey);

        // Until this question's key arrives, option taps are not graded.
        finalAns = null;

        // A single read of Questions/Answers/<key> gives the correct letter, e.g. "b"; taps made
        // before it arrives are not graded.
        mDatabaseCurrent.child("P Test").child(feedkey).child("Questions").child("Answers").child(questionKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                finalAns = dataSnapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        //Set Poll Starts (only for the question shown: the previous question's listener goes)
        questionListeners.removeAll();
        // The listener watches the user's whole answer node but only looks at questionKey, so any
        // stored change redraws the ticks for the question on screen.
        questionListeners.add(mDatabaseCurrent.child("P Test").child(feedkey).child("Answers").child(mAuth.getCurrentUser().getUid()), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // One option gets ic_check and the other three ic_uncheck for a stored a, b, c or
                // d; any other stored string changes no icon.
                if (dataSnapshot.child("All").hasChild(questionKey)) {

                    String answerInShared = dataSnapshot.child("All").child(questionKey).getValue(String.class);

                    switch (answerInShared) {
                        case "a":
                            testItemoption1pollPdf.setBackgroundResource(R.drawable.ic_check);
                            testItemoption2pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption3pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption4pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            break;
                        case "b":
                            testItemoption2pollPdf.setBackgroundResource(R.drawable.ic_check);
                            testItemoption1pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption3pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption4pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            break;
                        case "c":
                            testItemoption3pollPdf.setBackgroundResource(R.drawable.ic_check);
                            testItemoption2pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption1pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption4pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            break;
                        case "d":
                            testItemoption4pollPdf.setBackgroundResource(R.drawable.ic_check);
                            testItemoption2pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption3pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            testItemoption1pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                            break;
                    }


                } else {
                    // No stored choice for this question: all four options show unchecked.
                    testItemoption1pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                    testItemoption2pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                    testItemoption3pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                    testItemoption4pollPdf.setBackgroundResource(R.drawable.ic_uncheck);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Counts down from timeLeft in one-second ticks; it is first called after onCreate's data read
     * has set timeLeft.
     */
    private void startTimer(){
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long l) {
                // Saving each tick lets onSaveInstanceState keep the remaining time, e.g. 125000
                // ms.
                timeLeft = l;
                updateTimer();
            }

            @Override
            public void onFinish() {
                // Time ran out: the test ends the same way as with SUBMIT.
                mTimer = false;

                Intent intent = new Intent(PdfTestTest.this, InTestResult.class);
                intent.putExtra("feedkey", feedkey);
                intent.putExtra("institute", institute);
                intent.putExtra("intent", "PdfTest");
                intent.putExtra("page", "no");
                startActivity(intent);
                finish();
            }
        }.start();

        mTimer = true;
    }

    private void updateTimer(){
        // Integer minutes and seconds from milliseconds, e.g. 125000 ms is 125 s, shown as 02:05.
        int minutes = (int) (timeLeft/1000)/60;
        int seconds = (int) (timeLeft/1000)%60;

        String timeLeftText;
        // %02d pads to two digits; 100 minutes or more print every digit.
        timeLeftText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        seriesTimer.setText(timeLeftText);
    }

    /**
     * Joins the last six elements in reverse order, e.g. an array ending "u","v","w","x","y","z"
     * gives "zyxwvu"; the array needs at least six elements.
     */
    private String makeString(String[] uidChars) {
        return uidChars[uidChars.length - 1] + uidChars[uidChars.length - 2] + uidChars[uidChars.length - 3] + uidChars[uidChars.length - 4] + uidChars[uidChars.length - 5] + uidChars[uidChars.length - 6];
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // timeLeft is null until the test node has been read, so nothing is saved before the timer
        // starts.
        if (timeLeft != null) outState.putLong("timeLeft", timeLeft);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onFinish cannot open the result screen after this screen is gone,
        // then detaches both listener groups.
        if (countDownTimer != null) countDownTimer.cancel();
        listeners.removeAll();
        questionListeners.removeAll();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed and only shows a toast; SUBMIT and the timer are the ways this screen
        // finishes itself.
        Toast.makeText(getApplicationContext(), "Tap SUBMIT Button!", Toast.LENGTH_LONG).show();
    }
}
