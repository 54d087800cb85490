/*
 * Lists the signed-in user's entries from "Current Affairs/UsersPaid/<uid>/Test" through
 * PublicInTestStackAdapter. A popup leads to the public feed, the login screen or a fresh copy of
 * this dashboard. A child listener registered through listeners appends one CurrentItemsMains per
 * child key, tagged with the value "Dashboard", and notifies the adapter; removeAll in onDestroy
 * pairs with that registration. Pulling down waits 3000 ms, then 500 ms more, and then relaunches
 * this screen from its own intent. Back goes to the home screen instead of to a previous screen.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class PublicDashboardUser extends AppCompatActivity {

    private PullRefreshLayout swipeRefreshLayout;

    private FirebaseAuth mAuth;

    PublicInTestStackAdapter publicInTestStackAdapter;
    RecyclerView currentPagerPublic;

    private List<CurrentItemsMains> currentItemsMainsList;
    private final DatabaseListeners listeners = new DatabaseListeners();
    private static final int WELCOME_TIME = 500;

    /**
     * Passed into every item built below; the local Intent variables named intent in the click
     * handlers shadow this field.
     */
    private String intent = "Dashboard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_dashboard_user);

        currentItemsMainsList = new ArrayList<>();

        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayoutCurrent);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("UsersPaid");
        mDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        final TextView textView = (TextView) findViewById(R.id.appTextProf);
        final ImageButton imageButtonPPD = (ImageButton) findViewById(R.id.changePPD);

        // Loads the title font from the app's assets; the file must exist under fonts/ or
        // createFromAsset throws.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/engagement.ttf"));

        final ImageView fakeImage = (ImageView) findViewById(R.id.fakeImage);

        // popupLayout wraps the three choices below. The title and imageButtonPPD show it,
        // fakeImage hides it, and each choice hides it before navigating.
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.popupLayout);
        final RelativeLayout relPublic = (RelativeLayout) findViewById(R.id.popupPublic);
        final RelativeLayout relPrivate = (RelativeLayout) findViewById(R.id.popupPrivate);
        final RelativeLayout relDash = (RelativeLayout) findViewById(R.id.popupDashboard);
        
        currentPagerPublic = findViewById(R.id.currentPagerPublic);
        currentPagerPublic.setHasFixedSize(true);

        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Two delays run back to back: 3000 ms on the view, then WELCOME_TIME (500 ms) on
                // a new main-thread Handler. The relaunch therefore happens about 3.5 s after the
                // pull.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reuses the intent that started this screen, so any extras it
                                // carried go to the new launch as well.
                                Intent intent = getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }, WELCOME_TIME);
                    }
                }, 3000);
            }
        });

        // getCurrentUser must return a user here, so a user has to be signed in before this screen
        // starts; the uid picks which user's Test node is read.
        listeners.add(mDatabase.child(mAuth.getCurrentUser().getUid()).child("Test"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Only the child key is stored; the other fields of the item are null, apart from
                // the intent tag.
                String dataFeedKey = dataSnapshot.getKey();
                currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(),dataFeedKey, null, null, null, null, intent, null));
                publicInTestStackAdapter.notifyDataSetChanged();

            }

            // A changed child does not alter the list; the listener only asks the adapter to
            // redraw the existing items.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                publicInTestStackAdapter.notifyDataSetChanged();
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

        currentPagerPublic.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is created after the listener is attached; the callbacks that notify it
        // assume it is set by the time they run.
        publicInTestStackAdapter = new PublicInTestStackAdapter(this, currentItemsMainsList);
        currentPagerPublic.setAdapter(publicInTestStackAdapter);

        imageButtonPPD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });

        fakeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.GONE);
            }
        });

        relPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.GONE);

                Intent intent = new Intent(PublicDashboardUser.this, PublicCurrentAffairsFeed.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        relPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.GONE);

                Intent intent = new Intent(PublicDashboardUser.this, CurrentAffairsLogin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });        
        
        // Starts a new copy of this screen and finishes the current one, so the new onCreate
        // builds the list from an empty start.
        relDash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.GONE);

                Intent intent = new Intent(PublicDashboardUser.this, PublicDashboardUser.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Launches the home screen in a new task and skips the default Back handling, so pressing
        // Back here neither closes this screen nor returns to an earlier one.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the listeners.add call in onCreate; without it the Test listener would keep
        // updating the list of a destroyed screen.
        listeners.removeAll();
    }
}
