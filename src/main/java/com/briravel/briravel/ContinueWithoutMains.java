/*
 * Lists the public mains questions of one institute, with bottom navigation, log out and an
 * information page. The "institute" extra picks the logo under Current Affairs/Institutes/logos
 * and filters Current Affairs/P Mains by its institute field. It is also forwarded, with "select",
 * to the screens this one opens. Matching entries whose public field is "yes" become
 * CurrentItemsMains in currentItemsMainsList, which PublicCurrentMainsStackAdapter renders.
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

public class ContinueWithoutMains extends AppCompatActivity {

    /**
     * Logo node, mains question node, and the Current Affairs root used for the log-out token
     * removal.
     */
    private DatabaseReference mDatabaseMains, mDatabaseCurrentInst, mDatabaseCurrent;
    private FirebaseAuth mAuth;

    /**
     * institute comes from the "institute" extra and as from "select"; as is only passed along
     * unchanged.
     */
    private String institute, as;

    private CircleImageView instImage;
    private TextView instText;

    PublicCurrentMainsStackAdapter publicCurrentMainsStackAdapter;
    RecyclerView mainsPager;
    /**
     * Filled by the child listener and read by the adapter, so both must share this instance.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();

    /**
     * Tag stored in every CurrentItemsMains. Inside the click runnables, a local Intent with the
     * same name hides this field.
     */
    private String intent = "publicMainsIn";

    /**
     * Delay in milliseconds before each bottom-bar navigation starts its target.
     */
    private static final int WELCOME_TIMEGO = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continue_without_mains);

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

        Bundle extras = getIntent().getExtras();

        // institute must arrive as an extra, because the code below uses it both as a database
        // path segment and as a query value.
        if (extras != null) {
            institute = (String) extras.get("institute");
            as = (String) extras.get("select");

        }

        mDatabaseCurrentInst.child(institute).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String image = dataSnapshot.getValue(String.class);

                // Tries the disk cache first and falls back to the network on error. resize(500,
                // 500) with onlyScaleDown shrinks large logos but never enlarges small ones, and
                // centerInside keeps the aspect ratio.
                Picasso.with(getApplicationContext()).load(image).centerInside().resize(500, 500).onlyScaleDown().networkPolicy(NetworkPolicy.OFFLINE).into(instImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                        Picasso.with(getApplicationContext()).load(image).centerInside().resize(500, 500).onlyScaleDown().into(instImage);

                    }
                });

                // The name shown comes from the extra, not from the snapshot, and is set again on
                // every change.
                instText.setText(institute);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The server-side query keeps only entries whose institute field equals this institute.
        // The public check below filters further on the device.
        mDatabaseMains.orderByChild("institute").equalTo(institute).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Map<String, Object> mapTemp = (Map<String, Object>) dataSnapshot.getValue();

                // Each matching entry is expected to carry a "public" value, and only exactly
                // "yes" is listed. Other entries are skipped, but the adapter is still refreshed.
                if (mapTemp.get("public").equals("yes")) {
                    String oid = dataSnapshot.getKey();
                    // The entry key becomes oid, and ques, category and date are read from the
                    // map. The intent tag and as travel with each item.
                    currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(), oid, mapTemp.get("ques"), mapTemp.get("category"), mapTemp.get("date"), institute, intent, as));
                }

                publicCurrentMainsStackAdapter.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Only redraws: items keep the values they had when added, and removals and moves
                // are ignored.
                publicCurrentMainsStackAdapter.notifyDataSetChanged();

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

        // The adapter is assigned after the listeners attach; their callbacks run later on the
        // main thread, once it exists.
        mainsPager.setLayoutManager(new LinearLayoutManager(this));
        publicCurrentMainsStackAdapter = new PublicCurrentMainsStackAdapter(this, currentItemsMainsList);
        mainsPager.setAdapter(publicCurrentMainsStackAdapter);

        // current
        bottomcurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each bottom button waits WELCOME_TIMEGO ms, then starts its target with a fade
                // transition, forwarding institute and select.
                Handler handTemp = new Handler();
                handTemp.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(ContinueWithoutMains.this, CurrentAffairsFeed.class);
                        intent.putExtra("institute", institute);
                        intent.putExtra("select", as);
                        // Of the three bottom buttons, only the feed target also receives "logged"
                        // set to "no".
                        intent.putExtra("logged", "no");
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, WELCOME_TIMEGO);

            }
        });

        //Mains: selected activity
        bottommains.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Handler handTemp = new Handler();
                handTemp.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Starts a fresh copy of this screen with the same extras, then finish()
                        // drops the current instance so only the new one remains.
                        Intent intent = new Intent(ContinueWithoutMains.this, ContinueWithoutMains.class);
                        intent.putExtra("institute", institute);
                        intent.putExtra("select", as);
                        startActivity(intent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });

        // test
        bottomtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Handler handTemp = new Handler();
                handTemp.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // No finish() follows, so this screen stays on the back stack beneath the
                        // test screen.
                        Intent intent = new Intent(ContinueWithoutMains.this, ContinueWithoutTest.class);
                        intent.putExtra("institute", institute);
                        intent.putExtra("select", as);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, WELCOME_TIMEGO);


            }
        });

        // log out
        instlogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirmation dialog, themed with MyDialogTheme; Cancel only dismisses it.
                new AlertDialog.Builder(ContinueWithoutMains.this, R.style.MyDialogTheme).setTitle("Log Out")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletes this user's entry under Current
                                // Affairs/Institutes/tokens/<institute>/<uid>. removeValue is
                                // asynchronous and not awaited before opening the login screen
                                // with loggedOut set to true and finishing.
                                mDatabaseCurrent.child("Institutes").child("tokens").child(institute).child(mAuth.getCurrentUser().getUid()).removeValue();
                                Intent intent = new Intent(ContinueWithoutMains.this, CurrentAffairsLogin.class);
                                intent.putExtra("loggedOut", true);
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
                        .create().show();

            }
        });

        //information
        instinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The information screen receives only institute, not select.
                Intent intent = new Intent(ContinueWithoutMains.this, CurrentAffairsInformation.class);
                intent.putExtra("institute", institute);
                startActivity(intent);

            }
        });

    }


}
