/*
 * Collects a poll question, up to four options, a category, an anonymity flag, a level-freeze flag
 * and a radius, and writes them as one new entry under the "Feed" node of the Firebase Realtime
 * Database. onCreate wires the views, starts a live read of "viewlimitpoll" from "Limits" into
 * viewvar, and routes the button to PollCreated. PollCreated reads the form, resolves the user's
 * location and writes it to their "Users" entry, then validates the fields. On success it writes
 * every field of the poll, clears the inputs and moves to Creating. The radius and the two flags
 * sit in fields that listeners fill before PollCreated reads them.
 */
package com.briravel.briravel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("ConstantConditions")
public class GeneratePoll extends AppCompatActivity {

    /**
     * The question and its four option inputs; the options must be filled in order, as checked in
     * PollCreated.
     */
    private TextInputEditText pollTitle, pollTitleOp1, pollTitleOp2, pollTitleOp3, pollTitleOp4;

    private Spinner postSpinnerpoll;

    private CheckBox cbAnonpoll, cbLevelpoll;

    private SeekBar radSeekpoll;
    private TextView seekTextpoll;

    private FirebaseAuth mAuth;

    private DatabaseReference mDatabasePoll, mDatabaseUsers, mDatabaseLimits;

    private ProgressDialog mProgress;

    private Button pollButton;

    private LocationManager locationManager;

    private ShowcaseView.Builder showcaseView7;

    private static final int SHOWCASE_START7 = 7;

    /**
     * Boxed coordinates, set on every PollCreated call that passes the permission check, either
     * from the last network fix or from the fixed fallback pair.
     */
    private Double lat, lon;

