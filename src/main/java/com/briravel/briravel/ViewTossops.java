/*
 * Shows the users listed under one feed entry's Tossops node and lets the viewer open each one's
 * profile. onCreate reads the feed key from the launching intent's extras, adds a child listener
 * on Feed/<key>/Tossops, and turns each child key into a row item in the list that
 * ViewTossopsAdapter displays. The list only grows: changed, removed and moved children are
 * ignored. The listener is handed to listeners, and onDestroy calls removeAll on it.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

public class ViewTossops extends AppCompatActivity {

    RecyclerView recyclerView;
    ViewTossopsAdapter viewTossopsAdapter;
    List<ViewTossopsItems> viewTossopsItems;
    private DatabaseReference mDatabaseFeed;
    /**
     * Mode tag copied into every row; the adapter checks it and, for this value, opens UserProfile
     * when a row is clicked.
     */
    private String intent = "viewTossops";
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_tossops);

        viewTossopsItems = new ArrayList<>();

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        mDatabaseFeed.keepSynced(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        ImageButton arrow = (ImageButton) findViewById(R.id.backArrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without extras, or without a "feedItems" string, no listener is added and the screen
        // stays empty.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String currentKey = (String) extras.get("feedItems");
            if(currentKey != null){
                listeners.add(mDatabaseFeed.child(currentKey).child("Tossops"), new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        final String vKey = dataSnapshot.getKey();
                        // The child key doubles as a Users key in the adapter; currentkey and
                        // institute stay null because this mode never reads them.
                        viewTossopsItems.add(new ViewTossopsItems(ViewTossops.this.getApplicationContext(), vKey, intent,null, null));
                        // This relies on the adapter, assigned at the end of onCreate, existing
                        // before the first child arrives; each added child refreshes the whole
                        // list.
                        viewTossopsAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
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
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        viewTossopsAdapter = new ViewTossopsAdapter(this, viewTossopsItems);
        recyclerView.setAdapter(viewTossopsAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listeners.removeAll();
    }
}
