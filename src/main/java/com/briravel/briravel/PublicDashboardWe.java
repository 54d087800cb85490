/*
 * Shows a list built from the children of "Current Affairs/InstPaid" for the institute named in
 * the "institute" extra, but only when that name is exactly "YR CLASSES". For any other name, no
 * layout manager or adapter is set and the list stays empty. Each child key becomes one
 * CurrentItemsMains tagged with the institute and is shown through PublicDashboardWeAdapter.
 * Tapping the weCashback text opens PublicDashboardWeUser with the same institute, and pulling
 * down relaunches this screen after about 3.5 s.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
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

public class PublicDashboardWe extends AppCompatActivity {

    private PullRefreshLayout swipeRefreshLayout;

    private FirebaseAuth mAuth;

    PublicDashboardWeAdapter publicDashboardWeAdapter;
    RecyclerView weAccountPager;

    private String institute;

    private List<CurrentItemsMains> currentItemsMainsList;
    private static final int WELCOME_TIME = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_dashboard_we);

        currentItemsMainsList = new ArrayList<>();

        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayoutCurrent);

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("InstPaid");
        mDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        final TextView textView = findViewById(R.id.weCashback);

        final ImageButton imageButton = (ImageButton) findViewById(R.id.backArrow);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // The caller must pass an "institute" extra, because the equals check below calls a
            // method on this value.
            institute = (String) extras.get("institute");
        }

        weAccountPager = findViewById(R.id.weAccountPager);
        weAccountPager.setHasFixedSize(true);

        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        // The same delayed relaunch as the user dashboard: 3000 ms, then WELCOME_TIME (500 ms),
        // then this screen's own intent with FLAG_ACTIVITY_CLEAR_TOP.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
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

        // The name must match exactly, case included; "yr classes", for example, skips the
        // listener, the layout manager and the adapter.
        if (institute.equals("YR CLASSES")) {
            // Listens on the whole InstPaid node rather than on one institute's child, so each key
            // directly under InstPaid becomes one item.
            mDatabase.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    String dataFeedKey = dataSnapshot.getKey();
                    currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(), dataFeedKey, null, null, null, institute, null, null));
                    publicDashboardWeAdapter.notifyDataSetChanged();

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    publicDashboardWeAdapter.notifyDataSetChanged();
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

            weAccountPager.setLayoutManager(new LinearLayoutManager(this));

            // The adapter is created after the listener is attached; the callbacks that notify it
            // assume it is set by the time they run.
            publicDashboardWeAdapter = new PublicDashboardWeAdapter(this, currentItemsMainsList);
            weAccountPager.setAdapter(publicDashboardWeAdapter);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the institute extra exactly as received, whatever its value, so the
                // next screen sees the same name this one was given.
                Intent intent = new Intent(PublicDashboardWe.this, PublicDashboardWeUser.class);
                intent.putExtra("institute", institute);
                startActivity(intent);
            }
        });
    }
}