    /**
     * radvar is the radius stored with the poll and mirrors the seek bar, starting at 200 to match
     * the initial progress. viewvar holds the latest "viewlimitpoll" read from "Limits" and stays
     * 0.0 until the first snapshot arrives, so a poll posted before then stores 0.0.
     */
    private double radvar = 200, viewvar;
    private int limitrad = 200;
    /**
     * An empty string means the box was not ticked; PollCreated only ever sets these to "yes" and
     * never clears them, so a "yes" stays for the life of this activity.
     */
    private String anonCheck = "", levelCheck ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_poll);

        pollTitle = findViewById(R.id.pollTitle);
        pollTitleOp1 = findViewById(R.id.pollTitleOp1);
        pollTitleOp2 = findViewById(R.id.pollTitleOp2);
        pollTitleOp3 = findViewById(R.id.pollTitleOp3);
        pollTitleOp4 = findViewById(R.id.pollTitleOp4);

        postSpinnerpoll = findViewById(R.id.postSpinnerpoll);

        pollButton = findViewById(R.id.pollButton);

        radSeekpoll = findViewById(R.id.radSeekpoll);
        seekTextpoll = findViewById(R.id.seekTextpoll);

        cbAnonpoll = findViewById(R.id.cbAnonpoll);
        cbLevelpoll = findViewById(R.id.cbLevelpoll);

        ImageButton questionButton = findViewById(R.id.questionpoll);
        ImageButton question2Button = findViewById(R.id.question2poll);

        mProgress = new ProgressDialog(this);

        // Show Case

        mShowcaseView7();

        // Back Arrow

        ImageButton backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent questionInfo = new Intent(GeneratePoll.this, LevelFreezeInfo.class);
                startActivity(questionInfo);
            }
        });

        question2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent questionInfo2 = new Intent(GeneratePoll.this, RadiusInfo.class);
                startActivity(questionInfo2);
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mAuth = FirebaseAuth.getInstance();

        mDatabasePoll = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabaseLimits = FirebaseDatabase.getInstance().getReference().child("Limits");

        // keepSynced(true) makes the client keep these three nodes cached and current locally even
        // while no listener is attached to them.
        mDatabasePoll.keepSynced(true);
        mDatabaseUsers.keepSynced(true);
        mDatabaseLimits.keepSynced(true);

        ArrayAdapter<String> spinnerArray3 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.category));
        spinnerArray3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        postSpinnerpoll.setAdapter(spinnerArray3);

        pollTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pollTitle.setCursorVisible(true);
            }
        });

        // The bar runs from 0 to 200, shown as kilometres. Progress is set before the listener is
        // attached, so the listener does not fire for this initial value and radvar keeps its own
        // starting 200.
        radSeekpoll.setMax(200);
        radSeekpoll.setProgress(limitrad);
        seekTextpoll.setText(limitrad + " Km");

        radSeekpoll.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // limitrad drives the label and radvar is what gets stored; both take the same
                // progress value on every change.
                limitrad = progress;
                seekTextpoll.setText(limitrad + " Km");
                radvar = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // A persistent listener: each change under "Limits" overwrites viewvar, so the poll stores
        // whatever value was current at submit time.
        mDatabaseLimits.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                viewvar = dataSnapshot.child("viewlimitpoll").getValue(double.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        pollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PollCreated();
            }
        });

    }

    /**
     * Builds a one-off intro overlay. singleShot with SHOWCASE_START7 lets the library show it
     * only once for that id, and blockAllTouches stops touches from reaching the form behind it.
     * The event callbacks are empty.
     */
    private void mShowcaseView7() {
        showcaseView7 = new ShowcaseView.Builder(this)
                .withHoloShowcase()
                .setStyle(R.style.showCaseViewStyle3)
                .setContentTitle("Poll Level")
                .setContentText("\n" +
                        "Polls created by you will start from Level 1 by default and will be beamed to a particular area around you."
                )
                .blockAllTouches()
                .singleShot(SHOWCASE_START7)
                .setShowcaseEventListener(new OnShowcaseEventListener() {
                    @Override
                    public void onShowcaseViewHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewShow(ShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

                    }
                });
        showcaseView7.build();
    }


    private void PollCreated() {
        // The dialog is modal and cannot be cancelled by the user; every exit path below dismisses
        // it.
        mProgress.setMessage("Please wait...");
        mProgress.show();
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);


        String pollValue = pollTitle.getText().toString().trim();

        String op1 = pollTitleOp1.getText().toString().trim();
        String op2 = pollTitleOp2.getText().toString().trim();
        String op3 = pollTitleOp3.getText().toString().trim();
        String op4 = pollTitleOp4.getText().toString().trim();

        Spinner spinner = findViewById(R.id.postSpinnerpoll);
        String spinText = spinner.getSelectedItem().toString().trim();

        // Builds a descending key: the 17-digit millisecond stamp is subtracted from seventeen
        // nines, so a later moment gives a smaller key. For two submissions one millisecond apart,
        // the later key is exactly one less.
        String currentTimeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        BigInteger time = new BigInteger(currentTimeStamp);
        String pollKey = "" + new BigInteger("99999999999999999").subtract(time);

        if (cbAnonpoll.isChecked()) {
            anonCheck = "yes";
        }


        if (cbLevelpoll.isChecked()) {
            levelCheck = "yes";
        }


        // If neither fine nor coarse location permission is granted, the method quits silently
        // after dismissing the dialog; no poll is written and no message is shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mProgress.dismiss();
            return;
        }
        // Uses only the cached network-provider fix without requesting a new one; this is null
        // when nothing is cached, which leads to the fallback branch.
        Location currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (currentLocation != null) {
            lat = currentLocation.getLatitude();
            lon = currentLocation.getLongitude();

            // The user's "Users/<uid>/Location" is written before validation, so it is updated
            // even when the poll is then refused.
            DatabaseReference currUser = mDatabaseUsers.child(mAuth.getCurrentUser().getUid());
            currUser.child("Location").child("lat").setValue(lat);
            currUser.child("Location").child("lon").setValue(lon);

        } else {
            // CHANDIGARH DEFAULT LAT LON

            lat = 30.7333;
            lon = 76.7794;

            DatabaseReference currUser = mDatabaseUsers.child(mAuth.getCurrentUser().getUid());
            currUser.child("Location").child("lat").setValue(lat);
            currUser.child("Location").child("lon").setValue(lon);

        }

        String currentDate = new SimpleDateFormat("MMM dd, yyyy").format(new Date());


        // Accepts a non-empty question whose options are filled in order: 1-2, 1-3 or 1-4. For
        // example, options 1, 2 and 4 with 3 empty match none of the three groups and the toast
        // appears; option 1 alone also fails.
        if (!TextUtils.isEmpty(pollValue) && ((!TextUtils.isEmpty(op1) && !TextUtils.isEmpty(op2) && TextUtils.isEmpty(op3) && TextUtils.isEmpty(op4)) || (!TextUtils.isEmpty(op1) && !TextUtils.isEmpty(op2) && !TextUtils.isEmpty(op3) && TextUtils.isEmpty(op4)) || (!TextUtils.isEmpty(op1) && !TextUtils.isEmpty(op2) && !TextUtils.isEmpty(op3) && !TextUtils.isEmpty(op4)))) {

            // Each field is written by its own setValue call and none is awaited, so the entry is
            // built child by child.
            DatabaseReference newPoll = mDatabasePoll.child(pollKey);

            newPoll.child("poll").setValue("");
            newPoll.child("opinion").setValue(pollValue);

            newPoll.child("op1").setValue(op1);
            newPoll.child("op2").setValue(op2);
            // Unused options are stored as empty strings, so readers always find all four
            // children.
            newPoll.child("op3").setValue(op3);
            newPoll.child("op4").setValue(op4);

            newPoll.child("category").setValue(spinText);
            // A new poll always starts at level 1, and its creator is marked as having viewed it.
            newPoll.child("level").setValue(1);

            newPoll.child("anon").setValue(anonCheck);

            newPoll.child("uid").setValue(mAuth.getCurrentUser().getUid());
            newPoll.child("radvar").setValue(radvar);
            newPoll.child("date").setValue(currentDate);

            newPoll.child("lat").setValue(lat);
            newPoll.child("lon").setValue(lon);
            newPoll.child("Views").child(mAuth.getCurrentUser().getUid()).setValue(true);


            // approve joins a "no_" prefix to the category; a category named X gives "no_X".
            newPoll.child("approve").setValue("no_" + spinText);
            newPoll.child("a").setValue("no");

            newPoll.child("freeze").setValue(levelCheck);

            newPoll.child("viewvar").setValue(viewvar);

            pollTitle.setText("");
            pollTitleOp1.setText("");
            pollTitleOp2.setText("");
            pollTitleOp3.setText("");
            pollTitleOp4.setText("");

            mProgress.dismiss();

            // CLEAR_TOP brings an existing Creating instance forward and drops the activities
            // above it in the task; finish removes this screen too.
            Intent feedIntent = new Intent(GeneratePoll.this, Creating.class);
            feedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(feedIntent);
            finish();

        } else {
            mProgress.dismiss();
            displayToast("Required field(s) empty!");
        }
    }

    private void displayToast(String toastMessage) {
        Toast mToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
        mToast.show();
    }

}
