/*
 * Reads the ViewAds node once and shows its imagePoll picture in adsPoll, trying Picasso's offline
 * cache first and the network on a cache miss. Separately, a Handler timer started in onCreate
 * shows a "Poll Created" toast when it fires, opens UserPolls and finishes this screen. The timer
 * does not wait for the ad, so a slow or failed load only leaves the image empty.
 */
package com.briravel.briravel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Interstitial after creating a poll, the counterpart of Tossing: shows an ad image for three
 * seconds, then opens UserPolls and closes itself.
 */
public class Creating extends AppCompatActivity {

    /**
     * Delay in milliseconds before leaving, counted from onCreate.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    private DatabaseReference mDatabaseAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creating);

        mDatabaseAds = FirebaseDatabase.getInstance().getReference().child("ViewAds");
        mDatabaseAds.keepSynced(true);

        final ImageView ads = (ImageView) findViewById(R.id.adsPoll);

        // A single read, so later changes to ViewAds are not picked up; onCancelled leaves the
        // image view blank.
        mDatabaseAds.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String ad = dataSnapshot.child("imagePoll").getValue(String.class);

                // Try the cached image first, then fall back to the network
                Picasso.with(getApplicationContext()).load(ad).centerInside()
                        .fit().networkPolicy(NetworkPolicy.OFFLINE).into(ads, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        Picasso.with(getApplicationContext()).load(ad).centerInside()
                                .fit().into(ads);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // finish() after startActivity takes this screen off the back stack, so Back from
        // UserPolls does not land here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Poll Created", Toast.LENGTH_SHORT).show();

                Intent mainIntent = new Intent(Creating.this, UserPolls.class);
                startActivity(mainIntent);
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
