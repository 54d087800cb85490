/*
 * Shows public mains questions: a Firebase query on Current Affairs/P Mains for children whose
 * public field is "yes" fills currentItemsMainsList, which PublicCurrentMainsStackAdapter draws in
 * a vertical RecyclerView. Added and edited children change the shared list, then trigger
 * notifyDataSetChanged. Pull-to-refresh relaunches the activity to rebuild the list, the bottom
 * bar and search field open other screens, and onDestroy detaches the listener through
 * listeners.removeAll.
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
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublicCurrentAffairsMains extends AppCompatActivity {

    /**
     * Delay in ms used only by pull-to-refresh, after its 3000 ms wait, so a refresh relaunches
     * the screen about 3.5 s after the pull.
     */
    private static final int WELCOME_TIME = 500;
    /**
     * Pause in ms before each bottom-bar button starts its screen.
     */
    private static final int WELCOME_TIMEGO = 100;
    private PullRefreshLayout swipeRefreshLayout;
    private DatabaseReference mDatabaseMains;
    private FirebaseAuth mAuth;

    RecyclerView mainsPagerPublic;

    PublicCurrentMainsStackAdapter publicCurrentMainsStackAdapter;
    /**
     * Filled only by the query callbacks and read by the adapter that is built over it.
     */
    private List<CurrentItemsMains> currentItemsMainsList = new ArrayList<>();
    /**
     * Keeps the query listener so that onDestroy can detach it.
     */
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_current_affairs_mains);
        swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayoutCurrent);
        EditText text = findViewById(R.id.serText);
        mDatabaseMains = FirebaseDatabase.getInstance().getReference().child("Current Affairs").child("P Mains");
        // Keeps a local copy of P Mains current, so the query can be served from the cache when
        // offline.
        mDatabaseMains.keepSynced(true);
        mAuth = FirebaseAuth.getInstance();

        ImageButton currentButton = findViewById(R.id.bottomcurrent);
        ImageButton mainsButton = findViewById(R.id.bottommains);
        ImageButton footButton = findViewById(R.id.bottomtest);
        mainsPagerPublic = findViewById(R.id.mainsPagerPublic);
        mainsPagerPublic.setHasFixedSize(true);

        final ImageButton backArrow = findViewById(R.id.backArrow);
        // Finishing returns to whichever screen started this one, such as the feed, which stays on
        // the stack when it opens mains.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


       swipeRefreshLayout.setRefreshStyle(PullRefreshLayout.STYLE_SMARTISAN);
        // After 3000 ms and then WELCOME_TIME, relaunches the intent that started this activity
        // with FLAG_ACTIVITY_CLEAR_TOP; under the standard launch mode this finishes and recreates
        // the instance, so the query reloads the list.
        swipeRefreshLayout.setOnRefreshListener(
                new PullRefreshLayout.OnRefreshListener() {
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
                                        PublicCurrentAffairsMains.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                                    }
                                }, WELCOME_TIME);
                            }
                        }, 3000);



                    }
                });

        // Only children whose public field equals the string "yes" are delivered.
        Query query = mDatabaseMains.orderByChild("public").equalTo("yes");

        // The callbacks use publicCurrentMainsStackAdapter, which is assigned below; they run on
        // the main thread after onCreate returns, so it is set by then.
        listeners.add(query, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                Map<String,Object> mapData = (Map<String,Object>)dataSnapshot.getValue();
                String qKey = dataSnapshot.getKey();
                // The fixed string "PublicMains" and null fill the last two arguments for every
                // entry, both here and in onChildChanged; institute is the only field cast to
                // String.
                currentItemsMainsList.add(new CurrentItemsMains(getApplicationContext(),qKey,mapData.get("ques"),mapData.get("category"),mapData.get("date"),
                        (String)mapData.get("institute"),"PublicMains",null));
                publicCurrentMainsStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                // The edited question takes the place of the entry with its key.
                Map<String,Object> mapData = (Map<String,Object>)dataSnapshot.getValue();
                String qKey = dataSnapshot.getKey();
                // Linear scan that replaces each entry with the edited question's key; with keys
                // [a, b, c], an edit to c rebuilds index 2. The list is redrawn even if nothing
                // matched.
                for (int i = 0; i < currentItemsMainsList.size(); i++) {
                    if (currentItemsMainsList.get(i).getFeedKey().equals(qKey)) {
                        currentItemsMainsList.set(i, new CurrentItemsMains(getApplicationContext(),qKey,mapData.get("ques"),mapData.get("category"),mapData.get("date"),
                                (String)mapData.get("institute"),"PublicMains",null));
                    }
                }
                publicCurrentMainsStackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        mainsPagerPublic.setLayoutManager(new LinearLayoutManager(this));

        // The adapter reads the same list that the callbacks above change.
        publicCurrentMainsStackAdapter = new PublicCurrentMainsStackAdapter(this,currentItemsMainsList);
        mainsPagerPublic.setAdapter(publicCurrentMainsStackAdapter);

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sAC = new Intent(PublicCurrentAffairsMains.this,PublicSearch.class);
                // Same search screen as the feed, but with the extra class set to "mains".
                sAC.putExtra("class", "mains");
                startActivity(sAC);
            }
        });


        // Opens the feed without finishing; the feed's mains button also opens this screen without
        // finishing, so switching back and forth stacks new instances.
        currentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mai = new Intent(PublicCurrentAffairsMains.this,PublicCurrentAffairsFeed.class);
                        startActivity(mai);
                        PublicCurrentAffairsMains.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                    }
                }, WELCOME_TIMEGO);
            }
        });

        // Starts a new instance of this screen and finishes the current one, so the list reloads
        // from the query.
        mainsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mai = new Intent(PublicCurrentAffairsMains.this,PublicCurrentAffairsMains.class);
                        startActivity(mai);
                        mai.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PublicCurrentAffairsMains.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                        finish();
                    }
                }, WELCOME_TIMEGO);
            }
        });

        // Opens PublicInTestUser with this screen left on the back stack.
        footButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mai = new Intent(PublicCurrentAffairsMains.this,PublicInTestUser.class);
                        startActivity(mai);
                        PublicCurrentAffairsMains.this.overridePendingTransition( R.anim.fade_in, R.anim.fade_out );
                    }
                }, WELCOME_TIMEGO);
            }
        });




    }

    /**
     * No onBackPressed override here, so back finishes this screen normally; the listener is
     * detached when it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }
}
