/*
 * Teacher screen listing the mains questions posted by one institute, named by the "institute"
 * intent extra. onCreate shows that institute's logo and name, then subscribes to the "P Mains"
 * children whose "institute" field equals the name. Each child becomes a CurrentItemsMains in a
 * list the adapter shares, so a listener only has to change the list and notify the adapter. The
 * bottom bar and header buttons open other screens and pass "institute" (and usually "select")
 * along. Listeners go through DatabaseListeners so onDestroy can detach them all at once.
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

public class CurrentAffairsMainsTeacher extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private String institute;
    private String select;
    private TextView instText;
    private DatabaseReference mDatabaseMains;
    private DatabaseReference mDatabaseCurrentInst;
    private DatabaseReference mDatabaseCurrent;
    CurrentStackAdapterTeacher currentStackAdapterTeacher;
    private CircleImageView instImage;
    /**
     * Delay in milliseconds that each bottom-bar button waits before navigating, since postDelayed
     * takes milliseconds: 100 means a tenth of a second.
     */
    private static final int WELCOME_TIMEGO=100;
    /**
     * The adapter gets this same list, not a copy, so items added or replaced by the child
     * listener show after notifyDataSetChanged. Items keep the order in which child events arrive.
     */
    private List<CurrentItemsMains> currentItemsMainsListT=new ArrayList<>();
    RecyclerView teacherView;
    /**
     * Keeps every listener registered in onCreate so that onDestroy can remove them together.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affairs_mains_teacher);


        mDatabaseMains= FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Mains");
        // keepSynced(true) keeps this path mirrored in Firebase's local cache, so reads can be
        // answered from the cache when offline.
        mDatabaseMains.keepSynced(true);

        mDatabaseCurrentInst= FirebaseDatabase.getInstance().getReference().child("Current Affairs")
                .child("Institutes").child("logos");
        mDatabaseCurrentInst.keepSynced(true);

        mDatabaseCurrent= FirebaseDatabase.getInstance().getReference().child("Current Affairs");
        mDatabaseCurrent.keepSynced(true);

        mAuth=FirebaseAuth.getInstance();

        instImage=findViewById(R.id.instImage);
        instText=findViewById(R.id.instText);

        ImageButton bottomCurrent=findViewById(R.id.bottomcurrent);
        ImageButton bottomMains=findViewById(R.id.bottommains);
        ImageButton bottomTest=findViewById(R.id.bottomtest);
        CircleImageView addCurrentMains=findViewById(R.id.addCurrentmains);
        ImageButton logOut=findViewById(R.id.instlogOut);
        ImageButton instInfo=findViewById(R.id.instinfo);
        CircleImageView instDownload=findViewById(R.id.instdownload);

        teacherView=findViewById(R.id.teacherView);
        teacherView.setHasFixedSize(true);

        // Without extras, institute and select stay null and later lookups by institute cannot
        // run.
        Bundle extras=getIntent().getExtras();
        if(extras!=null)
        {
            institute= (String) extras.get("institute");
            select =(String)extras.get("select");
        }

        // child() needs a non-null path, so the "institute" extra must be present. The value is
        // read as the logo image string. This listener runs again on every change until the
        // screen is destroyed.
        listeners.add(mDatabaseCurrentInst.child(institute), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String image=dataSnapshot.getValue(String.class);

                // The first load is cache only (NetworkPolicy.OFFLINE). Only if that fails does
                // onError load the same URL again with the network allowed. centerInside with
                // resize(500,500) fits the image inside a 500 by 500 box: a 1000x600 image becomes
                // 500x300. onlyScaleDown leaves a 300x200 image at its own size.
                Picasso.with(getApplicationContext()).load(image).centerInside()
                        .resize(500,500).onlyScaleDown()
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(instImage, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Picasso.with(getApplicationContext()).load(image).centerInside()
                                        .resize(500,500).onlyScaleDown()
                                        .into(instImage);
                            }
                        });

                // The name comes from the extra, not the snapshot, but it is set again on each
                // logo change.
                instText.setText(institute);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Only children whose "institute" value equals this name match. onChildAdded fires once
        // for each existing match, then again for each new one.
        listeners.add(mDatabaseMains.orderByChild("institute").equalTo(institute), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The raw Map returns Objects, which are passed unchanged to the constructor. The
                // key is kept so onChildChanged can find this entry again through getFeedKey.
                final Map currentItem=(Map)dataSnapshot.getValue();
                final String key=dataSnapshot.getKey();
                currentItemsMainsListT.add(new CurrentItemsMains(getApplicationContext(),key,currentItem.get("ques"),
                        currentItem.get("category"),currentItem.get("date"),institute,null,select));
                currentStackAdapterTeacher.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // The entry with the changed child's key is built again from its new values.
                final Map currentItem=(Map)dataSnapshot.getValue();
                final String key=dataSnapshot.getKey();
                // Linear scan over the whole list; every entry whose key matches is replaced. If
                // none matches, the list stays as it was, but the adapter is still notified.
                for(int i=0;i<currentItemsMainsListT.size();i++)
                {
                    if(currentItemsMainsListT.get(i).getFeedKey().equals(key))
                    {
                        currentItemsMainsListT.set(i,new CurrentItemsMains(getApplicationContext(),key,currentItem.get("ques"),
                                currentItem.get("category"),currentItem.get("date"),institute,null,select));
                    }
                }
                currentStackAdapterTeacher.notifyDataSetChanged();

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
        // Firebase delivers listener callbacks later on the main thread, after this method
        // returns, so the adapter below already exists when the callbacks above call
        // notifyDataSetChanged.
        teacherView.setLayoutManager(new LinearLayoutManager(this));
        currentStackAdapterTeacher =new CurrentStackAdapterTeacher(this,currentItemsMainsListT);
        teacherView.setAdapter(currentStackAdapterTeacher);

        addCurrentMains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the options screen for adding content, passing only "institute".
                Intent intent=new Intent(CurrentAffairsMainsTeacher.this,CurrentAffairsOptions.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });

        bottomCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // new Handler() here binds to the main thread's looper, so the Runnable runs on
                // the UI thread after WELCOME_TIMEGO ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent=new Intent(CurrentAffairsMainsTeacher.this,CurrentAffairsFeed.class);
                        intent.putExtra("institute",institute);
                        intent.putExtra("select",select);
                        // Only the feed screen gets "logged" set to "yes". CLEAR_TOP together with
                        // finish() keeps this screen off the back stack.
                        intent.putExtra("logged","yes");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                },WELCOME_TIMEGO);
            }
        });

        bottomMains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Starts this same activity again with the same extras and finishes the
                        // current one, so the list and all listeners are built from scratch.
                        Intent intent=new Intent(CurrentAffairsMainsTeacher.this,CurrentAffairsMainsTeacher.class);
                        intent.putExtra("institute",institute);
                        intent.putExtra("select",select);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                },WELCOME_TIMEGO);
            }
        });

        bottomTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other two bottom buttons, this neither clears the top nor
                        // finishes, so this screen stays on the back stack under the test screen.
                        Intent intent=new Intent(CurrentAffairsMainsTeacher.this,InTestTeacher.class);
                        intent.putExtra("institute",institute);
                        intent.putExtra("select",select);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                },WELCOME_TIMEGO);
            }
        });

        logOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(CurrentAffairsMainsTeacher.this, R.style.MyDialogTheme)
                        .setTitle("Log Out")
                        .setMessage("Are you sure?")
                        .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Removes this teacher's entry under "T tokens"/institute/uid,
                                // using the signed-in user's uid. The write is not awaited;
                                // navigation to the login screen follows at once.
                                mDatabaseCurrent.child("Institutes").child("T tokens").child(institute)
                                        .child(mAuth.getCurrentUser().getUid()).removeValue();
                                Intent intent=new Intent(CurrentAffairsMainsTeacher.this,CurrentAffairsLogin.class);
                                // Tells the login screen, through a boolean extra, that it was
                                // reached by logging out.
                                intent.putExtra("loggedOut",true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        instInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CurrentAffairsMainsTeacher.this,CurrentAffairsInformation.class);
                intent.putExtra("institute",institute);
                startActivity(intent);
            }
        });

        instDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downloads screen gets both "institute" and "select", while the info screen
                // above gets only "institute".
                Intent intent=new Intent(CurrentAffairsMainsTeacher.this,CurrentAffairsDownloads.class);
                intent.putExtra("institute",institute);
                intent.putExtra("select",select);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listeners stops later database events from touching this screen's list and
        // views after it is gone.
        listeners.removeAll();
    }
}
