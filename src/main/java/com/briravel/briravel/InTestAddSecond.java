/*
 * Collects one multiple-choice question per screen for the test at P Test/<key>/Questions under
 * Current Affairs, numbered by the m extra. Every step starts a fresh copy of this activity. Next
 * saves question m and relaunches with m + 1, Previous relaunches with m - 1 without saving, and
 * Finish saves, asks for confirmation and then opens InTestAddFinal with the question count. A
 * value listener on Questions keeps stored current and refills the form when question m already
 * exists. Back asks for confirmation and then deletes the whole test node.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class InTestAddSecond extends AppCompatActivity {

    private TextView createTestText;
    /**
     * Question text and four option fields; the checkboxes below map to the answer letters a to d.
     */
    private EditText createTestQues, createTestOp1, createTestOp2, createTestOp3, createTestOp4;
    private CheckBox createTestAnsA, createTestAnsB, createTestAnsC, createTestAnsD;
    /**
     * mStr is m as text, fixed in onCreate, and names the node that saves go to even after m
     * changes; answer holds the last letter picked from the checkboxes.
     */
    private String key2, institute, mStr, answer = null;
    private DatabaseReference mDatabaseCurrent;
    private ProgressDialog mProgress;
    /**
     * The 1-based question number this screen edits; Next and Previous change it only to pass the
     * next screen its number.
     */
    private int m;
    /** How many questions the test has stored, which may run past m after Previous. */
    private long stored;
    /**
     * Holds the Questions listener so that onDestroy can remove it through removeAll.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_add_second);

        createTestText = (TextView) findViewById(R.id.createTestText);
        createTestQues = (EditText) findViewById(R.id.createTestQues);
        createTestOp1 = (EditText) findViewById(R.id.createTestOp1);
        createTestOp2 = (EditText) findViewById(R.id.createTestOp2);
        createTestOp3 = (EditText) findViewById(R.id.createTestOp3);
        createTestOp4 = (EditText) findViewById(R.id.createTestOp4);
        createTestAnsA = (CheckBox) findViewById(R.id.createTestAnsA);
        createTestAnsB = (CheckBox) findViewById(R.id.createTestAnsB);
        createTestAnsC = (CheckBox) findViewById(R.id.createTestAnsC);
        createTestAnsD = (CheckBox) findViewById(R.id.createTestAnsD);

        Button createTestButton = (Button) findViewById(R.id.createTestButton);
        Button createTestButtonFinish = (Button) findViewById(R.id.createTestButtonFinish);
        Button createTestButtonPrev = (Button) findViewById(R.id.createTestButtonPrev);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");

        mDatabaseCurrent.keepSynced(true);

        mProgress = new ProgressDialog(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            key2 = (String) extras.get("key");
            // The launching intent must carry m as an Integer, because it is unboxed straight into
            // the int field.
            m = (Integer) extras.get("m");
        }

        mStr = Integer.toString(m);
        createTestText.setText("Question " + mStr);

        createTestQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createTestQues.setCursorVisible(true);
            }
        });

        // Question 1 offers neither Previous nor Finish, so Previous can never take m below 1.
        if (m == 1) {
            createTestButtonFinish.setVisibility(View.GONE);
            createTestButtonPrev.setVisibility(View.GONE);
        } else {
            createTestButtonFinish.setVisibility(View.VISIBLE);
            createTestButtonPrev.setVisibility(View.VISIBLE);
        }

        // This listener, removed when the screen goes, refills the form whenever Questions
        // changes, which pre-fills a question that was already saved when the user returns to it.
        listeners.add(mDatabaseCurrent.child("P Test").child(key2).child("Questions"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Counts every saved question, including ones past m that were saved before the
                // user went back with Previous.
                stored = dataSnapshot.getChildrenCount();

                if (dataSnapshot.hasChild(mStr)) {

                    String getQues = dataSnapshot.child(mStr).child("ques").getValue(String.class);
                    String getOp1 = dataSnapshot.child(mStr).child("op1").getValue(String.class);
                    String getOp2 = dataSnapshot.child(mStr).child("op2").getValue(String.class);
                    String getOp3 = dataSnapshot.child(mStr).child("op3").getValue(String.class);
                    String getOp4 = dataSnapshot.child(mStr).child("op4").getValue(String.class);
                    String getAns = dataSnapshot.child(mStr).child("ans").getValue(String.class);

                    createTestQues.setText(getQues);
                    createTestOp1.setText(getOp1);
                    createTestOp2.setText(getOp2);
                    createTestOp3.setText(getOp3);
                    createTestOp4.setText(getOp4);

                    // Only the box that matches the stored letter is ticked; any other value
                    // leaves all four boxes as they are.
                    if (getAns != null) {
                        switch (getAns) {
                            case "a":

                                createTestAnsA.setChecked(true);
                                break;
                            case "b":

                                createTestAnsB.setChecked(true);
                                break;
                            case "c":

                                createTestAnsC.setChecked(true);
                                break;
                            case "d":

                                createTestAnsD.setChecked(true);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        createTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EnterQues();
            }
        });

        createTestButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current form is dropped, not saved; the relaunched screen refills question m
                // - 1 through its own listener.
                m--;
                Intent intenttestAddSecond = new Intent(InTestAddSecond.this, InTestAddSecond.class);
                intenttestAddSecond.putExtra("institute", institute);
                intenttestAddSecond.putExtra("key", key2);
                intenttestAddSecond.putExtra("m", m);
                startActivity(intenttestAddSecond);
                finish();
            }
        });

        createTestButtonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FinishQues();
            }
        });
    }

    /**
     * Reads the form and requires all five texts plus a ticked answer. It then writes the six
     * fields under Questions/mStr and relaunches for m + 1. The setValue calls are not awaited, so
     * the dialog closes and the next screen opens as soon as the writes are issued.
     */
    private void EnterQues() {

        mProgress.setMessage("Please wait...");
        mProgress.show();

        String ques = createTestQues.getText().toString().trim();
        String op1 = createTestOp1.getText().toString().trim();
        String op2 = createTestOp2.getText().toString().trim();
        String op3 = createTestOp3.getText().toString().trim();
        String op4 = createTestOp4.getText().toString().trim();

        // The boxes are checked in order from a to d, so when several are ticked the last one
        // wins; ticking A and C saves "c".
        if (createTestAnsA.isChecked()) {
            answer = "a";
        }

        if (createTestAnsB.isChecked()) {
            answer = "b";
        }

        if (createTestAnsC.isChecked()) {
            answer = "c";
        }

        if (createTestAnsD.isChecked()) {
            answer = "d";
        }

        // answer is a field that keeps its letter between presses, so the condition also requires
        // a box to be ticked right now.
        if (!TextUtils.isEmpty(ques) && !TextUtils.isEmpty(op1) && !TextUtils.isEmpty(op2) && !TextUtils.isEmpty(op3) && !TextUtils.isEmpty(op4) && answer != null && (createTestAnsA.isChecked() || createTestAnsB.isChecked() || createTestAnsC.isChecked() || createTestAnsD.isChecked())) {

            final DatabaseReference databaseRefQuestionsAns = mDatabaseCurrent.child("P Test").child(key2).child("Questions").child(mStr);

            databaseRefQuestionsAns.child("ques").setValue(ques);
            databaseRefQuestionsAns.child("op1").setValue(op1);
            databaseRefQuestionsAns.child("op2").setValue(op2);
            databaseRefQuestionsAns.child("op3").setValue(op3);
            databaseRefQuestionsAns.child("op4").setValue(op4);
            databaseRefQuestionsAns.child("ans").setValue(answer);

            mProgress.dismiss();

            // mStr still holds the old number, so the save above went to question m and only the
            // next screen sees m + 1.
            m++;

            Intent intenttestAddSecond = new Intent(InTestAddSecond.this, InTestAddSecond.class);
            intenttestAddSecond.putExtra("institute", institute);
            intenttestAddSecond.putExtra("key", key2);
            intenttestAddSecond.putExtra("m", m);
            startActivity(intenttestAddSecond);
            finish();
        } else {
            mProgress.dismiss();
            displayToast("Required field(s) empty!");
        }
    }

    /**
     * Validates and saves exactly as EnterQues does, but instead of advancing it asks for
     * confirmation and passes the question count on to InTestAddFinal.
     */
    private void FinishQues() {

        mProgress.setMessage("Please wait...");
        mProgress.show();

        String ques = createTestQues.getText().toString().trim();
        String op1 = createTestOp1.getText().toString().trim();
        String op2 = createTestOp2.getText().toString().trim();
        String op3 = createTestOp3.getText().toString().trim();
        String op4 = createTestOp4.getText().toString().trim();

        if (createTestAnsA.isChecked()) {
            answer = "a";
        }

        if (createTestAnsB.isChecked()) {
            answer = "b";
        }

        if (createTestAnsC.isChecked()) {
            answer = "c";
        }

        if (createTestAnsD.isChecked()) {
            answer = "d";
        }

        if (!TextUtils.isEmpty(ques) && !TextUtils.isEmpty(op1) && !TextUtils.isEmpty(op2) && !TextUtils.isEmpty(op3) && !TextUtils.isEmpty(op4) && answer != null && (createTestAnsA.isChecked() || createTestAnsB.isChecked() || createTestAnsC.isChecked() || createTestAnsD.isChecked())) {

            final DatabaseReference databaseRefQuestionsAns = mDatabaseCurrent.child("P Test").child(key2).child("Questions").child(mStr);

            databaseRefQuestionsAns.child("ques").setValue(ques);
            databaseRefQuestionsAns.child("op1").setValue(op1);
            databaseRefQuestionsAns.child("op2").setValue(op2);
            databaseRefQuestionsAns.child("op3").setValue(op3);
            databaseRefQuestionsAns.child("op4").setValue(op4);
            databaseRefQuestionsAns.child("ans").setValue(answer);

            mProgress.dismiss();

            // The question count is m, or more when questions after this one were saved before
            // Previous was used. For example, finishing on question 3 of 5 shows "5 Questions".
            final int count = (int) Math.max(m, stored);
            new AlertDialog.Builder(InTestAddSecond.this, R.style.MyDialogTheme).setTitle(count + " Questions")
                    .setMessage("Are you sure you want to finish?").setPositiveButton("Finish", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The final screen receives the confirmed count under the extra m.
                    Intent intentAdminAdd2 = new Intent(InTestAddSecond.this, InTestAddFinal.class);
                    intentAdminAdd2.putExtra("institute", institute);
                    intentAdminAdd2.putExtra("key", key2);
                    intentAdminAdd2.putExtra("m", count);
                    startActivity(intentAdminAdd2);
                    finish();
                }
            })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling leaves this question saved and keeps the screen open for
                            // more edits.
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            mProgress.dismiss();
            displayToast("Required field(s) empty!");
        }
    }

    @Override
    protected void onDestroy() {
        // Each step finishes its instance, so removing the listener here stops refills on a form
        // that is gone.
        super.onDestroy();
        listeners.removeAll();
    }

    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(InTestAddSecond.this, R.style.MyDialogTheme).setTitle("Cancel").setMessage("Are you sure you want to CANCEL this test?").setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletes the whole test, with every saved question, before going back to
                // InTestAdd with the institute.
                mDatabaseCurrent.child("P Test").child(key2).removeValue();

                Intent intentAdminAdd = new Intent(InTestAddSecond.this, InTestAdd.class);
                intentAdminAdd.putExtra("institute", institute);
                startActivity(intentAdminAdd);
                finish();
            }

        }).

                setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })

                .create().

                show();
    }

    /**
     * Shows a short toast using the application context.
     */
    private void displayToast(String msg) {

        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
