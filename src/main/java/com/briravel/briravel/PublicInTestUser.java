/*
 * Lists the public tests stored under "Current Affairs/P Test" in a RecyclerView and offers
 * navigation to the app's other public screens. A child listener on the query for entries whose
 * "public" field is "yes" adds entries to, or replaces entries in, currentItemsMainsList, which
 * the adapter also reads, and then notifies the adapter. The listener is registered through the
 * listeners holder, and onDestroy calls its removeAll. Pull-to-refresh waits and then relaunches
 * this activity's own intent. The bottom buttons open other screens after a short delay.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class PublicInTestUser extends AppCompatActivity {

    private PullRefreshLayout swipeRefreshLayout;

    private DatabaseReference mDatabaseTest;
    private FirebaseAuth mAuth;
    RecyclerView testPagerPublic;
    /**
     * The adapter is built on this same list instance, so the database callbacks change it in
     * place and must call notifyDataSetChanged after each change.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    private final DatabaseListeners listeners = new DatabaseListeners();
    /**
     * Delay in milliseconds before the refresh relaunch; it is added to the 3000 ms wait, so a
     * refresh takes about 3.5 s in total.
     */
    private static final int WELCOME_TIME = 500;
    /**
     * Delay in milliseconds between a bottom-button tap and starting the target screen, giving the
     * tap feedback time to show.
     */
    private static final int WELCOME_TIMEGO = 100;

    PublicInTestStackAdapter publicInTestStackAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_in_test_user);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayoutCurrent);

        mDatabaseTest = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Test");
        // keepSynced keeps the local cache of this node up to date even while no listener is
        // attached, so the list can fill quickly from cache.
        mDatabaseTest.keepSynced(true);

        mAuth = FirebaseAuth.getInstance();

        EditText editText = findViewById(R.id.serText);
        ImageButton btnCurrent = findViewById(R.id.bottomcurrent);
        ImageButton btnMain = findViewById(R.id.bottommains);
        ImageButton btnTest = findViewById(R.id.bottomtest);

        testPagerPublic = findViewById(R.id.testPagerPublic);
        testPagerPublic.setHasFixedSize(true);

        ImageButton backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);

        // The refresh indicator is never turned off here. Instead, the activity's own intent is
        // started again with FLAG_ACTIVITY_CLEAR_TOP, so the list is loaded afresh.
        swipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Intent i = getIntent();
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        }, WELCOME_TIME);
                    }
                }, 3000);
            }
        });

        // onChildAdded fires once for each existing matching test and again for each one added
        // later, so the list grows in the order the query returns.
        listeners.add(mDatabaseTest.orderByChild("public").equalTo("yes"), new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Unchecked cast: each test node must be a map. name, category and date are passed
                // as raw Objects, while institute is cast to String.
                Map<String,Object> map = (Map<String,Object>)dataSnapshot.getValue();
                String id = dataSnapshot.getKey();
                // This relies on the callback arriving after onCreate has assigned
                // publicInTestStackAdapter below.
                currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(), id ,map.get("name"),map.get("category"), map.get("date"), (String)
                        map.get("institute"), "PublicTest", null));
                publicInTestStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Map<String,Object> map = (Map<String,Object>)dataSnapshot.getValue();
                // Matches on the feed key. The loop does not stop at the first hit, so every entry
                // with that key is replaced with the new values.
                for (int i = 0; i < currentItemsMainsList.size(); i++) {
                    if (currentItemsMainsList.get(i).getFeedKey().equals(dataSnapshot.getKey())) {
                        currentItemsMainsList.set(i, new CurrentItemsMains(getApplicationContext(), dataSnapshot.getKey(), map.get("name"), map.get("category"), map.get("date"), (String)
                                map.get("institute"), "PublicTest", null));
                    }
                }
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

        testPagerPublic.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same list instance that the listener fills.
        publicInTestStackAdapter = new PublicInTestStackAdapter(this, currentItemsMainsList);
        testPagerPublic.setAdapter(publicInTestStackAdapter);

        // Tapping the search box does not take text input here. It opens PublicSearch with the
        // extra "class" set to "test", so the search screen knows which list it was opened from.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicInTestUser.this, PublicSearch.class);
                intent.putExtra("class", "test");
                startActivity(intent);
            }
        });

        btnCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(PublicInTestUser.this, PublicCurrentAffairsFeed.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, WELCOME_TIMEGO);
            }
        });

        btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(PublicInTestUser.this, PublicCurrentAffairsMains.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, WELCOME_TIMEGO);
            }
        });

        // Tapping the tab for this same screen starts a new instance of this activity after the
        // delay and finishes the current one.
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(PublicInTestUser.this, PublicInTestUser.class);
                        startActivity(intent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the database listeners so that their callbacks no longer change the list or
        // adapter of a destroyed activity.
        listeners.removeAll();
    }
}
