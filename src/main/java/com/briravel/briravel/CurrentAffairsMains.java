/*
 * Shows the mains questions for one institute as a vertical list, with the institute's logo and
 * name in a header and a bottom bar for switching screens. The institute and role (select) come
 * from the launching intent. The logo comes from Institutes/logos/<institute>, and the list from P
 * Mains entries whose institute child equals that institute. Each entry becomes a
 * CurrentItemsMains in a list shared with CurrentStackAdapterMains; the database callbacks edit
 * that list and then notify the adapter. Header buttons open the information or downloads screen,
 * or log out by removing the stored token and returning to the login with loggedOut set.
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

public class CurrentAffairsMains extends AppCompatActivity {

    /**
     * Shared with the adapter created in onCreate; the callbacks change it in place and then
     * notify the adapter, so it must stay the same list object.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    CurrentStackAdapterMains currentStackAdapterMains;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabaseCurrent, mDatabaseMains, mDatabaseCurrentInst;
    private String institute;
    private String as;
    private CircleImageView instImage;
    private TextView instText;
    /**
     * Passed unchanged to every CurrentItemsMains built here.
     */
    private String intent = "mains";
    /**
     * Delay in milliseconds, 100, before each bottom-bar navigation runs.
     */
    private static final int WELCOME_TIMEGO = 100;
    RecyclerView mainsPager;
    /**
     * Holds the logo and mains listeners; onDestroy calls removeAll on it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_mains);


        mDatabaseMains = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Mains");
        mDatabaseMains.keepSynced(true);
        mDatabaseCurrentInst = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("Institutes").child("logos");
        mDatabaseCurrentInst.keepSynced(true);
        mDatabaseCurrent = FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        mAuth = FirebaseAuth.getInstance();

        instImage = (CircleImageView) findViewById(R.id.instImage);
        instText = (TextView) findViewById(R.id.instText);
        ImageButton bottomcurrent = (ImageButton) findViewById(R.id.bottomcurrent);
        ImageButton bottommains = (ImageButton) findViewById(R.id.bottommains);
        ImageButton bottomtest = (ImageButton) findViewById(R.id.bottomtest);
        mainsPager = (RecyclerView) findViewById(R.id.mainsPager);
        mainsPager.setHasFixedSize(true);
        ImageButton instlogOut = (ImageButton) findViewById(R.id.instlogOut);
        ImageButton instinfo = (ImageButton) findViewById(R.id.instinfo);
        CircleImageView instdownload = (CircleImageView) findViewById(R.id.instdownload);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // institute keys both database reads below and is forwarded in every intent sent from
            // here; as is forwarded as the select extra.
            institute = (String) extras.get("institute");
            as = (String) extras.get("select");
        }

        listeners.add(mDatabaseCurrentInst.child(institute), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String image = dataSnapshot.getValue(String.class);

                // Cache-only first, with a network retry in onError. With centerInside and
                // resize(500, 500), the image fits within a 500x500 box while keeping its aspect
                // ratio, and onlyScaleDown means it is only ever shrunk: 1000x600 becomes 500x300,
                // while 300x200 is left as is.
                Picasso.with(getApplicationContext()).load(image).centerInside().resize(500, 500).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE).into(instImage, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                        Picasso.with(getApplicationContext()).load(image).centerInside().resize(500, 500).onlyScaleDown().into(instImage);
                    }
                });

                // The name comes from the intent, but it is only shown once the logo callback
                // fires.
                instText.setText(institute);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Filters P Mains to children whose institute field equals this institute. The adapter is
        // assigned further down, and these callbacks call notifyDataSetChanged on it, so they
        // depend on that assignment having happened before they first fire.
        listeners.add(mDatabaseMains.orderByChild("institute").equalTo(institute), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // The ques, category and date values are taken from the raw map and passed untyped
                // to the constructor.
                Map currentItem = (Map) dataSnapshot.getValue();
                String key = dataSnapshot.getKey();

                currentItemsMainsList.add(new CurrentItemsMains(CurrentAffairsMains.this.getApplicationContext(), key, currentItem.get("ques"), currentItem.get("category"), currentItem.get("date"), institute, intent, as));
                currentStackAdapterMains.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                Map currentItem = (Map) dataSnapshot.getValue();
                String key = dataSnapshot.getKey();

                // Linear scan by key that replaces every entry with a matching key, not just the
                // first.
                for (int i = 0; i < currentItemsMainsList.size(); i++) {
                    if (currentItemsMainsList.get(i).getFeedKey().equals(key)) {
                        currentItemsMainsList.set(i, new CurrentItemsMains(CurrentAffairsMains.this.getApplicationContext(), key, currentItem.get("ques"), currentItem.get("category"), currentItem.get("date"), institute, intent, as));
                    }
                }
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

        // The list scrolls vertically, one row per CurrentItemsMains.
        mainsPager.setLayoutManager(new LinearLayoutManager(this));
        currentStackAdapterMains = new CurrentStackAdapterMains(this, currentItemsMainsList);
        mainsPager.setAdapter(currentStackAdapterMains);

        bottomcurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The navigation is posted through a Handler created on the main thread and runs
                // WELCOME_TIMEGO milliseconds after the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(CurrentAffairsMains.this, CurrentAffairsFeed.class);
                        intent.putExtra("institute", institute);
                        intent.putExtra("select", as);
                        // logged is sent as "yes" here, whatever value the session stored.
                        intent.putExtra("logged", "yes");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        CurrentAffairsMains.this.finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });

        bottommains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Relaunches this same activity with the same institute and role, which
                        // rebuilds the list from new listeners, and finishes the current one.
                        Intent intent = new Intent(CurrentAffairsMains.this, CurrentAffairsMains.class);
                        intent.putExtra("institute", institute);
                        intent.putExtra("select", as);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        CurrentAffairsMains.this.finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });

        bottomtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other two buttons, this one does not finish the activity, so
                        // back returns here.
                        Intent intent = new Intent(CurrentAffairsMains.this, InTestUser.class);
                        intent.putExtra("institute", institute);
                        intent.putExtra("select", as);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, WELCOME_TIMEGO);
            }
        });

        instlogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(CurrentAffairsMains.this, R.style.MyDialogTheme)//alert dialog
                        .setTitle("Log Out")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Removes this auth user's entry under tokens/<institute> before
                                // leaving; the loggedOut extra makes CurrentAffairsLogin clear its
                                // saveLogin flag, so it shows the login form instead of forwarding
                                // to the splash.
                                mDatabaseCurrent.child("Institutes").child("tokens").child(institute).child(mAuth.getCurrentUser().getUid()).removeValue();

                                Intent intent = new Intent(CurrentAffairsMains.this, CurrentAffairsLogin.class);
                                intent.putExtra("loggedOut", true);
                                startActivity(intent);
                                CurrentAffairsMains.this.finish();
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

        instinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The information screen needs only the institute extra.
                Intent intent = new Intent(CurrentAffairsMains.this, CurrentAffairsInformation.class);
                intent.putExtra("institute", institute);
                startActivity(intent);
            }
        });

        instdownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Downloads receive the institute and role but not the logged value.
                Intent intent = new Intent(CurrentAffairsMains.this, CurrentAffairsDownloads.class);
                intent.putExtra("institute", institute);
                intent.putExtra("select", as);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the logo and mains listeners registered in onCreate be detached once the activity
        // is gone.
        listeners.removeAll();
    }
}
