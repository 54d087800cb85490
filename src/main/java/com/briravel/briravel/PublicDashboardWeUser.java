/*
 * Lists pending payment records for one institute, whose name arrives as an intent extra. Only for
 * "YR CLASSES" does it query the WePaid node for children whose status is "pending" and feed them
 * into PublicDashboardWeUserAdapter. Each added child becomes a CurrentItemsMains built from its
 * key and its uid, feedkey and status fields. Pull-to-refresh and the adapter's actions reload the
 * screen by restarting this activity rather than refreshing the list in place.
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
import java.util.Map;

public class PublicDashboardWeUser extends AppCompatActivity {

    /**
     * Extra delay in milliseconds, applied after the pull-to-refresh wait and before the restart.
     */
    private static final int WELCOME_TIME = 500;

    RecyclerView weAccountPager;
    private PullRefreshLayout swipeRefreshLayout;
    private FirebaseAuth mAuth;
    private String institute;

    /**
     * Shared with the adapter, which reads it by position; only onChildAdded appends to it.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    PublicDashboardWeUserAdapter publicDashboardWeUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_dashboard_we_user);

        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayoutCurrent);
        // Root of the payment records; keepSynced lets the query below be served from the local
        // cache.
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("WePaid");
        mDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        TextView weInstitute = (TextView) findViewById(R.id.weInstitute);
        ImageButton backArrow = (ImageButton) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicDashboardWeUser.this.finish();
            }
        });


        // institute stays null when the activity is started without extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            institute = (String) extras.get("institute");
        }

        weAccountPager = (RecyclerView) findViewById(R.id.weAccountPager);
        weAccountPager.setHasFixedSize(true);


        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // start refresh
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

        // No list is set up for any other institute, so the pager stays empty.
        if (institute.equals("YR CLASSES")) {

            // Only children whose status equals "pending" match, so a record whose status the
            // adapter sets to "yes" no longer matches after a restart.
            mDatabase.orderByChild("status").equalTo("pending").addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Each child is read as a map; absent uid, feedkey or status fields come
                    // through as null.
                    Map<String, Object> data = (Map<String, Object>) dataSnapshot.getValue();
                    String feedKey = dataSnapshot.getKey();
                    Object uidKey = data.get("uid");
                    Object feedTopKey = data.get("feedkey");
                    Object status = data.get("status");

                    currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(), feedKey, uidKey, feedTopKey, status, institute, null, null));
                    // Database callbacks are delivered on the main thread after onCreate returns,
                    // so the adapter created below is already assigned when this runs.
                    publicDashboardWeUserAdapter.notifyDataSetChanged();

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    // Only redraws; the list entries keep the values read when each child was
                    // added.
                    publicDashboardWeUserAdapter.notifyDataSetChanged();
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

            // The adapter is attached after the listener is registered, which works because the
            // query results arrive asynchronously.
            weAccountPager.setLayoutManager(new LinearLayoutManager(this));
            publicDashboardWeUserAdapter = new PublicDashboardWeUserAdapter(this, currentItemsMainsList);
            weAccountPager.setAdapter(publicDashboardWeUserAdapter);

        }


        // Opens the institute-side dashboard for the same institute.
        weInstitute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PublicDashboardWeUser.this, PublicDashboardWe.class);
                intent.putExtra("institute", institute);
                startActivity(intent);
            }
        });
    }


}
