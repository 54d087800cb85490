/*
 * Last step of creating a test: it shows the test's name and question count and stores timer,
 * marks and negative marking on the existing "Current Affairs/P Test/<key2>" entry. The Free and
 * Paid buttons each confirm through a dialog and call CreateTest. Only if CreateTest returns true
 * does the flow go on to InTestAddFreePaid with "Free" or "Paid". Pressing back instead offers to
 * cancel, which deletes the entry and any uploaded PDF and returns to CurrentAffairsOptions. The
 * live name listener is detached in onDestroy through listeners.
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

@SuppressWarnings("ConstantConditions")
public class InTestAddFinal extends AppCompatActivity {

    private final DatabaseListeners listeners = new DatabaseListeners();

    private DatabaseReference mDatabaseCurrent;

    private EditText finalTimer, finalMarks;

    private CheckBox finalNegative1, finalNegative2, finalNegative3, finalNegative4;

    private ProgressDialog mProgress;

    /**
     * institute, key2, m and name all come from intent extras; key2 selects the database entry
     * that every method here reads or writes.
     */
    private String institute;

    /**
     * Text form of m, used only for the question count label.
     */
    private String mStr;

    private int m;

    private StorageReference mStorage;

    /**
     * Negative marking per wrong answer, stored as a boxed Double. It stays null until a box is
     * ticked and keeps its last value across CreateTest calls.
     */
    private Double negative;

    /**
     * name is used as the file name under "Test PDF Uploads" when a test is cancelled.
     */
    private String key2, name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_add_final);

        final TextView finalName = findViewById(R.id.finalName);

        TextView finalQuestions = findViewById(R.id.finalQuestions);
        finalTimer = findViewById(R.id.finalTimer);
        finalMarks = findViewById(R.id.finalMarks);

        finalNegative1 = findViewById(R.id.finalNegative1);
        finalNegative2 = findViewById(R.id.finalNegative2);
        finalNegative3 = findViewById(R.id.finalNegative3);
        finalNegative4 = findViewById(R.id.finalNegative4);

        Button finalButtonFree = findViewById(R.id.finalButtonFree);
        Button finalButtonPaid = findViewById(R.id.finalButtonPaid);

        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");

        mDatabaseCurrent.keepSynced(true);

        mStorage = FirebaseStorage.getInstance().getReference();

        mProgress = new ProgressDialog(this);

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.institute = (String) extras.get("institute");
            this.key2 = (String) extras.get("key");
            // The extra is cast to int, so an "m" extra must hold an Integer. Without extras m
            // stays 0 and the label reads "0 Questions".
            this.m = (int) extras.get("m");
            this.name = (String) extras.get("name");
        }

        mStr = Integer.toString(m);

        finalQuestions.setText(mStr + " Questions");

        // The title shown here is read from "P Test/<key2>" and updates live while that node
        // changes.
        listeners.add(mDatabaseCurrent.child("P Test").child(key2), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String testName = dataSnapshot.child("name").getValue(String.class);
                finalName.setText(testName);
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Free and Paid differ only in the dialog title and the "intent" extra. Both warn that the
        // page can't be revisited because finish removes it once the write is accepted.
        finalButtonFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(InTestAddFinal.this, R.style.MyDialogTheme)
                        .setTitle("Free Test")
                        .setMessage
                                ("Please check the details! You can't come back to this page again.")
                        .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // On failed validation the dialog has already closed, the toast is
                                // shown, and the user stays on this page to correct the form.
                                if (!CreateTest()) return;

                                Intent intent = new Intent(InTestAddFinal.this, InTestAddFreePaid.class);
                                intent.putExtra("institute", institute);
                                intent.putExtra("intent", "Free");
                                intent.putExtra("key2", key2);
                                intent.putExtra("name", name);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();

            }
        });

        finalButtonPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(InTestAddFinal.this, R.style.MyDialogTheme)
                        .setTitle("Paid Test")
                        .setMessage
                                ("Please check the details! You can't come back to this page again.")
                        .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (!CreateTest()) return;

                                Intent intent = new Intent(InTestAddFinal.this, InTestAddFreePaid.class);
                                intent.putExtra("institute", institute);
                                intent.putExtra("intent", "Paid");
                                intent.putExtra("key2", key2);
                                intent.putExtra("name", name);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();


            }
        });
    }

    /**
     * Validates the form, writes time, marks and negative to the entry and returns whether it
     * wrote them. Time and marks are stored as the trimmed strings typed, not as numbers. The
     * progress dialog is shown and dismissed within this call because the writes are not awaited.
     */
    private boolean CreateTest() {
        mProgress.setMessage("Please wait...");
        mProgress.show();

        String timer = finalTimer.getText().toString().trim();
        String marks = finalMarks.getText().toString().trim();

        // The checks run in order, so when several boxes are ticked the last ticked one wins. For
        // example, ticking 2 and 4 stores 0.25. If none is ticked, negative is left unset, and
        // validation below then refuses the write.
        if (finalNegative1.isChecked()) {
            negative = 0.0;
        }

        if (finalNegative2.isChecked()) {
            negative = 0.5;
        }

        if (finalNegative3.isChecked()) {
            negative = 0.33;
        }

        if (finalNegative4.isChecked()) {
            negative = 0.25;
        }


        // Requires a timer, marks and at least one ticked box; which box sets the stored value was
        // settled above.
        if (!TextUtils.isEmpty(timer) && !TextUtils.isEmpty(marks) && (finalNegative1.isChecked() || finalNegative2.isChecked() || finalNegative3.isChecked() || finalNegative4.isChecked())) {
            DatabaseReference testRef = mDatabaseCurrent.child("P Test").child(key2);

            testRef.child("time").setValue(timer);
            testRef.child("marks").setValue(marks);
            testRef.child("negative").setValue(negative);

            mProgress.dismiss();
            return true;
        } else {
            mProgress.dismiss();
            displayToast("Required field(s) empty!");
            return false;
        }
    }

    @Override
    public void onBackPressed() {

        // The positive button is labelled "Cancel" and performs the cancellation, while "No" keeps
        // the user here. super.onBackPressed is never called, so back never closes the screen
        // directly.
        new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Cancel")
                .setMessage("Are you sure you want to CANCEL this test?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancelling removes the whole "P Test/<key2>" entry and, for a PDF test
                        // (only it passes name), the uploaded file "Test PDF Uploads/<name>". The
                        // calls are started without waiting for their results before navigating away.
                        mDatabaseCurrent.child("P Test").child(key2).removeValue();

                        if (name != null) mStorage.child("Test PDF Uploads").child(name).delete();

                        // The institute is forwarded so the options screen keeps its context.
                        Intent intent = new Intent(InTestAddFinal.this, CurrentAffairsOptions.class);
                        intent.putExtra("institute", institute);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void displayToast(String toastMessage) {
        Toast mToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }
}
