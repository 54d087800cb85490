/*
 * Shows a teacher the practice tests of one institute and links to the other teacher screens.
 * onCreate reads the institute and select extras. It uses them to load the institute's logo, to
 * list the tests under Current Affairs/P Test whose institute field matches, and as extras for
 * each screen it opens. Each test that arrives becomes a CurrentItemsMains row in a list the
 * RecyclerView adapter shares, so the listener only appends and notifies. The three bottom buttons
 * wait 100 ms on a Handler before they switch screens. Log out removes this user's token for the
 * institute, then returns to the login screen.
 */
package com.briravel.briravel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InTestTeacher extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseTest;
    private DatabaseReference mDatabaseCurrentInst;
    private DatabaseReference mDatabaseCurrent;
    /**
     * Backing list shared by reference with currentStackAdapterMains, so items appended by the
     * child listener show up once notifyDataSetChanged is called.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    /**
     * Fixed tag passed into every CurrentItemsMains built here, marking the rows as created from
     * the teacher screen.
     */
    private String intent = "teacher";
    CurrentStackAdapterMains currentStackAdapterMains;
    private String select;
    private String institute;
    RecyclerView testPagerT;

    private CircleImageView instImage;
    private TextView instText;

    /**
     * Delay in milliseconds that each bottom navigation button waits before starting its next
     * screen.
     */
    private static final int WELCOME_TIMEGO = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_teacher);
        // keepSynced keeps a local copy of each of these three paths up to date, so reads and
        // listeners can be answered from cache when offline.
        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        mDatabaseTest.keepSynced(true);
        mDatabaseCurrentInst = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("Institutes").child("logos");
        mDatabaseCurrentInst.keepSynced(true);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        instImage = (CircleImageView) findViewById(R.id.instImage);
        instText = (TextView) findViewById(R.id.instText);
        final ImageButton bottomcurrent = (ImageButton) findViewById(R.id.bottomcurrent);
        ImageButton bottommains = (ImageButton) findViewById(R.id.bottommains);
        ImageButton bottomtest = (ImageButton) findViewById(R.id.bottomtest);

        testPagerT = (RecyclerView) findViewById(R.id.testPagerT);
        testPagerT.setHasFixedSize(true);

        ImageButton logout = (ImageButton) findViewById(R.id.instlogOut);
        ImageButton instinfo = (ImageButton) findViewById(R.id.instinfo);
        CircleImageView instdownload = (CircleImageView) findViewById(R.id.instdownload);
        CircleImageView addCurrentTest = (CircleImageView) findViewById(R.id.addCurrentTest);

        // Both extras come from the launching screen; institute is then used as a database key and
        // passed on to every screen opened from here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
            select = (String) extras.get("select");
        }

        // addValueEventListener fires once with the current logo value and again on every later
        // change, so the image and label reload each time the stored URL changes.
        mDatabaseCurrentInst.child(institute).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String image = dataSnapshot.getValue(String.class);

                // Try the cached logo first, fall back to loading it from the network
                Picasso.with(getApplicationContext()).load(image).centerInside().resize(500, 500).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE).into(instImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // The retry leaves out the OFFLINE policy, so Picasso may fetch the image
                        // over the network; resize with onlyScaleDown shrinks large images to fit
                        // 500x500 but leaves smaller ones as they are.
                        Picasso.with(getApplicationContext()).load(image).centerInside().resize(500, 500).onlyScaleDown().into(instImage);
                    }
                });

                // The label shows the institute key itself, not a value read from the database.
                instText.setText(institute);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The query matches tests whose institute child equals this institute. onChildAdded runs
        // once for each existing match, then once for each match added later.
        mDatabaseTest.orderByChild("institute").equalTo(institute).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The test is read as a raw Map, so name, category and date reach
                // CurrentItemsMains as untyped Objects.
                Map newTest = (Map) dataSnapshot.getValue();
                // The push key of the test node, passed on so each row can address this test under
                // P Test.
                String feedkey = dataSnapshot.getKey();
                // The institute, the teacher tag and select are copied into every row, so a row's
                // later actions carry the same context as this screen.
                currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(), feedkey, newTest.get("name"), newTest.get("category"), newTest.get("date"), institute, intent, select));
                // Firebase delivers these callbacks on the main thread after onCreate returns, so
                // the adapter created below already exists when this runs.
                currentStackAdapterMains.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Only redraws the list; the CurrentItemsMains already stored for the changed test
                // is not replaced.
                currentStackAdapterMains.notifyDataSetChanged();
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

        // The adapter is attached after the listener is registered, but both use the same
        // currentItemsMainsList.
        testPagerT.setLayoutManager(new LinearLayoutManager(this));
        currentStackAdapterMains = new CurrentStackAdapterMains(this, currentItemsMainsList);
        testPagerT.setAdapter(currentStackAdapterMains);

        bottomcurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation runs WELCOME_TIMEGO (100 ms) after the tap rather than at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent cAff = new Intent(InTestTeacher.this, CurrentAffairsFeed.class);
                        cAff.putExtra("institute", institute);
                        cAff.putExtra("select", select);
                        // Tells the feed screen that the user is signed in.
                        cAff.putExtra("logged", "yes");
                        // With CLEAR_TOP, an existing feed screen in the task is brought forward
                        // and the screens above it are closed; finish() then removes this one as
                        // well.
                        cAff.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(cAff);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });

        bottommains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // This screen is not finished here, so Back from the mains screen returns
                        // to it.
                        Intent mains = new Intent(InTestTeacher.this, CurrentAffairsMainsTeacher.class);
                        mains.putExtra("institute", institute);
                        mains.putExtra("select", InTestTeacher.this.select);
                        startActivity(mains);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, WELCOME_TIMEGO);


            }
        });

        bottomtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Starts a fresh copy of this same screen and finishes the current one,
                        // which rebuilds the list and listeners.
                        Intent test = new Intent(InTestTeacher.this, InTestTeacher.class);
                        test.putExtra("institute", institute);
                        test.putExtra("select", InTestTeacher.this.select);
                        startActivity(test);
                        test.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();

                    }
                }, WELCOME_TIMEGO);

            }
        });

        addCurrentTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the screen for adding a test, with only the institute as an extra; tests
                // added there reach this list through the child listener.
                Intent newTest = new Intent(InTestTeacher.this, CurrentAffairsOptions.class);
                newTest.putExtra("institute", institute);
                startActivity(newTest);
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(InTestTeacher.this, R.style.MyDialogTheme)
                        .setTitle("Log Out")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletes the node Institutes/T tokens/<institute>/<uid> for the
                                // signed-in user, so mAuth must still hold a current user when
                                // this button is used.
                                mDatabaseCurrent.child("Institutes").child("T tokens").child(institute).child(mAuth.getCurrentUser().getUid()).removeValue();
                                Intent logout = new Intent(InTestTeacher.this, CurrentAffairsLogin.class);
                                // The loggedOut flag and CLEAR_TOP bring up the login screen and
                                // close the screens above it in the task.
                                logout.putExtra("loggedOut", true);
                                logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(logout);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        instinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The information screen receives only the institute.
                Intent info = new Intent(InTestTeacher.this, CurrentAffairsInformation.class);
                info.putExtra("institute", institute);
                startActivity(info);
            }
        });

        instdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The downloads screen receives both the institute and select.
                Intent download = new Intent(InTestTeacher.this, CurrentAffairsDownloads.class);
                download.putExtra("institute", institute);
                download.putExtra("select", select);
                startActivity(download);
            }
        });

    }
}
