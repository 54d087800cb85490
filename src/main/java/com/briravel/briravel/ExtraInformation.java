/*
 * Shows the head, body and source of one "Feed" entry whose key arrives as the "feedKey" intent
 * extra. A value listener keeps the three views current; it is added in onCreate and handed to
 * removeAll in onDestroy.
 */
package com.briravel.briravel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ExtraInformation extends AppCompatActivity {

    private DatabaseReference mDatabaseFeed;
    private final DatabaseListeners listeners = new DatabaseListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_information);

        mDatabaseFeed = FirebaseDatabase.getInstance().getReference().child("Feed");
        // keepSynced keeps the whole Feed node cached on the device, so the entry can be shown
        // from the cache.
        mDatabaseFeed.keepSynced(true);

        final TextView heading = (TextView) findViewById(R.id.heading);
        final TextView body = (TextView) findViewById(R.id.body);
        final TextView source = (TextView) findViewById(R.id.source);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String feedKey = (String) bundle.get("feedKey");

            // With no extras or no key, nothing is read and the three views stay as laid out.
            if (feedKey != null) {
                // Fires on every change to the entry while the screen is open, so the three views
                // always reflect the latest stored values.
                listeners.add(mDatabaseFeed.child(feedKey), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing child reads as null, and setText(null) leaves that view empty.
                        String headC = dataSnapshot.child("head").getValue(String.class);
                        String bodyC = dataSnapshot.child("body").getValue(String.class);
                        String sourceC = dataSnapshot.child("source").getValue(String.class);

                        heading.setText(headC);
                        body.setText(bodyC);
                        source.setText(sourceC);
                    }

                    // Errors are ignored, so the views keep their last values.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super, so every listener added in onCreate is passed to removeAll once the
        // screen ends.
        listeners.removeAll();
    }
}
