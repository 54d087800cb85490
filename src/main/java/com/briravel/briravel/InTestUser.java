/*
 * Shows one institute's logo and name together with a list of that institute's tests, and links to
 * the other screens for the same institute. onCreate reads the institute and select extras,
 * attaches two database listeners and builds the list adapter they update. The first listener
 * loads the logo, and the second appends one list item per matching test. Every navigation target
 * receives the institute, and most also receive select. onDestroy calls removeAll on the shared
 * listeners holder that both listeners were handed to.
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
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InTestUser extends AppCompatActivity {

    //FIRST INITIALISATION
    private DatabaseReference mDatabaseCurrent;
    /**
     * Root of all tests; the list below is filtered from it by each test's institute field.
     */
    private DatabaseReference mDatabaseTest;
    /**
     * Each child under logos is keyed by institute and holds a single image URL string.
     */
    private DatabaseReference mDatabaseCurrentInst;
    private FirebaseAuth mAuth;

    private CircleImageView instImage;
    private TextView instText;

    /**
     * institute and select arrive with the launching intent and are forwarded unchanged to the
     * screens opened from here.
     */
    private String institute;
    private String select;
    /**
     * Stays "test" and is stored in every list item, so the adapter receives the same mode value
     * for each test.
     */
    private String mode = "test";

    RecyclerView testPager;
    CurrentStackAdapterMains currentStackAdapterMains;
    /**
     * Backs the adapter; it is only appended to, by onChildAdded.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    /**
     * Delay in milliseconds before each bottom-row navigation runs.
     */
    private static final int WELCOME_TIMEGO = 100;
    /**
     * Holds the query and listener pairs added in onCreate, so that onDestroy can clear them all
     * with one removeAll call.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_test_user);

        //SECOND INITIALISATION
        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        // keepSynced(true) keeps the local cache of this path up to date even while no listener is
        // attached, so later reads can be served offline.
        mDatabaseTest.keepSynced(true);
        mDatabaseCurrentInst = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("Institutes").child("logos");
        mDatabaseCurrentInst.keepSynced(true);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        //IMAGE & TEXTS
        instImage = findViewById(R.id.instImage);
        instText = findViewById(R.id.instText);

        //BOTTOM ROW
        ImageButton bottomcurrent = findViewById(R.id.bottomcurrent);
        ImageButton bottommains = findViewById(R.id.bottommains);
        ImageButton bottomtest = findViewById(R.id.bottomtest);

        //TEST PAGER
        testPager = findViewById(R.id.testPager);
        testPager.setHasFixedSize(true);

        //LOGOUT
        ImageButton instlogOut = findViewById(R.id.instlogOut);

        //INFORMATION
        ImageButton instinfo = findViewById(R.id.instinfo);

        //DOWNLOADS
        final CircleImageView instdown = findViewById(R.id.instdownload);

        //BUNDLE
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // institute is used as a database path segment and a query value below, so the
            // launching intent needs to supply it.
            institute = (String) extras.get("institute");
            select = (String) extras.get("select");
        }

        //IMAGE & TEXTS FROM FIREBASE
        listeners.add(mDatabaseCurrentInst.child(institute), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value at logos/<institute> is read as the URL of the logo image.
                final String image = dataSnapshot.getValue(String.class);
                // NetworkPolicy.OFFLINE makes Picasso try only its cache first; resize with
                // centerInside and onlyScaleDown fits large images inside 500x500 without
                // enlarging small ones.
                Picasso.with(getApplicationContext()).load(image).centerInside().resize(500,500).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE).into(instImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // The cache missed, so the same image is loaded again with no policy,
                        // which allows a network fetch.
                        Picasso.with(getApplicationContext()).load(image).centerInside().resize(500,500).onlyScaleDown().into(instImage);
                    }
                });
                // The heading shows the institute key itself, because no separate display name is
                // read.
                instText.setText(institute);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //TESTS OF THIS INSTITUTE
        listeners.add(mDatabaseTest.orderByChild("institute").equalTo(institute), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The unchecked cast expects every field of a test to be a string; name, category
                // and date are read from it.
                Map<String, String> newTest = (Map) dataSnapshot.getValue();
                String feedKey = dataSnapshot.getKey();
                // The item keeps the test's key, so the adapter can tell which test each row
                // belongs to.
                currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(), feedKey, newTest.get("name"), newTest.get("category"), newTest.get("date"),institute,mode,select));
                currentStackAdapterMains.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Redraws the list; the list itself still holds the values read in onChildAdded.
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
        //ADAPTER FOR RECYCLER VIEW
        testPager.setLayoutManager(new LinearLayoutManager(this));
        // The listener callbacks above call currentStackAdapterMains, so it has to be assigned
        // before their first event arrives.
        currentStackAdapterMains = new CurrentStackAdapterMains(this, currentItemsMainsList);
        testPager.setAdapter(currentStackAdapterMains);

        //BOTTOM CLICK: CURRENT
        bottomcurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is posted to run after WELCOME_TIMEGO, 100 ms, rather than
                // immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent myIntent = new Intent(InTestUser.this, CurrentAffairsFeed.class);
                        myIntent.putExtra("institute", institute);
                        myIntent.putExtra("select",select);
                        // The logged extra is sent only to the feed screen.
                        myIntent.putExtra("logged", "yes");
                        startActivity(myIntent);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // This screen finishes, so Back from the feed does not come back to it.
                        finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });

        //BOTTOM CLICK: MAINS
        bottommains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent myIntent = new Intent(InTestUser.this, CurrentAffairsMains.class);
                        myIntent.putExtra("institute", institute);
                        myIntent.putExtra("select",select);
                        // This branch does not call finish, so this screen stays below the mains
                        // screen.
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                },WELCOME_TIMEGO);
            }
        });

        //BOTTOM CLICK: TEST
        bottomtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Starts a fresh copy of this screen and finishes the current one, which
                        // reloads the logo and the test list.
                        Intent myIntent = new Intent(InTestUser.this, InTestUser.class);
                        myIntent.putExtra("institute", institute);
                        myIntent.putExtra("select",select);
                        startActivity(myIntent);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                },WELCOME_TIMEGO);
            }
        });

        //LOG OUT INSTITUTE
        instlogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(InTestUser.this, R.style.MyDialogTheme)
                        .setTitle("Log Out")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes this user's entry under tokens/<institute>;
                                // getCurrentUser() must return a signed-in user here, because its
                                // uid names the entry.
                                mDatabaseCurrent.child("Institutes").child("tokens").child(institute).child(mAuth.getCurrentUser().getUid()).removeValue();
                                Intent myIntent = new Intent(InTestUser.this, CurrentAffairsLogin.class);
                                // loggedOut=true is passed to the login screen as an extra.
                                myIntent.putExtra("loggedOut", true);
                                startActivity(myIntent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        //INFORMATION CLICK
        instinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(InTestUser.this, CurrentAffairsInformation.class);
                myIntent.putExtra("institute", institute);
                startActivity(myIntent);
            }
        });

        //DOWNLOAD DOCUMENTS
        instdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(InTestUser.this, CurrentAffairsDownloads.class);
                myIntent.putExtra("institute", institute);
                myIntent.putExtra("select", select);
                startActivity(myIntent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pair that onCreate handed to listeners.
        listeners.removeAll();
    }
}
