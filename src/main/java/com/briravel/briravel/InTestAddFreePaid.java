/*
 * Lets an institute mark a newly built test as free or paid, then opens the teacher screen. The
 * "intent" extra picks the layout: "Free" shows a public checkbox, and any other value shows a
 * seek bar for a price per question. On the button press the code reads gst and trans from
 * PayParams, then reads the test node P Test/<key2>, and writes amount, basic, type and public to
 * it. Paid tests also get rate, basic, qty and amt under InstPaid/<institute>/Test/<key2>. When a
 * PDF name was passed in, the file's size in megabytes is added to the institute's running total
 * before navigating.
 */
package com.briravel.briravel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InTestAddFreePaid extends AppCompatActivity {

    /**
     * Shows the chosen price; onCreate sets it first and the seek bar listener updates it after
     * that.
     */
    private TextView seekTextT;
    private CheckBox feedPublicYesT;
    /**
     * Filled from the launching intent's extras: key2 is the test's key under P Test, and name is
     * the uploaded PDF's file name or null.
     */
    private String institute, intent, key2, name;
    private DatabaseReference mDatabaseCurrentUsers;
    private ProgressDialog mProgress;
    private StorageReference mStorage;
    /**
     * Seek bar position, from 0 to 8; each step is a quarter, so the default 4 stands for 1.
     */
    private int amount = 4;
    /**
     * Price per question, equal to amount / 4.0, so 0.0 to 2.0 in steps of 0.25; it starts at 1.0
     * to match the default bar position.
     */
    private Double finalValue = 1.0;
    /**
     * Set to "yes" or "no" from the checkbox and written to the test's public field in the free
     * branch only.
     */
    private String publicData = "no";
    /**
     * Number of questions found in the test node; it is multiplied by finalValue to get the basic
     * amount.
     */
    private Long childCount = 0L;
    /**
     * basicAmount scaled by gst over trans; it is the value written as the test's amount.
     */
    private double rate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_add_free_paid);

        Button finalButtonT = (Button) findViewById(R.id.finalButton);
        feedPublicYesT = (CheckBox) findViewById(R.id.feedPublicYesT);

        final RelativeLayout amountLayout = (RelativeLayout) findViewById(R.id.amountLayout);
        RelativeLayout publicLayoutFree = (RelativeLayout) findViewById(R.id.publicLayoutFree);

        SeekBar seekBarT = (SeekBar) findViewById(R.id.seekBarT);
        seekTextT = (TextView) findViewById(R.id.seekTextT);

        mProgress = new ProgressDialog(this);

        // Every read and write below goes under the Current Affairs root, and keepSynced keeps a
        // local copy of that root fresh.
        mDatabaseCurrentUsers = FirebaseDatabase.getInstance().getReference().child("Current Affairs");

        mDatabaseCurrentUsers.keepSynced(true);

        mStorage = FirebaseStorage.getInstance().getReference();

        // Get the data from the previous activity
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            institute = (String) bundle.get("institute");
            intent = (String) bundle.get("intent");
            key2 = (String) bundle.get("key2");
            name = (String) bundle.get("name");
        }

        // Any value other than "Free" gets the paid layout, so the seek bar is set up only on that
        // path.
        if (intent.equals("Free")) {
            amountLayout.setVisibility(View.GONE);
            publicLayoutFree.setVisibility(View.VISIBLE);

        } else {
            publicLayoutFree.setVisibility(View.GONE);
            amountLayout.setVisibility(View.VISIBLE);

            // A maximum of 8 quarter steps caps the price at 2. The first label uses integer
            // division, so the default 4 shows "₹ 1", while later updates show the double value,
            // for example "₹ 1.5" at position 6.
            seekBarT.setMax(8);
            seekBarT.setProgress(amount);
            seekTextT.setText("₹ " + amount / 4);
        }

        seekBarT.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                // Keeps amount and finalValue in step with the bar; position 6 gives a finalValue
                // of 1.5.
                amount = i;
                finalValue = i / 4.0;
                seekTextT.setText("₹ " + finalValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        finalButtonT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mProgress.setMessage("Please wait...");
                mProgress.show();

                // PayParams is read first so that gst and trans are known before the test is
                // priced; if either is absent, nothing further runs.
                mDatabaseCurrentUsers.child("PayParams").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        final Double gst = dataSnapshot.child("gst").getValue(Double.class);
                        final Double trans = dataSnapshot.child("trans").getValue(Double.class);

                        if (gst != null && trans != null) {

                            // A single read of the test node supplies the question count needed
                            // for pricing.
                            mDatabaseCurrentUsers.child("P Test").child(key2).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    // Handle to the same test node, used for the writes below.
                                    final DatabaseReference current_test_db = mDatabaseCurrentUsers.child("P Test").child(key2);

                                    if (intent.equals("Free")) {

                                        // Free tests get zero amount and basic and a user-chosen
                                        // public flag; the paid branch below always writes public
                                        // as "yes".
                                        if (feedPublicYesT.isChecked()) {
                                            publicData = "yes";
                                        } else {
                                            publicData = "no";
                                        }

                                        current_test_db.child("amount").setValue("0");
                                        current_test_db.child("basic").setValue("0");
                                        current_test_db.child("type").setValue("free");
                                        current_test_db.child("public").setValue(publicData);


                                    } else {

                                        // When the test has a pdf child, the count comes from the
                                        // children of Questions/Answers; otherwise each child of
                                        // Questions counts as one question.
                                        if (dataSnapshot.hasChild("pdf")) {
                                            childCount = dataSnapshot.child("Questions").child("Answers").getChildrenCount();
                                        } else {
                                            childCount = dataSnapshot.child("Questions").getChildrenCount();
                                        }


                                        // Example: 20 questions at 1.5 each give a basicAmount of
                                        // 30.0; with gst 2 and trans 4, the rate is 30 × 2 / 4 =
                                        // 15.0.
                                        Double basicAmount = finalValue * childCount.intValue();
                                        rate = basicAmount * gst / trans;

                                        // Formatting with Locale.US keeps a dot as the decimal
                                        // separator, so Double.valueOf can parse the strings back;
                                        // for example 12.3456 becomes "12.35".
                                        String basicS = String.format(Locale.US, "%.2f", basicAmount);
                                        String amountS = String.format(Locale.US, "%.2f", rate);

                                        // This local Double shadows the int field of the same name
                                        // and holds the rounded rate written to InstPaid.
                                        Double amount = Double.valueOf(amountS);

                                        Double basicS2 = Double.valueOf(basicS);

                                        // The test node stores these values as strings, while the
                                        // InstPaid entry below stores them as numbers.
                                        current_test_db.child("public").setValue("yes");
                                        current_test_db.child("amount").setValue(amountS);
                                        current_test_db.child("basic").setValue(basicS);
                                        current_test_db.child("type").setValue("paid");

                                        // if present test is paid then add whatever the amount is added in the InstPaid tree

                                        DatabaseReference paidRef = mDatabaseCurrentUsers.child("InstPaid").child(institute);
                                        // Each press overwrites this test's InstPaid entry, and
                                        // qty and amt start again at 0.0.
                                        paidRef.child("Test").child(key2).child("rate").setValue(amount);
                                        paidRef.child("Test").child(key2).child("basic").setValue(basicS2);
                                        paidRef.child("Test").child(key2).child("qty").setValue(0.0);
                                        paidRef.child("Test").child(key2).child("amt").setValue(0.0);

                                    }

                                    // name is the uploaded PDF's file name. Only when it is
                                    // present does the size bookkeeping run before navigating; if
                                    // the file's size can't be read, the screen stays to try again.
                                    // Otherwise the screen navigates at once.
                                    if (name != null) {

                                        // getMetadata reads the stored PDF's size without
                                        // downloading the file.
                                        mStorage.child("Test PDF Uploads").child(name).getMetadata().
                                                addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                                                    @Override
                                                    public void onSuccess(StorageMetadata storageMetadata) {

                                                        final Double size = (double) storageMetadata.getSizeBytes();

                                                        // pdfTest Size keeps one running total per
                                                        // institute, keyed by the institute extra.
                                                        mDatabaseCurrentUsers.child("Institutes").child("pdfTest Size").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(DataSnapshot dataSnapshot) {

                                                                if (dataSnapshot.hasChild(institute)) {

                                                                    Double sizePrevious = dataSnapshot.child(institute).child("size").getValue(Double.class);

                                                                    // Bytes are converted to megabytes before adding; a
                                                                    // 3,145,728-byte file adds 3.0 to the previous
                                                                    // total.
                                                                    Double newSize = sizePrevious + size / 1024d / 1024d;

                                                                    mDatabaseCurrentUsers.child("Institutes").child("pdfTest Size").
                                                                            child(institute).child("size").setValue(newSize);

                                                                    mProgress.dismiss();
                                                                    // Both branches go to InTestTeacher with the
                                                                    // institute and select "Teacher", then call finish
                                                                    // so that Back does not come back to this form.
                                                                    Intent intent2 = new Intent(InTestAddFreePaid.this, InTestTeacher.class);
                                                                    intent2.putExtra("institute", institute);
                                                                    intent2.putExtra("select", "Teacher");
                                                                    startActivity(intent2);
                                                                    finish();

                                                                } else {

                                                                    // The first upload for an institute also records
                                                                    // today's date, formatted with the MMM dd, yyyy
                                                                    // pattern in the device's default locale.
                                                                    SimpleDateFormat dateI = new SimpleDateFormat("MMM dd, yyyy");
                                                                    String dateOutput = dateI.format(new Date());

                                                                    Double newSize = size / 1024d / 1024d;

                                                                    mDatabaseCurrentUsers.child("Institutes").child("pdfTest Size").
                                                                            child(institute).child("size").setValue(newSize);

                                                                    mDatabaseCurrentUsers.child("Institutes").child("pdfTest Size").
                                                                            child(institute).child("date").setValue(dateOutput);

                                                                    mProgress.dismiss();
                                                                    Intent intent2 = new Intent(InTestAddFreePaid.this, InTestTeacher.class);
                                                                    intent2.putExtra("institute", institute);
                                                                    intent2.putExtra("select", "Teacher");
                                                                    startActivity(intent2);
                                                                    finish();
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancelled(DatabaseError databaseError) {

                                                            }
                                                        });
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                // On failure the screen stays open so the press can
                                                // be repeated; the test fields above were already
                                                // written before the metadata request.
                                                mProgress.dismiss();
                                                Toast.makeText(getApplicationContext(), "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else {
                                        // Without a PDF name there is no size to record, so the
                                        // flow ends here.
                                        mProgress.dismiss();
                                        Intent intent2 = new Intent(InTestAddFreePaid.this, InTestTeacher.class);
                                        intent2.putExtra("institute", institute);
                                        intent2.putExtra("select", "Teacher");
                                        startActivity(intent2);
                                        finish();
                                    }
                                }


                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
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
