/*
 * Shows one institute's account: three amounts from its "info" node and a list of entries from its
 * "Test" node, both under "Current Affairs/InstPaid". The institute name comes from the launching
 * intent's "institute" extra and appears in every database path; when the "intent" extra is "we",
 * the name also becomes the title. Live listeners fill the shared list and refresh
 * PublicDashboardInstAdapter, which looks up each entry's title in "P Test". Both listeners are
 * registered through listeners, and onDestroy removes them with removeAll.
 */
package com.briravel.briravel;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicDashboardInstitute extends AppCompatActivity {

    private FirebaseAuth mAuth;

    private TextView accountInfoNoTA, accountInfoNoPA, accountInfoNoDA;
    PublicDashboardInstAdapter publicDashboardInstAdapter;
    RecyclerView instAccountPager;


    private String institute;
    /**
     * Starts as an empty string but becomes null when the extras lack an "intent" key, which is
     * why the check below tests for null before calling equals.
     */
    private String intent = "";

    /**
     * Shared by reference with the adapter; the Test listener appends items to it and replaces
     * items in it.
     */
    private List<CurrentItemsMains> currentItemsMainsList;
    private final DatabaseListeners listeners = new DatabaseListeners();
    private static final int WELCOME_TIME = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_dashboard_institute);

        currentItemsMainsList = new ArrayList<>();

        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("InstPaid");
        mDatabase.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        final TextView textView = findViewById(R.id.appText);

        final ImageButton imageButton = findViewById(R.id.backArrow);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            institute = (String) extras.get("institute");
            intent = (String) extras.get("intent");
        }

        // Only the "we" route puts the institute name in the title; other callers keep the
        // layout's own title text.
        if (intent != null) {
            if (intent.equals("we")) {
                textView.setText(institute);
            }
        }

        accountInfoNoTA = (TextView) findViewById(R.id.accountInfoNoTA);
        accountInfoNoPA = (TextView) findViewById(R.id.accountInfoNoPA);
        accountInfoNoDA = (TextView) findViewById(R.id.accountInfoNoDA);

        instAccountPager = findViewById(R.id.instAccountPager);
        instAccountPager.setHasFixedSize(true);

        // The listener stays attached while the screen lives, so the three amounts update whenever
        // "info" changes. Double.toString shows a stored 1500 as "1500.0", and a missing amount as
        // "0.0".
        listeners.add(mDatabase.child(institute).child("info"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Double totalAmt = dataSnapshot.child("total amount").getValue(Double.class);
                Double paidAmt = dataSnapshot.child("paid amount").getValue(Double.class);
                Double dueAmt = dataSnapshot.child("due amount").getValue(Double.class);

                accountInfoNoTA.setText(Double.toString(totalAmt != null ? totalAmt : 0));
                accountInfoNoPA.setText(Double.toString(paidAmt != null ? paidAmt : 0));
                accountInfoNoDA.setText(Double.toString(dueAmt != null ? dueAmt : 0));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // onChildAdded fires once for each child already under Test and again for each child added
        // later, so the list fills from both.
        listeners.add(mDatabase.child(institute).child("Test"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each entry is read as a map; String.valueOf turns a stored 250 into "250" and a
                // missing "rate", "qty" or "amt" into the text "null".
                Map<String, Object> info = (Map<String, Object>) dataSnapshot.getValue();
                String dataFeedKey = dataSnapshot.getKey();

                currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(), dataFeedKey, String.valueOf(info.get("rate")), String.valueOf(info.get("qty")), String.valueOf(info.get("amt")), institute, null, null));
                publicDashboardInstAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // The changed child takes the place of the entry with its key.
                Map<String, Object> info = (Map<String, Object>) dataSnapshot.getValue();
                String dataFeedKey = dataSnapshot.getKey();
                // Every entry with the matching key is replaced in place, so the row keeps its
                // position. A key that is not in the list leaves the list unchanged, but the
                // adapter is still notified.
                for (int i = 0; i < currentItemsMainsList.size(); i++) {
                    if (currentItemsMainsList.get(i).getFeedKey().equals(dataFeedKey)) {
                        currentItemsMainsList.set(i, new CurrentItemsMains(getApplicationContext(), dataFeedKey, String.valueOf(info.get("rate")), String.valueOf(info.get("qty")), String.valueOf(info.get("amt")), institute, null, null));
                    }
                }
                publicDashboardInstAdapter.notifyDataSetChanged();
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

        // The adapter is created after both listeners are attached; the callbacks that notify it
        // assume it is set by the time they run.
        instAccountPager.setLayoutManager(new LinearLayoutManager(this));

        publicDashboardInstAdapter = new PublicDashboardInstAdapter(this, currentItemsMainsList);
        instAccountPager.setAdapter(publicDashboardInstAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two listeners.add calls in onCreate; without it the info and Test
        // listeners would keep firing for this destroyed screen.
        listeners.removeAll();
    }
}
